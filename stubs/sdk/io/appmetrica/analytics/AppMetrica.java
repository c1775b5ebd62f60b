package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppMetrica analytics SDK, which is not served here: nothing is sent anywhere;
 * activation and activity tracking are only written to the log under the tag "AppMetrica".
 */
public class AppMetrica {
    private static final String TAG = "AppMetrica";

    public static void activate(Context context, AppMetricaConfig config) {
        Log.i(TAG, "activated for " + context.getPackageName() + " with key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity tracking on for " + application.getPackageName());
    }
}
