package com.garbevan.codewords.hyphenator;

import java.io.Serializable;

/**
 * A node of the hyphenation pattern trie: child nodes keyed by code point,
 * and the pattern's hyphenation values if a pattern ends at this node.
 */
public class TrieNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Children are keyed by code point; points stays null unless a pattern ends at this node.
     */
    IntTrieNodeArrayMap codePoint = new IntTrieNodeArrayMap();
    int[] points;
}
