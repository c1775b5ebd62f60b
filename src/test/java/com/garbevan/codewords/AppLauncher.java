/*
 * Drives one full launch in Robolectric and waits through TestHost polling at each hand-over:
 * first the splash, then the menu, then the registration reply that stores a user id. The launcher
 * class and the menu class are both read from intents, so the run follows the manifest and the
 * splash's own choice instead of naming activities.
 */
package com.garbevan.codewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

/**
 * The start (README): does the host's part and no more. It starts the game-server stand-in,
 * creates the startup provider, launches the launcher activity as Android would, lets the splash
 * hand over to the main menu, then saves target/main-menu.png and prints the menu's texts.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        GameServer server = TestHost.startServer();
        // Runs the androidx startup initializers declared under this authority, as the platform
        // would when the process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.garbevan.codewords.androidx-startup");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass the found intent out. Polling stops once the
        // splash has started its next activity.
        TestHost.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity menu = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // A non-zero id means StartActivity's registration reply arrived and was saved.
        TestHost.waitFor(() -> Constant.GetUserId(menu) != 0);

        View root = menu.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi, which is two pixels per dp, so the
        // picture is about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu (" + menu.getClass().getSimpleName() + ") saved to " + png.getPath() + ", registered as player " + Constant.GetUserId(menu) + ":");
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree. Other views are
        // visited depth first, and each non-empty TextView text is printed in layout order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
