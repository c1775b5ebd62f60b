package com.garbevan.codewords;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.impl.utils.SynchronousExecutor;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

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
        Configuration config = new Configuration.Builder().setExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
