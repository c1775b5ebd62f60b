package com.garbevan.codewords;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Shows one notification built from the "message" input; a "work_tag" of "tournament" also sets a
 * flag.
 */
public class PushWorker extends Worker {

    /**
     * A fixed id means each new notification replaces the previous one.
     */
    private static final int myNotificationId = 1;
    String message;
    String tag;
    public PushWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        message = params.getInputData().getString("message");
        tag = params.getInputData().getString("work_tag");
    }

    @NonNull
    @Override
    public Result doWork() {
        // Null or empty messages finish successfully without showing anything.
        if (message != null) {
            if (message.length() > 0)
                displayNotification(message);
        }
        return Result.success();
    }

    private Notification createBasicNotification(String text){
        Context context = getApplicationContext();
        // Этот класс позволяет сформировать PendingIntent
        // который нужен для открытия активити по тапу на уведомление
        Intent notificationIntent = new Intent(getApplicationContext(), InitActivity.class);
        // Tapping restarts the task from InitActivity, clearing any activities already open.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Идентификатор канала
        String channelId = context.getString(R.string.default_notification_channel_id);
        // PendingIntent содержит в себе Intent на запуск Activity
        // открытие InitActivity по нажатию на уведомление
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title;
        int icon;
        if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.English) {
            title = "Codewords: figure it puzzles";
            icon =  R.drawable.logo_en;
        }else {
            title = "Шифроворды: угадай фразы";
            icon =  R.drawable.logo;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                // иконка крупного размера
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                // заголовок и текст основного содержимого уведомления
                .setContentTitle(title)
                .setContentText(text)
                // звук, который проигрывается когда пришло уведомление
                .setSound(ringUri)
                // автоматически закрывать уведомление после нажатия на него
                .setAutoCancel(true)
                // содержимое уведомления, которое будет показано по нажатию
                .setContentIntent(contentIntent);
                // иконка маленького размера
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setColor(context.getResources().getColor(R.color.white));
        return builder.build();
    }

    private void displayNotification(String text){
        // Set before the notification is shown so the app can show the tournament alert on next
        // open.
        if (tag !=null && tag.equals("tournament"))
            Constant.SetIsNeedShowTournamentAlert(getApplicationContext(), true);
        // Получаем системный сервис NotificationManager позволяющий работать с уведомлениями
        Notification notification = createBasicNotification(text);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Отображение уведомления пользователю
        notificationManager.notify(myNotificationId, notification);
    }
}
