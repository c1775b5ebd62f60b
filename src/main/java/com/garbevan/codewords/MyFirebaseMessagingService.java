/*
 * Handles incoming cloud messages by reading their data payload and optionally storing a gift
 * size. When notifications are permitted and the app is in the background, it turns the localized
 * text into a local notification through PushWorker. Priority 2 messages go out immediately. Other
 * messages are limited to one per day using the push time stored in Constant.
 */
package com.garbevan.codewords;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        //Получение данных об акции
        Map<String, String> data = remoteMessage.getData();
        // Both values are parsed from the data map, so a missing or non-numeric entry makes
        // Integer.valueOf throw.
        int pushPriority = Integer.valueOf(data.get("pushPriority"));
        int openOneCount = Integer.valueOf(data.get("openOneCount"));

        // The message is handled whenever the permission is not denied, that is, when it is
        // granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED) {


            // A zero or negative count leaves the stored gift size unchanged.
            if (openOneCount > 0)
                Constant.SetGiftSizeOpen(getApplicationContext(), openOneCount);


            // Notifications are posted only while the app is not in the foreground.
            if (!isAppOnForeground(getApplicationContext())) {


                String pushInfo = remoteMessage.getData().get("pushInfo");

                // English users get the pushInfoEn text instead. PushWorker shows nothing for a
                // null or empty message, so a missing key produces no notification.
                if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.English)
                    pushInfo = remoteMessage.getData().get("pushInfoEn");


                if (pushPriority == 2) {

                    SendWorkerNotification(pushInfo);

                } else {
                    // Example: a last push stored 20 hours ago gives a delta under one day, so the
                    // message is dropped. At 25 hours it is sent and the stored time resets to
                    // now. The time is updated only when a push is sent.
                    long lastPushTime = Constant.GetPushTime(getApplicationContext());
                    long delta = System.currentTimeMillis() - lastPushTime;
                    if (delta > TimeUnit.DAYS.toMillis(1)) {
                        SendWorkerNotification(pushInfo);
                        Constant.SetPushTime(getApplicationContext(), System.currentTimeMillis());
                    }
                }
            }

        }
    }



    /**
     * Returns true only if a process named after the package has foreground importance. A null
     * process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Runs PushWorker at once, with no delay and no tag, so cancelling the dailyPush tag in
     * InitActivity does not affect it.
     */
    private void SendWorkerNotification(String message) {

        Data workerData = new Data.Builder().putString("message", message).build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(workerData)
                .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }



}
