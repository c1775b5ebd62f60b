/*
 * Shows a themed, localized splash screen while the game database is prepared off the UI thread,
 * then hands over to StartActivity. onCreate sets the theme, schedules a reminder push,
 * initializes sound, hides the system bars, records the daily return task, fills in the logo and
 * header, starts a timer thread and launches AppInitializerTask. The task sets completed when
 * SQLhelper.Initialize succeeds. The timer thread polls that flag and opens StartActivity only
 * after at least 1.5 seconds and only once completed is true. On failure an error dialog closes
 * the activity instead.
 */
package com.garbevan.codewords;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class InitActivity extends AppCompatActivity {


    /**
     * Written on the UI thread by AppInitializerTask.onPostExecute and read by the timer thread,
     * so volatile is what makes the update visible to the polling loop.
     */
    private volatile Boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // views use it.
        Boolean nightMode = Constant.IsDarkMode(this);
        if (nightMode){
            this.setTheme(R.style.CustomThemeDark);
        }else{
            this.setTheme(R.style.CustomTheme);
        }
        super.onCreate(savedInstanceState);
        Constant.Languages currentLanguage = Constant.GetLanguage(this);
        Constant.lastAdvertTime = Constant.GetNowTime();

        int levelMaxCount = 0;
        // Any language other than Russian or English falls back to the Russian level count.
        switch (currentLanguage)
        {
            case Russian:
                levelMaxCount = Constant.lastLevelNumberRu;
                break;
            case English:
                levelMaxCount = Constant.lastLevelNumberEn;
                break;
            default:
                levelMaxCount = Constant.lastLevelNumberRu;
                break;
        }
        int currentLevel = Constant.GetLevel(this, currentLanguage);
        // A reminder is scheduled only while unplayed levels remain, so a player already on the
        // last level gets none from here.
        if (currentLevel < levelMaxCount)
        {
            planNotification();
        }

        //инициализация звукового пула
        CustomSoundPool.InitSound(this);

        setContentView(R.layout.activity_init);
        View decorView = getWindow().getDecorView();
        // Hide the status bar and navigation bar (immersive sticky).
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        Constant.AddDailyTaskValue(this, Constant.DailyTasksEnum.returnToGame, currentLanguage);

        LinearLayout layout = this.findViewById(R.id.init_head);
        if(layout != null) {
            // Posting defers TakeDensity until the layout is attached to the window, when the
            // window manager and display metrics can be queried.
            layout.post(new Runnable(){public void run(){
                TakeDensity();
            }});
        }


        int logoResId = R.drawable.start_logo_ru;
        String headerText = "Шифроворды: угадай фразы";
        if (nightMode){
            logoResId = R.drawable.start_logo_ru_dark;
        }

        if (Constant.GetLanguage(this) == Constant.Languages.English) {
            logoResId = R.drawable.start_logo_eng;
            if (nightMode) {
                logoResId = R.drawable.start_logo_eng_dark;
            }
            headerText = "Codewords: figure it puzzles";
        }


        ImageView image = this.findViewById(R.id.init_image);
        if(image != null) {
            image.setImageResource(logoResId);
        }

        TextView lbl = this.findViewById(R.id.init_text);
        if(lbl != null) {

            ((AutoResizeTextView) lbl).setTextAutoSize(headerText);
            lbl.setPadding(10,0,10,0);
            if (nightMode){
                lbl.setTextColor(ContextCompat.getColor(this,R.color.game_center_color));
            }else{
                lbl.setTextColor(ContextCompat.getColor(this,R.color.game_header_color));
            }
        }

        StartTimer();

        // Database setup runs in the background, and its result reaches the timer thread only
        // through completed.
        new AppInitializerTask().execute();
    }

    private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SQLhelper.Initialize();
                return true;
            } catch (SQLiteException exc) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean initSuccess) {
            super.onPostExecute(initSuccess);
            if (initSuccess) {
                completed = true;
            } else {
                if (Constant.GetLanguage(InitActivity.this) == Constant.Languages.Russian)
                    showInitErrorDialog("Сбой инициализации приложения");
                else
                    showInitErrorDialog("Application initialization failed");
            }
        }
    }


    /**
     * Cancelling all work tagged dailyPush before enqueuing replaces any pending reminder from an
     * earlier launch. The reminder therefore fires two days after the latest launch that reaches
     * this point, and PushWorker reads its text from the message key.
     */
    private void planNotification()  {
        String message;
        if(Constant.GetLanguage(this) == Constant.Languages.English)
            message = "Try to solve puzzle, spend time with the benefit of the mind!";
        else
            message = "Попробуй разгадать фразу, проведи время с пользой для ума!";

        Data workerData = new Data.Builder().putString("message", message).build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInitialDelay(2, TimeUnit.DAYS)
                .setInputData(workerData)
                .addTag("dailyPush")
                .build();

        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("dailyPush");
        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    /**
     * Polls every 100 ms. If init completes at 800 ms, the loop ends at 1500 and StartActivity
     * opens. If init is still running at 1500, limit grows to 1800, then 2100, and so on, until
     * completed is true or the activity is finishing.
     */
    private void StartTimer(){
        //start thread, which kill current activity and start main
        Thread timerThread = new Thread(){
            public void run(){
                try{
                    int startTime = 0;
                    int limit = 1500;

                    try{
                        //process timer
                        while(startTime < limit){
                            sleep(100);
                            startTime += 100;
                            // If init never completes, the timer ends with the activity and
                            // StartActivity is never opened.
                            if (startTime >= limit && !completed){
                                if (isFinishing()) return;
                                limit += 300;
                            }
                        }

                        // Starting an activity and setting its transition must happen on the UI
                        // thread, so the call is posted there from the timer thread.
                        InitActivity.this.runOnUiThread(() -> {
                            startMainActivity();
                        });
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }finally{
                    // The finally block finishes the splash on every exit from the thread,
                    // including an interrupted sleep.
                    finish();
                }
            }
        };
        timerThread.start();
    }

    /**
     * Scales padding and text sizes by screen height relative to a 580-pixel reference.
     * densityTaked is static, so this runs once per process. Example: heightPixels 1160 gives
     * startDensity 2.0, dialogPadding 30, elementPadding 14, startPictureFramePadding 8 and
     * hintTextSize 20.
     */
    private void TakeDensity(){

        if (!Constant.densityTaked) {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = (float)metrics.heightPixels / 580;
            Constant.dialogPadding = (int)(15 * Constant.startDensity);
            Constant.elementPadding = (int)(7 * Constant.startDensity);
            Constant.startPictureFramePadding = (int)(4 * Constant.startDensity);
            Constant.hintTextSize = (int)(10 * Constant.startDensity);
        }
    }


    /**
     * Only the message is localized; the title and button text stay in English for both languages.
     */
    private void showInitErrorDialog(String errorMessage) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(errorMessage)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Closing the activity here also ends the timer, since completed
                        // stays false.
                        finish();
                    }
                }).create().show();
    }

    /**
     * Finishing first keeps the splash out of the back stack. overridePendingTransition has to
     * follow startActivity so that the custom enter and exit animations apply to this switch.
     */
    private void startMainActivity() {
        finish();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
