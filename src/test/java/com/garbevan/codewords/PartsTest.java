/*
 * Unit checks for the smaller pieces: QuestionScheme's text format, Hyphenator with a hand-made
 * pattern set along with its trie map, TimeClass's relative times from UTC strings, and how the
 * square layouts measure themselves. Each test builds its own input, so no test depends on
 * another.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.garbevan.codewords.hyphenator.HyphenationPattern;
import com.garbevan.codewords.hyphenator.Hyphenator;
import com.garbevan.codewords.hyphenator.IntTrieNodeArrayMap;
import com.garbevan.codewords.hyphenator.TrieNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void schemeParsesPhraseCluesAndInfo() {
        QuestionScheme scheme = new QuestionScheme();
        // Fields are split by ^: phrase*numbers, then clues split by # as answer*question*numbers,
        // then the info, its start and its end. Letters map to numbers and a space maps to 0: NO
        // PAIN is N1 O2 space0 P3 A4 I5 N1, and PIANO's 3;5;4;1;2 reuses those same numbers.
        scheme.ParseScheme("NO PAIN*1;2;0;3;4;5;1^PIANO*Instrument with keys*3;5;4;1;2#GOAT*Farm animal*6;2;4;7^No pain, no gain.^2^5");
        assertEquals("NO PAIN", scheme.answer);
        assertEquals(Arrays.asList(1, 2, 0, 3, 4, 5, 1), scheme.answerNumbers);
        assertEquals(2, scheme.questions.size());
        assertEquals("GOAT", scheme.questions.get(1).answer);
        // The question text comes back in upper case.
        assertEquals("FARM ANIMAL", scheme.questions.get(1).question);
        assertEquals(Arrays.asList(6, 2, 4, 7), scheme.questions.get(1).answerNumbers);
        assertEquals("No pain, no gain.", scheme.addInfo);
        assertEquals(2, scheme.addInfoStart);
        assertEquals(5, scheme.addInfoEnd);
    }

    @Test
    public void schemeWithMissingOrBadPartsThrows() {
        // With only two ^ fields the info parts are missing, so reading them runs past the array.
        // A non-number in a list throws when it is parsed.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new QuestionScheme().ParseScheme("NO*1;2^NO*No*1;2"));
        assertThrows(NumberFormatException.class, () -> new QuestionScheme().ParseScheme("NO*1;x^NO*No*1;2^info^0^0"));
    }

    private static HyphenationPattern pattern(int leftMin, int rightMin) {
        Map<Integer, String> patterns = new HashMap<>();
        // Patterns of one length are stored concatenated, so a1bx1y holds both a1b and x1y, with
        // digits not counted in the length.
        patterns.put(3, "a1bx1y");
        patterns.put(4, "2b1l");
        return new HyphenationPattern(leftMin, rightMin, patterns);
    }

    @Test
    public void hyphenatorBreaksAtOddPointsKeepingLeftAndRightMinimums() {
        HyphenationPattern pattern = pattern(1, 1);
        Hyphenator hyphenator = Hyphenator.getInstance(pattern);
        // Instances are cached per pattern object.
        assertSame(hyphenator, Hyphenator.getInstance(pattern));
        // "_table_": a1b gives 1 before b, 2b1l gives 2 before b and 1 before l
        assertEquals(Collections.singletonList(4), hyphenator.hyphenate("TABLE"));
        // Positions count in the word padded with _ at both ends, so in _xy_ the odd 1 from x1y
        // falls before y, at position 2.
        assertEquals(Collections.singletonList(2), hyphenator.hyphenate("xy"));
        // leftMin 2 needs two letters before the break and rightMin 2 needs two after, but xy has
        // only one on each side. xz matches no pattern at all.
        assertEquals(Collections.emptyList(), Hyphenator.getInstance(pattern(2, 1)).hyphenate("xy"));
        assertEquals(Collections.emptyList(), Hyphenator.getInstance(pattern(1, 2)).hyphenate("xy"));
        assertEquals(Collections.emptyList(), Hyphenator.getInstance(pattern(1, 1)).hyphenate("xz"));
        // a trie map started empty grows its keys and values together
        IntTrieNodeArrayMap map = new IntTrieNodeArrayMap(0);
        TrieNode third = new TrieNode();
        map.put('a', new TrieNode());
        map.put('b', new TrieNode());
        map.put('c', third);
        assertSame(third, map.get('c'));
    }

    private static String utc(long millisAgo) {
        // Formats the moment millisAgo before now as a UTC timestamp ending in Z. A negative value
        // gives a time in the future.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millisAgo));
    }

    @Test
    public void timeClassCountsFromUtcInEachUnit() {
        long delta = TimeClass.GetNotifyDelta(utc(90_000));
        // The time is 90 seconds ago, with one second of slack each way for the clock moving
        // between calls.
        assertTrue(String.valueOf(delta), delta >= 89 && delta <= 91);
        assertTrue(TimeClass.GetDate(utc(5_000)).endsWith(" сек. назад"));
        // Each unit is truncated: 150 s is 2.5 minutes and shows as 2, 7300 s shows as 2 hours,
        // and 90000 s is 25 hours, which shows as 1 day.
        assertEquals("2 мин. назад", TimeClass.GetDate(utc(150_000)));
        assertEquals("2 ч. назад", TimeClass.GetDate(utc(7_300_000)));
        assertEquals("1 дн. назад", TimeClass.GetDate(utc(90_000_000)));
        // A time in the future shows as 0 seconds.
        assertEquals("0 сек. назад", TimeClass.GetDate(utc(-60_000)));
    }

    @Test
    public void timeClassBadInput() {
        assertEquals(0, TimeClass.GetNotifyDelta(null));
        // A string without the T, the milliseconds and the Z does not match the format and counts
        // as 0.
        assertEquals(0, TimeClass.GetNotifyDelta("2020-01-02 03:04:05"));
        assertNull(TimeClass.GetDate(null));
        // Null gives null, but unreadable text gives an empty string.
        assertEquals("", TimeClass.GetDate("yesterday"));
    }

    @Test
    public void squareLayoutsTakeTheSmallerSide() {
        int exactly = View.MeasureSpec.EXACTLY;
        LinearLayout square = new SquareLayout(RuntimeEnvironment.getApplication());
        // Given exactly 400 by 300, the layout measures itself as a 300 by 300 square.
        square.measure(View.MeasureSpec.makeMeasureSpec(400, exactly), View.MeasureSpec.makeMeasureSpec(300, exactly));
        assertEquals(300, square.getMeasuredWidth());
        assertEquals(300, square.getMeasuredHeight());
        LinearLayout horizontal = new SquareLayoutHorisontal(RuntimeEnvironment.getApplication());
        // Given exactly 200 by 500, the horizontal layout measures itself as 200 by 200, so it
        // also takes the smaller side.
        horizontal.measure(View.MeasureSpec.makeMeasureSpec(200, exactly), View.MeasureSpec.makeMeasureSpec(500, exactly));
        assertEquals(200, horizontal.getMeasuredWidth());
        assertEquals(200, horizontal.getMeasuredHeight());
    }
}
