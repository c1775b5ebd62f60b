/*
 * Application subclass that sets up process-wide services at startup and exposes the running
 * instance statically. MultiDex is installed in attachBaseContext, before onCreate. onCreate then
 * applies the dark theme, activates AppMetrica, stores the instance, registers the default
 * notification channel, initializes the VK SDK and replaces the SERIF typeface with Rubik.
 */
package com.garbevan.codewords;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.multidex.MultiDex;

import com.vk.api.sdk.VK;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class App extends Application {

    /**
     * Set only in onCreate, so getInstance and getContext return null if called before it runs.
     */
    private static App instance;
    public static App getInstance() {
        return instance;
    }
    public static Context getContext(){
        return instance;
    }
    public void unloadBackground(View v){
        // Null views are skipped; otherwise the work goes to Constant.setBack with a null third
        // argument.
        if(v != null)
            Constant.setBack(this,v,null);
    }
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can load during startup.
        MultiDex.install(this);
    }
    private void createNotificationChannel(){
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String descripiton = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(descripiton);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public void onCreate()
    {
        // The theme is set before super.onCreate so it applies from the start.
        setTheme(R.style.CustomThemeDark);
        super.onCreate();
        InitYandexMetrica();
        instance = this;
        createNotificationChannel();
        VK.initialize(this);
        TypefaceUtil.overrideFont(getApplicationContext(),"SERIF", "Rubik-Regular.ttf");
    }
    private void InitYandexMetrica(){
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        AppMetrica.activate(getApplicationContext(), config);
        // Turns on automatic activity tracking after activation with the built config.
        AppMetrica.enableActivityAutoTracking(this);
    }
}
