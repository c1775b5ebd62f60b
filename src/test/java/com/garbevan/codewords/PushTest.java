/*
 * Tests, on Robolectric, the two ways a push reaches the player: PushWorker, run through
 * WorkManager with input Data, and MyFirebaseMessagingService, handed a RemoteMessage. setUp
 * installs a WorkManager that runs work synchronously, so an enqueued request has finished once
 * the main looper idles. tearDown removes that WorkManager again. The helpers build each kind of
 * input, make the app's process look cached, and read back two results: the text of notification
 * id 1, and the gift size kept in the "codewords" preferences. The tests vary tag, priority,
 * foreground state and permission, then check which of those two results changed.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A fixed 360x640 dp extra-high-density screen, so layouts inflate the same way in every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; its shadow keeps every notification posted, so tests can read them by id.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives this test a WorkManager with synchronous executors, so work enqueued by runWorker
        // runs inline.
        TestHost.resetWorkManager();
    }

    @After
    public void tearDown() {
        // Drops this test's WorkManager so it can't carry over into the next test.
        WorkManagerImpl.setDelegate(null);
    }

    private void runWorker(Data input) {
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(PushWorker.class).setInputData(input).build());
        // Idling delivers whatever the worker posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownText() {
        // Only id 1 is read, and both kinds of push post with that id, so a later push replaces
        // the text of an earlier one.
        Notification notification = shadowOf(notifications).getNotification(1);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void workerShowsNotificationAndTournamentTagRaisesMenuAlert() throws Exception {
        // A worker with no work_tag shows the message but must leave the tournament alert flag
        // unset.
        runWorker(new Data.Builder().putString("message", "Try to solve puzzle").build());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Codewords: figure it puzzles", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try to solve puzzle", shownText());
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The saved intent of the notification's PendingIntent is what a tap would start, here
        // InitActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(Constant.GetIsNeedShowTournamentAlert(app));

        // The same worker with work_tag "tournament" also raises the flag that the menu reads.
        runWorker(new Data.Builder().putString("message", "New tournament").putString("work_tag", "tournament").build());
        assertEquals("New tournament", shownText());
        assertTrue(Constant.GetIsNeedShowTournamentAlert(app));
        // Building StartActivity while the flag is set makes it show the tournament alert dialog.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("Tournament news: take a look at the tournament screen!", TestHost.latestMessage());

        // Opening the tournament screen is what clears the flag again.
        Robolectric.buildActivity(TournamentActivity.class).setup();
        assertFalse(Constant.GetIsNeedShowTournamentAlert(app));
    }

    @Test
    public void workerWithoutMessageShowsNothing() {
        // An empty message produces no notification at all, not a blank one.
        runWorker(new Data.Builder().putString("message", "").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private void receive(String priority, String text, String giftSize) {
        Map<String, String> data = new HashMap<>();
        data.put("pushPriority", priority);
        data.put("openOneCount", giftSize);
        // pushInfo carries the text with an "ru " prefix, while pushInfoEn carries it bare, so
        // assertions expecting the bare text show that the English field is displayed under this
        // English locale.
        data.put("pushInfo", "ru " + text);
        data.put("pushInfoEn", text);
        // The service is created through Robolectric, and onMessageReceived is called directly,
        // without any Firebase delivery.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void inBackground() {
        // Lists the app's own process as IMPORTANCE_CACHED, so the service treats the app as not
        // in the foreground; without this no notification is shown.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private int giftSize() {
        // 0 is the default, so 0 means no gift size was stored.
        return app.getSharedPreferences("codewords", 0).getInt("gift_size_open", 0);
    }

    @Test
    public void backgroundPushesOnceADayButPriorityTwoAlways() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        inBackground();
        // Trace: the first priority-1 push shows "first" and stores 3. A second priority-1 push is
        // dropped whole, so both the text and the 3 remain. A priority-2 push still shows "third".
        receive("1", "first", "3");
        assertEquals("first", shownText());
        assertEquals(3, giftSize());
        receive("1", "second", "0");
        assertEquals("first", shownText());
        assertEquals(3, giftSize());
        receive("2", "third", "0");
        assertEquals("third", shownText());
    }

    @Test
    public void menuAsksOnceForNotificationsAndAllowedPushShows() {
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first menu asks for POST_NOTIFICATIONS; a second menu asks nothing, so the request
        // is made only once.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        inBackground();
        receive("2", "allowed", "0");
        assertEquals("allowed", shownText());
    }

    @Test
    public void foregroundStoresGiftButShowsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the app in the foreground, the gift size 5 is still stored, but nothing is posted.
        receive("2", "hidden", "5");
        assertEquals(5, giftSize());
        assertNull(shownText());
    }

    @Test
    public void deniedPermissionIgnoresPush() {
        // With the permission denied, even the gift size stays unstored, so the permission is
        // checked before anything else happens.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        inBackground();
        receive("2", "denied", "4");
        assertEquals(0, giftSize());
        assertNull(shownText());
    }
}
