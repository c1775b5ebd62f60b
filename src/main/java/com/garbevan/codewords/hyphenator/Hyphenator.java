package com.garbevan.codewords.hyphenator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds hyphenation points in words using hyphenation patterns stored in a
 * trie of {@link TrieNode}s. Instances are obtained through
 * {@link #getInstance(HyphenationPattern)}.
 */
public class Hyphenator implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Entries are keyed by HyphenationPattern equals/hashCode and are only touched while holding
     * the map's own lock.
     */
    private static final HashMap<HyphenationPattern, Hyphenator> cached = new HashMap<HyphenationPattern, Hyphenator>();

    private TrieNode trie;

    private int leftMin;
    private int rightMin;

    /**
     * Creates a new {@link Hyphenator} from the given pattern set.
     *
     * @param language
     *            the hyphenation patterns and left/right minimums
     */
    private Hyphenator(HyphenationPattern language)
    {
        this.trie = Hyphenator.createTrie(language.patterns);
        leftMin = language.leftMin;
        rightMin = language.rightMin;
    }

    //служит для того, чтобы библиотека не инициализировалась каждый раз
    public static Hyphenator getInstance(HyphenationPattern language)
    {
        // Lookup and construction share one lock, so concurrent callers get a single instance per
        // pattern.
        synchronized (cached)
        {
            if (!cached.containsKey(language))
            {
                cached.put(language, new Hyphenator(language));
                return cached.get(language);
            }
            return cached.get(language);
        }
    }

    /**
     * Builds the pattern trie. Each map entry holds the pattern length as key
     * and all patterns of that length concatenated as value.
     *
     * @param patternData
     *            pattern length to concatenated patterns
     * @return the root {@link TrieNode}
     */
    private static TrieNode createTrie(Map<Integer, String> patternData)
    {
        TrieNode trie = new TrieNode();
        TrieNode pointer;
        IntArrayList points;

        for (Map.Entry<Integer, String> item : patternData.entrySet())
        {
            int key = item.getKey();
            String value = item.getValue();
            // Each chunk is exactly key characters long, and a shorter remainder is dropped. With
            // key 3 and a value of length 7, the result is 2 chunks and the last character is
            // ignored.
            String[] chunks = new String[value.length() / key];
            for (int i = 0, offset = 0; offset + key <= value.length(); offset += key)
            {
                chunks[i++] = value.substring(offset, offset + key);
            }
            for (String chunk : chunks)
            {
                pointer = trie;

                // Only letters form the trie path; digits are skipped here and read into points
                // below.
                for (int j = 0; j < chunk.length(); ++j)
                {
                    if (!Character.isDigit(chunk.charAt(j)))
                    {
                        int codePoint = chunk.codePointAt(j);
                        if (pointer.codePoint.get(codePoint) == null)
                        {
                            pointer.codePoint.put(codePoint, new TrieNode());
                        }
                        pointer = pointer.codePoint.get(codePoint);
                    }
                }
                points = new IntArrayList();
                // Each letter adds the digit run written before it, or 0 if there is none, and a
                // trailing digit run adds one more value. For example "a1b" gives [0,1] and "1ab2"
                // gives [1,0,2].
                for (int i = 0, start = -1; i < chunk.length(); ++i)
                {
                    if (Character.isDigit(chunk.charAt(i)))
                    {
                        if (start < 0)
                        {
                            start = i;
                        }
                        if (i == chunk.length() - 1)
                        {
                            points.add(Integer.valueOf(chunk.substring(start,
                                    chunk.length())));
                        }
                    } else if (start >= 0)
                    {
                        points.add(Integer.valueOf(chunk.substring(start, i)));
                        start = -1;
                    } else
                    {
                        points.add(0);
                    }
                }
                pointer.points = points.toArray();
            }
        }

        return trie;
    }

    /**
     * Finds the hyphenation positions of a word.
     *
     * @param s
     *            the word
     * @return positions in the word padded with '_' on both sides at which a
     *         hyphen may be placed
     */
    public List<Integer> hyphenate(String s)
    {
        if (s.contains("ДОМИК") || s.contains("ПРИХОДИТ"))
        {
        }
        // Underscores mark the word boundaries so that patterns anchored at the start or end of a
        // word can match.
        String text = "_" + s + "_";
        // Patterns are matched against lowercase text; toLowerCase() with no argument uses the
        // default locale.
        text = text.toLowerCase();
        int len = text.length();
        final int[] p = new int[len];
        final int[] codePoints = new int[len];
        for (int i = 0; i < len; ++i)
        {
            p[i] = 0;
            codePoints[i] = text.codePointAt(i);
        }
        TrieNode pointer = trie;
        TrieNode leaf;
        // Every start position walks the trie, and p[i+k] keeps the largest value any matching
        // pattern gives for that gap.
        for (int i = 0; i < len; ++i)
        {
            leaf = pointer;
            for (int j = i; j < len; ++j)
            {
                int codePoint = codePoints[j];
                leaf = leaf.codePoint.get(codePoint);
                if (leaf == null)
                {
                    break;
                }
                final int[] v = leaf.points;
                if (v != null)
                {
                    for (int k = 0, m = v.length; k < m; ++k)
                    {
                        p[i + k] = Math.max(p[i + k], v[k]);
                    }
                }
            }
        }
        List<Integer> res = new ArrayList<Integer>();
        for (int i = 1; i < len - 1; ++i)
        {
            // Only odd values allow a break. i indexes the padded text, so i-1 letters lie before
            // the break and len-1-i after it; the check keeps at least leftMin and rightMin
            // letters on each side. With leftMin 2, the first allowed i is 3, a break before
            // s.charAt(2).
            if (i > leftMin && i < len - rightMin && (p[i] % 2) > 0)
            {
                res.add(i);
            }
        }
        return res;
    }
}
