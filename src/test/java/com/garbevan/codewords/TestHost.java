package com.garbevan.codewords;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gameserver.GameServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The host's part for tests: the game-server stand-in, WorkManager, and waiting on the main looper. */
final class TestHost {

    static GameServer startServer() throws Exception {
        GameServer server = new GameServer();
        Constant.ServerLink = server.url();
        System.setProperty("stubs.photo.host", server.url());
        return server;
    }

    static void resetWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        // Both executors are synchronous, so work runs on the thread that enqueues it.
        Configuration config = new Configuration.Builder().setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Registers the player as the main menu does on first run, notifications allowed before. */
    static void register() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Registration is done once a non-zero user id is stored.
        waitFor(() -> Constant.GetUserId(RuntimeEnvironment.getApplication()) != 0);
    }

    /** One call of the app's own client; the answer, or the RetrofitError. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Callback<T>> request) throws InterruptedException {
        // The callback fills this slot with either the result or the error. A success with a null
        // body leaves it null, and the wait then times out.
        Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T result, Response response) {
                answer[0] = result;
            }

            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        waitFor(() -> answer[0] != null);
        // On failure the RetrofitError comes back through this unchecked cast, and a caller
        // reading it as T gets a ClassCastException.
        return (T) answer[0];
    }

    /** Types the letters on the game's own keyboard ("<" is the erase key). */
    static void type(Activity game, String letters) {
        View keyboard = game.findViewById(R.id.game_keyboard);
        // Keys are found by tag: the letter itself, or "erase" for '<'.
        for (char letter : letters.toCharArray())
            keyboard.findViewWithTag(letter == '<' ? "erase" : String.valueOf(letter)).performClick();
    }

    /** The message of the latest dialog, or "" when there is none. */
    static String latestMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Limit of 15 seconds of wall-clock time; past it the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives other threads time to post to the looper before the next
            // check.
            Thread.sleep(20);
        }
    }
}
