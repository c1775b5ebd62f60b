/*
 * Plays English and Russian levels in GameActivity by typing through TestHost, then reads the
 * board back as text. The phrase panel holds one row of cells per word, and each clue row holds
 * its answer cells. A cell not yet opened shows a number and an opened cell shows its letter. The
 * last test opens the main menu directly, with a level past the last one.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SQLhelper.Initialize();
    }

    /** The texts of a row's cells, joined by commas. */
    private static String cells(LinearLayout row) {
        // For the solved first word this gives "T,I,M,E". A cell not yet opened adds its number
        // instead.
        StringBuilder text = new StringBuilder();
        for (int j = 0; j < row.getChildCount(); j++)
            text.append(((TextView) row.getChildAt(j)).getText()).append(j < row.getChildCount() - 1 ? "," : "");
        return text.toString();
    }

    /** The phrase's cells, word by word. */
    private static String phrase(GameActivity game) {
        // Rows are joined by spaces, for example "T,I,M,E I,S M,O,N,E,Y".
        LinearLayout panel = game.findViewById(R.id.game_phrase_panel);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++)
            text.append(cells((LinearLayout) panel.getChildAt(i))).append(i < panel.getChildCount() - 1 ? " " : "");
        return text.toString();
    }

    private static String clue(GameActivity game, int index) {
        // Takes the clue row at index and reads its second child, which holds the answer cells.
        return cells((LinearLayout) ((LinearLayout) ((LinearLayout) game.findViewById(R.id.game_questions_panel)).getChildAt(index)).getChildAt(1));
    }

    @Test
    public void solvingTheLevelMovesToNextLevelAndMenu() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("Level 1", ((TextView) game.findViewById(R.id.game_header_text)).getText().toString());
        // Saved before typing, so the end of the test can show that no M was open at the start.
        String numbers = phrase(game);
        TestHost.type(game, "MOON");
        TestHost.type(game, "YES");
        TestHost.type(game, "TI");
        // After the three inputs, every letter of the phrase is open.
        assertEquals("T,I,M,E I,S M,O,N,E,Y", phrase(game));
        assertTrue(!numbers.contains("M"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TIME IS MONEY", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Time is money."));
        // The level already reads 2 while the dialog is showing, so progress is saved on solving,
        // not on closing the dialog.
        assertEquals(2, Constant.GetLevel(app, Constant.Languages.English));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main thread, which is what starts the menu.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongWordClearsEraseRemovesAndRightWordOpensLettersEverywhere() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        String empty = clue(game, 0);
        TestHost.type(game, "MOOD");
        // A wrong word leaves the clue as it was.
        assertEquals(empty, clue(game, 0));

        // '<' erases the last letter, so after MOX< the third cell is back to its number.
        TestHost.type(game, "MOX<");
        String[] cells = clue(game, 0).split(",");
        assertEquals("M", cells[0]);
        assertEquals("O", cells[1]);
        assertTrue(cells[2].matches("\\d+"));

        TestHost.type(game, "ON");
        assertEquals("M,O,O,N", clue(game, 0));
        // Opening N in MOON also shows N in the third clue.
        assertTrue(clue(game, 2).endsWith(",N"));
        // One solved clue does not finish the level.
        assertEquals(1, Constant.GetLevel(app, Constant.Languages.English));
    }

    @Test
    @Config(qualifiers = "+ru")
    public void russianLevelUsesRussianKeyboard() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("Уровень 1", ((TextView) game.findViewById(R.id.game_header_text)).getText().toString());
        TestHost.type(game, "ТЕНЬШИЛОД");
        assertEquals("ТИШЕ ЕДЕШЬ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void menuAfterTheLastLevelSaysAllSolved() {
        Constant.SetLevel(app, Constant.lastLevelNumberEn + 1, Constant.Languages.English);
        // With notifications already allowed, the menu asks for no permission while it is being
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        menu.findViewById(R.id.start_play_btn).performClick();
        assertEquals("All levels are solved, new ones are on the way!", TestHost.latestMessage());
        // No activity was started, so OpenGame returned before calling OpenScreen.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
