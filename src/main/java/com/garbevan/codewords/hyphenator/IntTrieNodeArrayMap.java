/*
 * Maps int keys to TrieNode values through two parallel arrays in insertion order, where slots
 * below size are live; put replaces an existing key's value in place or appends a new pair, and
 * get scans linearly, so each lookup costs time in proportion to the number of entries.
 */
package com.garbevan.codewords.hyphenator;

import java.io.Serializable;

public class IntTrieNodeArrayMap implements Serializable
{

    private static final long serialVersionUID = 1L;

    private int[] keys;
    private TrieNode[] values;
    private int size = 0;

    static final int DEFAULT_INITIAL_CAPACITY = 16;

    public IntTrieNodeArrayMap(int initialCapacity)
    {
        keys = new int[initialCapacity];
        values = new TrieNode[initialCapacity];
    }

    public IntTrieNodeArrayMap()
    {
        this(DEFAULT_INITIAL_CAPACITY);
    }

    /**
     * Index of the first matching key among the live slots, or -1 if none matches.
     */
    private int findIndex(int key)
    {
        for (int i = 0; i < size; i++)
        {
            if (keys[i] == key)
            {
                return i;
            }
        }
        return -1;
    }

    public TrieNode put(int key, TrieNode value)
    {
        int index = findIndex(key);
        if (index >= 0)
        {
            TrieNode old = values[index];
            values[index] = value;
            return old;
        } else
        {
            // Both arrays grow to the same doubled length, so keys[i] stays paired with values[i];
            // a zero capacity restarts at 16.
            if (size == keys.length)
            {
                int[] newKeys = new int[size == 0 ? DEFAULT_INITIAL_CAPACITY
                        : 2 * size];
                System.arraycopy(keys, 0, newKeys, 0, size);
                TrieNode[] newValues = new TrieNode[newKeys.length];
                System.arraycopy(values, 0, newValues, 0, size);
                keys = newKeys;
                values = newValues;
            }
            keys[size] = key;
            values[size] = value;
            size++;
            // Null marks a new key, but a replaced key's old value may also be null.
            return null;
        }
    }

    public TrieNode get(int key)
    {
        for (int i = 0; i < size; i++)
        {
            if (keys[i] == key)
            {
                return values[i];
            }
        }
        // Null means either that the key is absent or that it was stored with a null value.
        return null;
    }

}
