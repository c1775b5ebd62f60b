/*
 * Growable list of primitive ints that takes values one at a time and hands them back as an
 * exact-size array.
 */
package com.garbevan.codewords.hyphenator;

public class IntArrayList
{

    private int[] values;
    private int size;

    public static final int DEFAULT_INITIAL_CAPACITY = 16;

    public IntArrayList()
    {
        this(DEFAULT_INITIAL_CAPACITY);
    }

    public IntArrayList(int initialCapacity)
    {
        values = new int[initialCapacity];
    }

    public void add(int i)
    {
        if (size == values.length)
        {
            // Full arrays double, so 16 becomes 32; a zero capacity restarts at 16, since doubling
            // zero would stay zero.
            int[] newValues = new int[size == 0 ? DEFAULT_INITIAL_CAPACITY : 2 * size];
            System.arraycopy(values, 0, newValues, 0, size);
            values = newValues;
        }
        values[size++] = i;
    }

    public int[] toArray()
    {
        // Returns a copy trimmed to size, so later adds don't change it.
        int[] result = new int[size];
        System.arraycopy(values, 0, result, 0, size);
        return result;
    }

}
