/*
 * Checks what the app does before and during its first screen: the application-level notification
 * channel, analytics logging and serif font; the splash copying the database and handing over to
 * the main menu; the error dialog when that copy cannot be made; a game restored without the
 * splash; and whether a daily reminder is queued. The reminder checks read the work manager that
 * setUp prepares through TestHost and that tearDown drops by clearing the WorkManagerImpl
 * delegate.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /**
     * Robolectric creates the application before each test, so its onCreate setup is already done
     * when the first assertion runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.resetWorkManager();
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appStartSetsChannelAnalyticsAndSerifFont() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        assertFalse(ShadowLog.getLogsForTag("AppMetrica").isEmpty());

        Paint serif = new Paint();
        // Asking by family name goes through the system font map, so this reads whatever typeface
        // is now registered for serif.
        serif.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        Paint rubik = new Paint();
        rubik.setTypeface(Typeface.createFromAsset(app.getAssets(), "Rubik-Regular.ttf"));
        Paint sans = new Paint();
        sans.setTypeface(Typeface.SANS_SERIF);
        // Widths are compared instead of typeface objects. A serif width equal to Rubik's and
        // different from sans serif, within 0.01, shows that serif now draws with the asset font.
        assertEquals(rubik.measureText("Codewords: figure it puzzles"), serif.measureText("Codewords: figure it puzzles"), 0.01);
        assertNotEquals(sans.measureText("Codewords: figure it puzzles"), serif.measureText("Codewords: figure it puzzles"), 0.01);
    }

    /**
     * Kept so that a test can read the splash's views after launchSplash returns.
     */
    private InitActivity splash;

    /** Waits for the hand-over too, so that no splash timer is left to fire in a later test. */
    private Intent launchSplash() throws Exception {
        splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestHost.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash finishes itself when it hands over.
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void splashCopiesDatabaseAndOpensMainMenu() throws Exception {
        assertEquals(StartActivity.class.getName(), launchSplash().getComponent().getClassName());
        assertTrue(app.getDatabasePath("com.facebook.katana.jar").exists());
        // The English level 1 scheme begins with its phrase followed by the star separator, the
        // format that QuestionScheme parses.
        assertTrue(DbAdapter.getInstance(app).GetLevelScheme(1, Constant.Languages.English).startsWith("TIME IS MONEY*"));
        // The default here is 0, so a value of 1 shows that the splash wrote this counter for
        // English.
        assertEquals(1, app.getSharedPreferences("codewords", 0).getInt("daily_returnToGame_English", 0));
    }

    @Test
    @Config(qualifiers = "+ru")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsRussianHeaderShrunkToFit() throws Exception {
        launchSplash();
        TextView header = splash.findViewById(R.id.init_text);
        assertEquals("Шифроворды: угадай фразы", header.getText().toString());
        // The laid-out text must fit in the view's height minus its top and bottom padding, which
        // shows the long header was shrunk and not cut off.
        assertTrue(header.getLayout().getHeight() <= header.getHeight() - header.getTotalPaddingTop() - header.getTotalPaddingBottom());
    }

    @Test
    public void failedInitShowsErrorDialog() throws Exception {
        File database = app.getDatabasePath("com.facebook.katana.jar");
        // A directory at the database file's path makes the copy fail, and that failure must end
        // in the error dialog rather than the menu.
        assertTrue(new File(database, "blocker").mkdirs());
        Robolectric.buildActivity(InitActivity.class).setup();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application initialization failed", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void gameRestoredWithoutSplashOpensTheDatabase() throws Exception {
        File database = app.getDatabasePath("com.facebook.katana.jar");
        database.getParentFile().mkdirs();
        // Copied by hand because a game restored from a saved Bundle skips the splash that would
        // otherwise copy it.
        Files.copy(app.getAssets().open("com.facebook.katana.jar"), database.toPath());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup(new Bundle()).get();
        // Level 1's phrase, TIME IS MONEY, has three words, and each word gets one row.
        assertEquals(3, ((ViewGroup) game.findViewById(R.id.game_phrase_panel)).getChildCount());
    }

    private List<WorkInfo> reminders() throws Exception {
        // get() blocks until the query result is ready.
        return WorkManager.getInstance(app).getWorkInfosByTag("dailyPush").get();
    }

    @Test
    public void reminderScheduledWhileLevelsRemain() throws Exception {
        // One level below the last still leaves levels to play, so exactly one reminder is queued.
        Constant.SetLevel(app, Constant.lastLevelNumberEn - 1, Constant.Languages.English);
        launchSplash();
        assertEquals(1, reminders().size());
        assertEquals(WorkInfo.State.ENQUEUED, reminders().get(0).getState());
    }

    @Test
    public void noReminderAtLastLevel() throws Exception {
        // At the last level itself, no reminder is queued.
        Constant.SetLevel(app, Constant.lastLevelNumberEn, Constant.Languages.English);
        launchSplash();
        assertTrue(reminders().isEmpty());
    }
}
