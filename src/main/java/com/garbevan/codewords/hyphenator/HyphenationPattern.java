package com.garbevan.codewords.hyphenator;

import java.util.Map;

/**
 * A set of hyphenation patterns for {@link Hyphenator}: the fewest letters kept before and after a
 * break, and the patterns, keyed by pattern length with all patterns of that length concatenated.
 */
public class HyphenationPattern
{
    public final int leftMin;
    public final int rightMin;
    /**
     * Key 3 with "a1bx1y" holds the patterns "a1b" and "x1y": the length counts letters only, not
     * digits.
     */
    public final Map<Integer, String> patterns;

    public HyphenationPattern(int leftMin, int rightMin, Map<Integer, String> patterns)
    {
        this.leftMin = leftMin;
        this.rightMin = rightMin;
        this.patterns = patterns;
    }
}
