/*
 * Drives TournamentActivity against a GameServer that runs tournament id 1, playing that
 * tournament's puzzle through GameActivity. setUp resets WorkManager so tournament pushes can be
 * inspected. It then initializes SQLhelper, starts the server and registers the player; tearDown
 * stops the server and drops the WorkManager. openTournament waits until the server's answer is
 * loaded. takePart follows the "take part" intent into the game, either solves it after moving the
 * looper clock on or backs out, and checks that the game returns to the tournament. Tests then
 * reopen the screen and check which panel shows, the stored solve time, the reward after
 * server.advance moves the server's clock, and the error messages.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TournamentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.resetWorkManager();
        SQLhelper.Initialize();
        server = TestHost.startServer();
        // Registration must come after startServer so its request reaches this server.
        TestHost.register();
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the WorkManager set in setUp so its scheduled pushes don't reach the next test.
        WorkManagerImpl.setDelegate(null);
    }

    private TournamentActivity openTournament() throws InterruptedException {
        TournamentActivity activity = Robolectric.buildActivity(TournamentActivity.class).setup().get();
        // tournamentResult is set once the server's answer has been handled.
        TestHost.waitFor(() -> activity.tournamentResult != null);
        return activity;
    }

    private static String text(TournamentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(TournamentActivity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** "Take part", then the game from the intent it starts, solved after the given time or left. */
    private void takePart(TournamentActivity tournament, Duration solveTime) {
        tournament.findViewById(R.id.tournament_start_btn).performClick();
        Intent intent = shadowOf(tournament).getNextStartedActivity();
        // The game must be told it is a tournament game, and which one: id 1.
        assertTrue(intent.getBooleanExtra("isTournament", false));
        assertEquals(1, intent.getIntExtra("tournamentId", 0));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // A null time means leaving the game unsolved with system back.
        if (solveTime == null) {
            game.getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Moving the looper clock by solveTime makes the game's timer see that much time pass.
            // The answer is then typed and confirmed with the dialog's positive button.
            shadowOf(Looper.getMainLooper()).idleFor(solveTime);
            TestHost.type(game, "PIANOGT");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Solved or left, the game goes back to the tournament screen.
        assertEquals(TournamentActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activeTournamentShowsTakePartIntroAndPlansPush() throws Exception {
        TournamentActivity activity = openTournament();
        // The first visit shows the intro alert.
        assertTrue(TestHost.latestMessage().startsWith("Tournaments are held here every three days."));
        assertEquals("The tournament is active", text(activity, R.id.tournament_header_text));
        // Two days remain of the three-day round.
        assertEquals("2 day left", text(activity, R.id.tournament_next_time));
        // tour_linear1 is the take-part panel; the result panel stays hidden.
        assertTrue(shown(activity, R.id.tour_linear1));
        assertFalse(shown(activity, R.id.tour_linear2));
        // Opening an active tournament enqueues exactly one work request tagged "tournament".
        List<WorkInfo> pushes = WorkManager.getInstance(app).getWorkInfosByTag("tournament").get();
        assertEquals(1, pushes.size());
        assertEquals(WorkInfo.State.ENQUEUED, pushes.get(0).getState());

        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        openTournament();
        // On a second visit the latest dialog is still the intro from the first, so the intro
        // isn't shown again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == intro);
    }

    @Test
    public void closingMenuLeavesTheTournamentsProgressOpen() throws Exception {
        ActivityController<StartActivity> menu = Robolectric.buildActivity(StartActivity.class).setup();
        menu.get().findViewById(R.id.start_tournament_btn).performClick();
        TournamentActivity activity = Robolectric.buildActivity(TournamentActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        // Its request again, held on the main looper until the menu has gone
        activity.GetSetTournamentInfo();
        Dialog progress = ShadowDialog.getLatestDialog();
        menu.destroy();
        // The progress dialog of the repeated request still shows after the menu is destroyed, and
        // closes only when the answer arrives.
        assertTrue(progress.isShowing());
        TestHost.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void solvedTournamentSendsTimeAndShowsPlace() throws Exception {
        takePart(openTournament(), Duration.ofMillis(42500));
        long solveTime = Constant.GetTournamentSolveTime(app, Constant.Languages.English);
        // Solving after 42500 ms of looper time stores a value from 42500 up to, but not
        // including, 43500 ms, leaving room for the time the typing and dialog steps add.
        assertTrue(solveTime >= 42500 && solveTime < 43500);
        assertEquals(1, Constant.GetLastTournamentId(app, Constant.Languages.English));

        TournamentActivity activity = openTournament();
        assertTrue(shown(activity, R.id.tour_linear2));
        // The result is in seconds as a float, e.g. 42500 ms gives "Your result 42.5".
        assertEquals("Your result " + solveTime / 1000f, text(activity, R.id.tournament_your_result));
        assertEquals("Current position: 1 of 1", text(activity, R.id.tournament_your_position));
        ViewGroup board = activity.findViewById(R.id.tournament_scroll_panel);
        // The board shows seconds with two decimals, e.g. 42.50.
        assertEquals(String.format(Locale.US, "%.2f", solveTime / 1000.0), ((TextView) board.getChildAt(0).findViewById(R.id.rating_count_template)).getText().toString());
        assertEquals("Player_1", ((TextView) board.getChildAt(0).findViewById(R.id.user_name_rating_template)).getText().toString());
    }

    @Test
    public void leavingUnsolvedSkipsTheTournament() throws Exception {
        takePart(openTournament(), null);
        // Leaving unsolved stores -1 as the solve time.
        assertEquals(-1, Constant.GetTournamentSolveTime(app, Constant.Languages.English));

        TournamentActivity activity = openTournament();
        assertTrue(shown(activity, R.id.tour_linear3));
        assertEquals("You missed the current tournament, come next time.", text(activity, R.id.tournament_skipped_text));
        activity.findViewById(R.id.tournament_start_btn).performClick();
        // On the missed panel, "take part" starts no game.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void finishedTournamentGivesRewardOnce() throws Exception {
        takePart(openTournament(), Duration.ofSeconds(30));
        openTournament();
        // Moves the server's clock 2 days and 1 hour on, past the end of the round.
        server.advance(Duration.ofDays(2).plusHours(1));

        TournamentActivity activity = openTournament();
        assertEquals("The tournament is over", text(activity, R.id.tournament_header_text));
        // Expected text ends with a space after "23h".
        assertEquals("The next tournament is in 23h ", text(activity, R.id.tournament_next_time));
        assertEquals("Position taken: 1 of 1", text(activity, R.id.tournament_your_position));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reward_btn) != null);
        // The reward is one lifeline and 10 diamonds.
        assertEquals(1, Constant.GetLifelineOneCount(app, Constant.Languages.English));
        assertEquals(10, Constant.GetDiamondCount(app, Constant.Languages.English));

        openTournament();
        // Reopening doesn't pay the reward a second time.
        assertEquals(10, Constant.GetDiamondCount(app, Constant.Languages.English));
    }

    @Test
    public void finishedTournamentWithoutTakingPartShowsSkipped() throws Exception {
        // The round ends without the player taking part, so the skipped panel shows and no
        // diamonds are given.
        server.advance(Duration.ofDays(2));
        TournamentActivity activity = openTournament();
        assertTrue(shown(activity, R.id.tour_linear3));
        assertEquals("You didn't take part in the tournament, come next time.", text(activity, R.id.tournament_skipped_text));
        assertEquals(0, Constant.GetDiamondCount(app, Constant.Languages.English));
    }

    @Test
    @Config(qualifiers = "+ru")
    public void offlineAndConnectionErrorShowMessages() throws Exception {
        // The server is stopped, so the Russian connection error is expected.
        server.stop();
        Robolectric.buildActivity(TournamentActivity.class).setup();
        TestHost.waitFor(() -> TestHost.latestMessage().equals("Ошибка соединения, попробуйте позднее"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TournamentActivity offline = Robolectric.buildActivity(TournamentActivity.class).setup().get();
        TestHost.waitFor(() -> TestHost.latestMessage().equals("Нет подключения к интернету"));
        // Offline, the header keeps its default "Турнир" text.
        assertEquals("Турнир", text(offline, R.id.tournament_header_text));
    }

    @Test
    public void backButtonAndSystemBackOpenMenu() throws Exception {
        TournamentActivity activity = openTournament();
        // The back button and the system back each start the menu.
        activity.findViewById(R.id.tournament_back_btn).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TournamentActivity second = openTournament();
        second.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
