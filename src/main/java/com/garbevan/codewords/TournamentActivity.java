/*
 * Runs the tournament screen. onCreate sets the theme and immersive flags, hides Appodeal banners,
 * fills in default localized labels and queues one server exchange on the scroll panel. That
 * exchange sends the locally stored last tournament id and solve time for the current language. On
 * a true status it stores the returned TournamentResult in a field. BuildRatings then reads that
 * field to show one of three status blocks, set the header and countdown text, optionally grant
 * and show a reward, and rebuild the leaderboard, while planNotification schedules a WorkManager
 * reminder from the same response. StartTournament also reads the field, so a tap before a
 * response arrives only plays a sound, and every back path finishes this screen and opens
 * StartActivity.
 */
package com.garbevan.codewords;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.garbevan.codewords.dbClasses.TournamentInfoCodeword;
import com.garbevan.codewords.dbClasses.TournamentResult;
import com.garbevan.codewords.dbClasses.UserRatings;
import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TournamentActivity extends AppCompatActivity {

    // Полноэкранный режим: скрыты строка состояния и панель навигации
    private static final int decorViewUIOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Last successful server response. It stays null until GetSetTournamentInfo gets a true
     * status, and StartTournament and BuildRatings both return without effect while it is null. A
     * later successful response replaces it entirely.
     */
    TournamentResult tournamentResult = null;

    /**
     * Built in onCreate before the request is queued, so GetSetTournamentInfo can rely on it being
     * set.
     */
    RestService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate and setContentView, because views inflated by
        // setContentView take their attributes from the theme active at that moment.
        boolean isDarkTheme = Constant.IsDarkMode(TournamentActivity.this);

        if (isDarkTheme)
            setTheme(R.style.CustomThemeDark);
        else
            setTheme(R.style.CustomTheme);

        super.onCreate(savedInstanceState);

        restService = new RestService();

        setContentView(R.layout.activity_tournament);

        // Only the activity window gets these flags here; the reward dialog has its own window and
        // applies the same set to it separately.
        getWindow().getDecorView().setSystemUiVisibility(decorViewUIOptions);

        Constant.Languages language = Constant.GetLanguage(TournamentActivity.this);

        PrepareStatusBar(isDarkTheme);

        AddBackClickCallback();

        TakeDensity();

        Constant.SetIsNeedShowTournamentAlert(TournamentActivity.this,false);

        // Both banner placements are hidden on entry, and nothing in this class shows them again.
        Appodeal.hide(TournamentActivity.this, Appodeal.BANNER);
        Appodeal.hide(TournamentActivity.this, Appodeal.BANNER_BOTTOM);

        final LinearLayout linearLayout = findViewById(R.id.tournament_scroll_panel);
        // The request is queued on the panel's message queue rather than run inline, so it starts
        // after onCreate returns and the layout has been attached. BuildRatings later sizes its
        // rows from the scroll view's height, which is zero before layout.
        linearLayout.post(this::GetSetTournamentInfo);

        // Runs before the queued request, so the header shows its default wording until
        // BuildRatings replaces it with the active or finished text.
        PrepareInterface(language);

        if (Constant.IsFirstWithParam(this,"tournamentActivityFirstShow")) {
            if (language == Constant.Languages.Russian) {
                Constant.ShowInfoMessage(TournamentActivity.this,
                        "Здесь проводятся турниры, каждые 3 дня. Ваша задача отгадать уровень как можно быстрее. Подсказок здесь не будет. Удачи и желаем победить!");
            }
            else
                Constant.ShowInfoMessage(TournamentActivity.this,
                        "Tournaments are held here every three days. Your task is to guess the level as quickly as possible. There will be no hints. " +
                                "Good luck and we wish you victory!");
        }

    }

    /**
     * Below API 35 this does nothing, so the status bar background view keeps the size its layout
     * gives it.
     */
    private void PrepareStatusBar(boolean isDark) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // Android 15
            setStatusBarColors(isDark);
        }

    }

    /**
     * The colour and height are set inside the listener, so both are reapplied every time insets
     * are dispatched to the head view. The strip's height follows the display cutout's safe top
     * inset, not the status bar inset. A cutout reporting 96 px gives a 96 px strip, and a device
     * with no cutout gets 0, which collapses the strip.
     */
    private void setStatusBarColors(boolean isDark) {

        final View statusBarBackgroundView = findViewById(R.id.status_bar_background);
        final View rootView = findViewById(R.id.tournament_head);

        if (rootView != null && statusBarBackgroundView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
                if (windowInsets != null) {
                    DisplayCutoutCompat displayCutout = windowInsets.getDisplayCutout();
                    int topGap = displayCutout != null ? displayCutout.getSafeInsetTop() : 0;

                    if (statusBarBackgroundView != null) {

                        if (isDark)
                            statusBarBackgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.game_center_color_dark));
                        else
                            statusBarBackgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.game_center_color));

                        ViewGroup.LayoutParams params = statusBarBackgroundView.getLayoutParams();
                        if (params != null) {
                            params.height = topGap;
                            statusBarBackgroundView.setLayoutParams(params);
                        }
                    }
                }
                // The insets are handed back unchanged, so this listener reads them without
                // consuming them.
                return windowInsets;
            });
        }

    }

    /**
     * Sets the sizes, colours and localized wording that do not depend on server data. Each view
     * lookup is null-checked, so a layout lacking an id simply skips that element. The result,
     * position and skipped texts only get sizes here; BuildRatings writes their wording once a
     * response decides which block is shown.
     */
    private void PrepareInterface(Constant.Languages language) {

        boolean isDark = Constant.IsDarkMode(TournamentActivity.this);

        AutoResizeTextView headText = findViewById(R.id.tournament_header_text);
        if (headText != null) {
            headText.setTextSizeFull(15);

            if (isDark)
                headText.setTextColor(ContextCompat.getColor(TournamentActivity.this, R.color.game_center_color));
            else
                headText.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.game_header_color));

            if (language == Constant.Languages.Russian)
                headText.setTextAutoSize("Турнир");
            else
                headText.setTextAutoSize("Tournament");

        }

        LinearLayout centerLayout = findViewById(R.id.tournament_center_panel);
        if (centerLayout != null) {
            centerLayout.setBackground(Constant.GetShapeForRatingBottomPanel(TournamentActivity.this));
        }
        ImageButton backBtn = findViewById(R.id.tournament_back_btn);
        if (backBtn != null) {
            if (isDark)
                backBtn.setImageResource(R.drawable.states_back_btn);
            else
                backBtn.setImageResource(R.drawable.states_back_btn_dark);
        }
        FrameLayout userFrame = findViewById(R.id.tournament_user_panel);
        if (userFrame != null) {
            userFrame.setBackground(Constant.GetShapeForRatingTopPanel(TournamentActivity.this));
        }
        AutoResizeTextView startBtn = findViewById(R.id.tournament_start_btn);
        if (startBtn != null) {
            startBtn.setTextSizeFull(16);

            if (language == Constant.Languages.Russian)
                startBtn.setTextAutoSize("Принять участие");
            else
                startBtn.setTextAutoSize("Take part");

            startBtn.setBackground(Constant.GetShapeForStartLightThemeBtn(TournamentActivity.this));
        }

        AutoResizeTextView yourResult = findViewById(R.id.tournament_your_result);
        AutoResizeTextView yourPlace = findViewById(R.id.tournament_your_position);
        AutoResizeTextView skippedText = findViewById(R.id.tournament_skipped_text);
        AutoResizeTextView playerResults = findViewById(R.id.tournament_scroll_header);
        AutoResizeTextView nextMoveTime = findViewById(R.id.tournament_next_time);

        if (yourResult != null)
            yourResult.setTextSizeFull(16);

        if (yourPlace != null)
            yourPlace.setTextSizeFull(16);

        if (skippedText != null)
            skippedText.setTextSizeFull(16);

        if (playerResults != null) {
            playerResults.setTextSizeFull(16);

            if (isDark)
                playerResults.setTextColor(ContextCompat.getColor(TournamentActivity.this, R.color.game_center_color));
            else
                playerResults.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.game_header_color));

            if (language == Constant.Languages.Russian)
                playerResults.setTextAutoSize("Результаты игроков");
            else
                playerResults.setTextAutoSize("Players' results");
        }

        if (nextMoveTime != null) {
            nextMoveTime.setTextSizeFull(12);

            if (isDark)
                nextMoveTime.setTextColor(ContextCompat.getColor(TournamentActivity.this, R.color.game_center_color));
            else
                nextMoveTime.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.game_header_color));

        }


    }

    /**
     * Schedules one reminder through PushWorker, with a delay in seconds of timeShift plus
     * calculateShiftTo10AMSeconds. For example, timeShift 7200 in UTC+3 adds 36000, so the work
     * runs 43200 s (12 h) after this call. With isEndTournament false the text says the tournament
     * is over; with true it announces a new one. GetSetTournamentInfo passes !isActive, so an
     * active tournament gets the results reminder.
     */
    private void planNotification(int timeShift, boolean isEndTournament) {
        Constant.Languages language = Constant.GetLanguage(TournamentActivity.this);

        String message;
        if (language == Constant.Languages.English)
            message = "The tournament is over, time to check the results!";
        else
            message = "Турнир завершен, время проверить результаты!";

        if (isEndTournament) {
            if (language == Constant.Languages.English)
                message = "New tournament, don't forget to take part!";
            else
                message = "Новый турнир, не забудь принять участие!";
        }

        // The same string is used as the WorkManager tag and is also passed to the worker as
        // work_tag in its input data.
        String endTag = "tournament";

        Data inputPush = new Data.Builder()
                .putString("message", message)
                .putString("work_tag",endTag)
                .build();

        WorkRequest workRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInitialDelay(timeShift+calculateShiftTo10AMSeconds(), TimeUnit.SECONDS)
                .setInputData(inputPush)
                .addTag(endTag)
                .build();
        // Cancelling by tag before enqueueing means each response replaces any reminder still
        // pending from an earlier visit, so repeated visits do not stack reminders.
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(endTag);
        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    /**
     * Opens the game only when a response is held, the tournament is active, solveTime is exactly
     * 0 and tournamentId is within 1..100. In every other case the click sound is the only effect,
     * for example a negative solveTime for a missed round or a null result before the request
     * returns.
     */
    public void StartTournament(View view) {

        Constant.playSound(TournamentActivity.this, "button_click");

        if (tournamentResult != null) {

            if (tournamentResult.isActive) {

                if (tournamentResult.solveTime == 0) {

                    if (tournamentResult.tournamentId > 0 && tournamentResult.tournamentId <= 100) {

                        // finish() only marks this activity for closing, so the launch below still
                        // runs; GameActivity receives the tournament flag and id as extras.
                        finish();

                        Intent intent = new Intent(TournamentActivity.this, GameActivity.class);
                        intent.putExtra("isTournament", true);
                        intent.putExtra("tournamentId", tournamentResult.tournamentId);
                        startActivity(intent);
                        TournamentActivity.this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
                    }

                }

            }

        }


    }

    /**
     * The result depends only on the zone's offset, not on the current time of day: it is the
     * whole hours from a 21:00 UTC moment to the next local 10:00. UTC+3 gives local hour 0 and 10
     * h (36000 s), UTC gives hour 21 and 13 h, and UTC-5 gives hour 16 and 18 h. Integer division
     * truncates offsets to whole hours, so UTC+5:30 counts as +5. Offsets lie between -12 and +14,
     * so 21 plus the hours never goes negative before the modulo.
     */
    public static long calculateShiftTo10AMSeconds() {
        // Получаем текущее время в милисекундах
        long currentTimeMillis = System.currentTimeMillis();

        // Получаем смещение времени текущего часового пояса относительно UTC в милисекундах
        int timeZoneOffsetMillis = TimeZone.getDefault().getOffset(currentTimeMillis);

        // Получаем смещение часового пояса от UTC в часах
        int timeZoneHours = (timeZoneOffsetMillis / 1000 / 60 / 60);

        // Местный час, соответствующий 21:00 по UTC
        int currentHour = (21 + timeZoneHours) % 24;

        // Вычисляем сдвиг до 10:00 в часах
        int shiftHours = 10 - currentHour;

        // A negative shift means local 10:00 falls before that hour on the same day, so the next
        // day's 10:00 is used; 34 is 10 + 24. An hour of exactly 10 gives a shift of 0.
        if (shiftHours < 0)
            shiftHours = 34 - currentHour;

        return TimeUnit.HOURS.toSeconds(shiftHours);
    }

    /**
     * A null or empty name falls back to a localized placeholder built from the id, so id 42
     * becomes Player_42 in English. Any other name is returned unchanged.
     */
    private String GetUserName(String name, int id, Constant.Languages language) {
        String userName;

        if (name == null || name.isEmpty()) {
            if (language == Constant.Languages.Russian)
                userName = "Игрок" + "_" + id;
            else
                userName = "Player" + "_" + id;
        }
        else
            userName = name;

        return userName;
    }

    /**
     * Takes the same BackEvents path as the system back callback, so both play the click sound and
     * return to StartActivity.
     */
    public void BackClick(View view) {
        BackEvents();
    }

    /**
     * Runs once per process through the static flag. Sizes are scaled against a 580 px reference
     * height. For example, 1740 px gives a density of 3.0, dialog padding 45, element padding 21,
     * frame padding 12 and hint text 30.
     */
    private void TakeDensity(){
        if (!Constant.densityTaked) {
            Constant.densityTaked = true;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Constant.startDensity = metrics.heightPixels / 580f;
            Constant.dialogPadding = (int) (Constant.startDensity * 15);
            Constant.elementPadding = (int) (Constant.startDensity * 7);
            Constant.startPictureFramePadding = (int) (Constant.startDensity * 4);
            Constant.hintTextSize = (int) (Constant.startDensity * 10);
        }
    }

    /**
     * Any language other than Russian is sent to the server as english.
     */
    private String GetServerLangParam(Constant.Languages language) {

        if (language==Constant.Languages.Russian)
            return "russian";
        else
            return "english";

    }

    /**
     * Skips everything, including the progress indicator, when CheckOnInet reports no connection.
     * Otherwise it sends the user id, password, server language and the locally stored last
     * tournament id and solve time for the current language. Both callback branches close the
     * progress indicator first. A false status and a network failure show the same connection
     * error, and in both cases tournamentResult and the screen keep their previous state.
     */
    public void GetSetTournamentInfo () {

        if(!Constant.CheckOnInet(getApplicationContext(), TournamentActivity.this, true))
            return;

        Constant.createAndShowProgress(TournamentActivity.this);

        Constant.Languages currentLanguage = Constant.GetLanguage(TournamentActivity.this);

        TournamentInfoCodeword tournamentInfoCodeword = new TournamentInfoCodeword();
        tournamentInfoCodeword.user_id = Constant.GetUserId(TournamentActivity.this);
        tournamentInfoCodeword.password = Constant.GetPassword(TournamentActivity.this);
        tournamentInfoCodeword.language = GetServerLangParam(currentLanguage);
        tournamentInfoCodeword.tournamentId = Constant.GetLastTournamentId(TournamentActivity.this, currentLanguage);
        tournamentInfoCodeword.solveTime = Constant.GetTournamentSolveTime(TournamentActivity.this, currentLanguage);

        // Retrofit 1 delivers these callbacks on the Android main thread, and the view updates
        // below depend on that.
        restService.getService().GetSetCodewordTournament(tournamentInfoCodeword, new Callback<TournamentResult>() {
            @Override
            public void success(TournamentResult tournamentInfo, Response response) {

                Constant.closeProgress(TournamentActivity.this);

                if (tournamentInfo.status) {

                    // The field is updated before planNotification and BuildRatings, because both
                    // read it.
                    tournamentResult = tournamentInfo;

                    // nextMoveTime serves both as the reminder's base delay here and as the
                    // countdown text built in BuildRatings.
                    planNotification(tournamentResult.nextMoveTime,!tournamentResult.isActive);

                    BuildRatings();
                }
                else
                {
                    if (currentLanguage==Constant.Languages.Russian)
                        Constant.ShowInfoMessage(TournamentActivity.this, "Ошибка соединения, попробуйте позднее");
                    else
                        Constant.ShowInfoMessage(TournamentActivity.this, "Connection error, please try again later");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(TournamentActivity.this);

                if (currentLanguage==Constant.Languages.Russian)
                    Constant.ShowInfoMessage(TournamentActivity.this, "Ошибка соединения, попробуйте позднее");
                else
                    Constant.ShowInfoMessage(TournamentActivity.this, "Connection error, please try again later");
            }
        });
    }

    /**
     * Returns before touching any view when there is no result or no user_places list, so even the
     * status blocks keep their previous visibility. Otherwise it hides all three blocks and shows
     * one, chosen from isActive and solveTime. An active round with 0 shows the take-part block,
     * and an active round with a negative value shows the missed text. Any positive value shows
     * the result block, and a finished round with 0 or less shows the did-not-take-part text.
     */
    private void BuildRatings() {

        if (tournamentResult==null || tournamentResult.user_places==null)
            return;

        boolean isDarkMode = Constant.IsDarkMode(TournamentActivity.this);
        Constant.Languages language = Constant.GetLanguage(TournamentActivity.this);

        LinearLayout activeLinear = findViewById(R.id.tour_linear1);
        LinearLayout resultLinear = findViewById(R.id.tour_linear2);
        LinearLayout skippedLinear = findViewById(R.id.tour_linear3);

        if (activeLinear != null)
            activeLinear.setVisibility(View.GONE);
        if (resultLinear != null)
            resultLinear.setVisibility(View.GONE);
        if (skippedLinear != null)
            skippedLinear.setVisibility(View.GONE);

        if (tournamentResult.isActive) {

            if (tournamentResult.solveTime == 0) {

                //active block

                if (activeLinear != null)
                    activeLinear.setVisibility(View.VISIBLE);

            }
            else {

                if (tournamentResult.solveTime < 0) {

                    if (skippedLinear != null)
                        skippedLinear.setVisibility(View.VISIBLE);

                    AutoResizeTextView skippedText = findViewById(R.id.tournament_skipped_text);
                    if (skippedText != null) {
                        if (language == Constant.Languages.Russian)
                            skippedText.setTextAutoSize("Вы пропустили текущий турнир, приходите в следующий раз.");
                        else
                            skippedText.setTextAutoSize("You missed the current tournament, come next time.");
                    }

                } else {

                    resultLinear.setVisibility(View.VISIBLE);

                    //result block

                    AutoResizeTextView yourResult = findViewById(R.id.tournament_your_result);
                    // solveTime holds milliseconds and is shown as seconds, so 12345 displays as
                    // 12.345.
                    if (yourResult != null) {
                        if (language == Constant.Languages.Russian)
                            yourResult.setTextAutoSize("Ваш результат " + tournamentResult.solveTime / 1000f);
                        else
                            yourResult.setTextAutoSize("Your result " + tournamentResult.solveTime / 1000f);
                    }

                    AutoResizeTextView yourPlace = findViewById(R.id.tournament_your_position);
                    if (yourPlace != null) {
                        // The active case says current position and the finished case below says
                        // position taken; both print myPlace of totalUsers, for example 3 of 50.
                        if (language == Constant.Languages.Russian)
                            yourPlace.setTextAutoSize("Текущая позиция: " + tournamentResult.myPlace + " из " + tournamentResult.totalUsers);
                        else
                            yourPlace.setTextAutoSize("Current position: " + tournamentResult.myPlace + " of " + tournamentResult.totalUsers);
                    }

                }

            }

        } else {

            if (tournamentResult.solveTime > 0) {

                if (resultLinear != null)
                    resultLinear.setVisibility(View.VISIBLE);

                //result block

                AutoResizeTextView yourResult = findViewById(R.id.tournament_your_result);
                if (yourResult != null) {
                    if (language == Constant.Languages.Russian)
                        yourResult.setTextAutoSize("Ваш результат " + tournamentResult.solveTime / 1000f);
                    else
                        yourResult.setTextAutoSize("Your result " + tournamentResult.solveTime / 1000f);
                }

                AutoResizeTextView yourPlace = findViewById(R.id.tournament_your_position);
                if (yourPlace != null) {
                    if (language == Constant.Languages.Russian)
                        yourPlace.setTextAutoSize("Занятая позиция: " + tournamentResult.myPlace + " из " + tournamentResult.totalUsers);
                    else
                        yourPlace.setTextAutoSize("Position taken: " + tournamentResult.myPlace + " of " + tournamentResult.totalUsers);
                }

            }
            else {

                if (skippedLinear != null)
                    skippedLinear.setVisibility(View.VISIBLE);

                AutoResizeTextView skippedText = findViewById(R.id.tournament_skipped_text);
                if (skippedText != null) {
                    if (language == Constant.Languages.Russian)
                        skippedText.setTextAutoSize("Вы не успели принять участие, приходите в следующий раз.");
                    else
                        skippedText.setTextAutoSize("You didn't take part in the tournament, come next time.");
                }

            }

        }

        AutoResizeTextView header = findViewById(R.id.tournament_header_text);
        if (header != null) {
            if (tournamentResult.isActive) {
                if (language == Constant.Languages.Russian)
                    header.setTextAutoSize("Турнир активен");
                else
                    header.setTextAutoSize("The tournament is active");
            }
            else {
                if (language == Constant.Languages.Russian)
                    header.setTextAutoSize("Турнир завершен");
                else
                    header.setTextAutoSize("The tournament is over");
            }
        }

        // nextMoveTime is read as seconds here. The English active text appends left straight
        // after the formatted string, which already ends in a space, so 7260 s becomes 2h 1min.
        // left.
        AutoResizeTextView nextMoveText = findViewById(R.id.tournament_next_time);
        if (nextMoveText != null) {
            if (tournamentResult.isActive) {
                if (language == Constant.Languages.Russian)
                    nextMoveText.setTextAutoSize("До окончания "+GetStringDateFromLong(tournamentResult.nextMoveTime, language));
                else
                    nextMoveText.setTextAutoSize(GetStringDateFromLong(tournamentResult.nextMoveTime, language)+"left");
            }
            else {
                if (language == Constant.Languages.Russian)
                    nextMoveText.setTextAutoSize("Следующий турнир через "+GetStringDateFromLong(tournamentResult.nextMoveTime, language));
                else
                    nextMoveText.setTextAutoSize("The next tournament is in "+GetStringDateFromLong(tournamentResult.nextMoveTime, language));
            }
        }

        AutoResizeTextView scrollHeader = findViewById(R.id.tournament_scroll_header);
        if (scrollHeader != null) {
            if (language == Constant.Languages.Russian)
                scrollHeader.setTextAutoSize("Таблица лидеров (сек)");
            else
                scrollHeader.setTextAutoSize("Leaderboard (sec)");
        }

        // The reward is fixed at 1 hint and 10 diamonds. It is credited inside the dialog method,
        // once for every response processed with giveReward set.
        if (tournamentResult.giveReward)
            ShowResultAndRewardDialog(1,10,language);

        // The leaderboard is rebuilt last, after all status texts are set.
        BuildRatings(tournamentResult.user_places);
    }

    /**
     * Calls AddLifelineOneCount and AddDiamondsCount before any view work, so the grant does not
     * depend on the player pressing the button. Only the hint and diamond squares are filled; the
     * petrol and titan squares and their frames are always hidden. Visible items fade in 500 ms
     * apart, with the button one step after the last. With 1 hint and 10 diamonds, the hint
     * appears at 500 ms, the diamonds at 1000 ms and the button at 1500 ms.
     */
    private void ShowResultAndRewardDialog(int hints,int diamonds,Constant.Languages language) {

        Constant.AddLifelineOneCount(TournamentActivity.this, hints, language);
        Constant.AddDiamondsCount(TournamentActivity.this, diamonds, language);

        Constant.playSound(TournamentActivity.this, "dialog");

        final Dialog dialog = new Dialog(TournamentActivity.this, R.style.cust_dialog_promo);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_reward);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is kept non-focusable while dialog.show() runs and is cleared below, so
            // the fullscreen flags copied from the activity are in place before the window can
            // take focus.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(decorViewUIOptions);
        }

        boolean isDarkMode = Constant.IsDarkMode(TournamentActivity.this);

        AutoResizeTextView messageText = dialog.findViewById(R.id.dialog_reward_text);
        if (messageText != null) {
            messageText.setTextSizeFull(20);

            if (isDarkMode)
                messageText.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.game_white_text));
            else
                messageText.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.font_keyboard_color));

            if (language == Constant.Languages.Russian)
                messageText.setTextAutoSize("Ваша награда за участие:");
            else
                messageText.setTextAutoSize("Your reward for participation:");
        }


        // delayMls grows by one delayMove step for each reward item shown, which gives the
        // staggered start times.
        int delayMls = 0;

        int delayMove = 500;

        LayoutInflater inflater = LayoutInflater.from(TournamentActivity.this);

        SquareLayoutHorisontal layoutHorisontal = dialog.findViewById(R.id.dialog_reward_lifeline_square);
        if (layoutHorisontal != null) {
            if (hints > 0) {
                // With attachToRoot true, inflate returns the parent square layout, so viewItem
                // here is that container. The background below goes on it, and the lookups that
                // follow find the template's views inside it.
                View viewItem = inflater.inflate(R.layout.round_btn_template, layoutHorisontal, true);

                if (isDarkMode)
                    viewItem.setBackground(ContextCompat.getDrawable(TournamentActivity.this, R.drawable.round_light));
                else
                    viewItem.setBackground(ContextCompat.getDrawable(TournamentActivity.this, R.drawable.round));

                ImageView img = viewItem.findViewById(R.id.round_image);
                if (img != null) {
                    img.setImageResource(R.drawable.hint);
                }

                AutoResizeTextView roundText = viewItem.findViewById(R.id.round_text);
                if (roundText != null) {
                    roundText.setBackgroundDrawable(Constant.GetShapeForRoundBtn(TournamentActivity.this));
                    roundText.setTextSizeFull(Constant.hintTextSize);

                    roundText.setTextAutoSize("" + hints);
                }
                delayMls += delayMove;
                Constant.AlphaComeAnimationWithOffset(TournamentActivity.this, layoutHorisontal, delayMls, true);
            } else {
                layoutHorisontal.setVisibility(View.GONE);
            }
        }

        // Petrol and titan rewards are not part of this dialog, so these squares and their frames
        // are always hidden.
        layoutHorisontal = dialog.findViewById(R.id.dialog_reward_petrol_square);
        if (layoutHorisontal != null) {
            layoutHorisontal.setVisibility(View.GONE);
            FrameLayout layout = dialog.findViewById(R.id.dialog_reward_petrol_frame);
            if (layout!=null)
                layout.setVisibility(View.GONE);
        }

        layoutHorisontal = dialog.findViewById(R.id.dialog_reward_titan_square);
        if (layoutHorisontal != null) {
            layoutHorisontal.setVisibility(View.GONE);
            FrameLayout layout = dialog.findViewById(R.id.dialog_reward_titan_frame);
            if (layout!=null)
                layout.setVisibility(View.GONE);
        }

        layoutHorisontal = dialog.findViewById(R.id.dialog_reward_diamond_square);
        if (layoutHorisontal != null) {
            if (diamonds > 0) {
                View viewItem = inflater.inflate(R.layout.round_btn_template, layoutHorisontal, true);

                if (isDarkMode)
                    viewItem.setBackground(ContextCompat.getDrawable(TournamentActivity.this, R.drawable.round_light));
                else
                    viewItem.setBackground(ContextCompat.getDrawable(TournamentActivity.this, R.drawable.round));

                ImageView img = viewItem.findViewById(R.id.round_image);
                if (img != null) {
                    img.setImageResource(R.drawable.diamond);
                }

                AutoResizeTextView roundText = viewItem.findViewById(R.id.round_text);
                if (roundText != null) {
                    roundText.setBackgroundDrawable(Constant.GetShapeForRoundBtn(TournamentActivity.this));
                    roundText.setTextSizeFull(Constant.hintTextSize);

                    roundText.setTextAutoSize("" + diamonds);
                }

                delayMls += delayMove;

                Constant.AlphaComeAnimationWithOffset(TournamentActivity.this, layoutHorisontal, delayMls, true);
            } else {
                // With no diamonds, the surrounding frame is hidden along with the square.
                layoutHorisontal.setVisibility(View.GONE);
                FrameLayout layout = dialog.findViewById(R.id.dialog_reward_diamond_frame);
                if (layout!=null)
                    layout.setVisibility(View.GONE);
            }
        }

        AutoResizeTextView recieveBtn = dialog.findViewById(R.id.dialog_reward_btn);
        if (recieveBtn != null) {
            recieveBtn.setTextSizeFull(Constant.dialogBtnTextSize);

            if (language == Constant.Languages.Russian)
                recieveBtn.setTextAutoSize("Получить");
            else
                recieveBtn.setTextAutoSize("Receive");

            recieveBtn.setBackground(Constant.GetShapeForDialogBtn(TournamentActivity.this));

            // Dismissing only closes the dialog, since the rewards were already credited at the
            // top of the method.
            recieveBtn.setOnClickListener(v -> {
                Constant.playSound(TournamentActivity.this, "button_click");
                dialog.dismiss();
            });
            // The button fades in one step after the last reward item, or at 500 ms when neither
            // count is positive.
            Constant.AlphaComeAnimationWithOffset(TournamentActivity.this, recieveBtn, delayMls + delayMove, false);
        }

        LinearLayout dialogBackLinear = dialog.findViewById(R.id.rewardDialogBackLinear);
        if (dialogBackLinear != null) {
            dialogBackLinear.setBackground(Constant.GetShapeForDialog(TournamentActivity.this));
            // The padding comes from Constant.dialogPadding, which TakeDensity scales from the
            // screen height.
            dialogBackLinear.setPadding(Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding,Constant.dialogPadding);
        }

        dialog.show();
        // Clearing the flag after show() makes the dialog window focusable again once it is on
        // screen.
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (dialogBackLinear != null)
            Constant.AlphaComeAnimation(dialogBackLinear);

    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds. Zero parts are left out,
     * and seconds are shown only when under a day. For example, 90061 s gives "1 day 1h 1min. ",
     * and 3725 s gives "1h 2min. 5sec ". An input of 0 gives an empty string.
     */
    private String GetStringDateFromLong(long nextMoveTime,Constant.Languages language) {
        long days = TimeUnit.SECONDS.toDays(nextMoveTime);
        long hours = TimeUnit.SECONDS.toHours(nextMoveTime - TimeUnit.DAYS.toSeconds(days));
        long minutes = TimeUnit.SECONDS.toMinutes(nextMoveTime - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours));
        // seconds is what remains after whole days, hours and minutes are removed, so each part
        // stays below its next larger unit.
        long seconds = nextMoveTime - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        // Форматирование времени в виде строки
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            if (language == Constant.Languages.Russian)
                builder.append(days+" день ");
            else
                builder.append(days+" day ");
        }
        if (hours > 0) {
            if (language == Constant.Languages.Russian)
                builder.append(hours + "ч. ");
            else
                builder.append(hours + "h ");
        }
        if (minutes > 0) {
            if (language == Constant.Languages.Russian)
                builder.append(minutes + "мин. ");
            else
                builder.append(minutes + "min. ");
        }
        if (seconds > 0 && days == 0) {
            if (language == Constant.Languages.Russian)
                builder.append(seconds + "сек.");
            else
                builder.append(seconds + "sec ");
        }

        return builder.toString();
    }

    /**
     * Replaces every row in the scroll panel with one row per entry, in list order and numbered
     * from 1. Row height is the scroll view's current height divided by 8, so about eight rows
     * fill it, and each row's top margin is a tenth of that. An 800 px scroll view gives 100 px
     * rows, 10 px gaps and a 15 px spacer at the end. The height is read at call time, so it is 0
     * if the scroll view has not been laid out yet.
     */
    private void BuildRatings(ArrayList<UserRatings> userRatingsArray) {

        LinearLayout scrollLayout = findViewById(R.id.tournament_scroll_panel);
        if (scrollLayout==null)
            return;

        if (scrollLayout.getChildCount()>0)
            scrollLayout.removeAllViews();

        Constant.Languages languages = Constant.GetLanguage(TournamentActivity.this);
        boolean isDarkTheme = Constant.IsDarkMode(TournamentActivity.this);

        ScrollView scrollView = findViewById(R.id.tournament_scroll);

        // Получаем высоту scrollView
        int scrollViewHeight = scrollView.getHeight();

        int nodeHeight = scrollViewHeight / 8;

        for (int i=0; i<userRatingsArray.size(); i++) {
            // The current player's row is matched by id against the stored user id, and that row
            // gets the highlighted shape and avatar variants.
            boolean isUserIdHere = (Constant.GetUserId(this).intValue() == userRatingsArray.get(i).id);

            // level is formatted as seconds with two decimals using Locale.US, so the separator is
            // always a dot; 12340 becomes 12.34.
            scrollLayout.addView(getUserLinear(userRatingsArray.get(i).photo, String.format(Locale.US, "%.2f", userRatingsArray.get(i).level / 1000.0), userRatingsArray.get(i).name, nodeHeight, nodeHeight / 10, i+1, isUserIdHere, userRatingsArray.get(i).id, false, languages));

        }

        // An empty frame at the end adds space below the last row.
        FrameLayout frameLayout = new FrameLayout(TournamentActivity.this);

        // Задаем параметры макета для FrameLayout
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Math.round(nodeHeight * 0.15) // Высота будет 15% от высоты строки
        );

        // Устанавливаем параметры макета для FrameLayout
        frameLayout.setLayoutParams(layoutParams);

        // Добавляем FrameLayout в LinearLayout
        scrollLayout.addView(frameLayout);

    }

    /**
     * Builds one leaderboard row from the template. The template is inflated without a parent, so
     * its size and margins are set explicitly: full width, totalHeight tall, 10 px at each side
     * and topMargin above.
     */
    private LinearLayout getUserLinear(String picUrl, String count, String name, int totalHeight, int topMargin, int position, Boolean isUser, int id, boolean isNowUserRecord, Constant.Languages currentLanguage) {

        LinearLayout clonedLinear = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_tournament_template, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        params.setMargins(10, topMargin, 10, 0);
        clonedLinear.setLayoutParams(params);

        clonedLinear.setBackground(Constant.GetShapeForRating(TournamentActivity.this,isUser));

        AutoResizeTextView positionText = clonedLinear.findViewById(R.id.rating_position_template);
        if (positionText!=null) {
            positionText.setVisibility(View.VISIBLE);
            positionText.setSingleLine(true);
            positionText.isSingleLine = true;

            positionText.setTextSizeFull(13);
            positionText.setTextAutoSize(String.valueOf(position));
        }

        ImageButton imgHole = clonedLinear.findViewById(R.id.avatar_rating_hole);
        if (imgHole!=null) {
            if (isUser)
                imgHole.setImageResource(R.drawable.avatar_hole_my);
            else
                imgHole.setImageResource(R.drawable.avatar_hole);
        }

        ImageButton imgBtn = clonedLinear.findViewById(R.id.rating_template_avatar);
        if (imgBtn!= null) {

            // The avatar source is picked in order. A null or empty value gives the default image.
            // A value without http is treated as a drawable name and matched against the male,
            // then the female avatar name lists. Anything containing http is loaded from the
            // network with a progress placeholder.
            if (picUrl == null || picUrl.equals("")) {
                if (isUser)
                    imgBtn.setImageResource(R.drawable.avatar_default_my);
                else
                    imgBtn.setImageResource(R.drawable.avatar_default);
            } else {

                if (!picUrl.contains("http")) {

                    boolean isAnswer = false;

                    for (int i = 0; i < Constant.maleAvatars.length; i++) {
                        if (Constant.maleAvatars[i].equals(picUrl)) {
                            isAnswer = true;
                            imgBtn.setImageResource(this.getResources().getIdentifier(Constant.maleAvatars[i], "drawable", this.getPackageName()));
                            break;
                        }
                    }

                    if (!isAnswer) {
                        for (int i = 0; i < Constant.femaleAvatars.length; i++) {
                            if (Constant.femaleAvatars[i].equals(picUrl)) {
                                isAnswer = true;
                                imgBtn.setImageResource(this.getResources().getIdentifier(Constant.femaleAvatars[i], "drawable", this.getPackageName()));
                                break;
                            }
                        }
                    }

                    // A name found in neither list falls back to the default avatar, using the
                    // highlighted variant for the current player.
                    if (!isAnswer) {
                        if (isUser)
                            imgBtn.setImageResource(R.drawable.avatar_default_my);
                        else
                            imgBtn.setImageResource(R.drawable.avatar_default);
                    }

                } else {

                    // A new ImageLoader is created for each row that has a URL avatar.
                    ImageLoader imageLoader = new ImageLoader(getApplicationContext());

                    imageLoader.DisplayImage(picUrl, R.drawable.progress, imgBtn);

                }
            }

        }

        AutoResizeTextView userName = clonedLinear.findViewById(R.id.user_name_rating_template);
        if (userName!= null) {

            // Names get two lines and always white text, whatever the theme.
            userName.setLines(2);

            userName.setTextSizeFull(14);

            String userNameText = GetUserName(name,id,currentLanguage);

            userName.setTextAutoSize(userNameText);

            userName.setTextColor(ContextCompat.getColor(TournamentActivity.this,R.color.white));


        }

        AutoResizeTextView userRating = clonedLinear.findViewById(R.id.rating_count_template);
        if (userRating!= null) {

            userRating.setTextSizeFull(13);

            // count arrives already formatted as a seconds string from the caller.
            userRating.setTextAutoSize(count);

        }

        return clonedLinear;
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    /* Go to the StartActivity and close current Activity */
    public void LoadStartActivity(View view) {
        Constant.playSound(TournamentActivity.this, "button_click");
        LoadStartActivity();
    }

    /**
     * The callback is tied to this activity's lifecycle and enabled from the start, so the system
     * back gesture runs BackEvents instead of the default finish.
     */
    private void AddBackClickCallback() {

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                BackEvents();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    private void BackEvents() {
        Constant.playSound(TournamentActivity.this, "button_click");
        LoadStartActivity();
    }

    /**
     * Closes this screen and opens StartActivity. overridePendingTransition is called after
     * startActivity so the custom animations apply to this switch.
     */
    public void LoadStartActivity(){
        finish();

        Intent intent = new Intent(TournamentActivity.this, StartActivity.class);
        startActivity(intent);

        TournamentActivity.this.overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the head view's background through App and calls Constant.onDestroy. Any
        // exception thrown by either is caught and ignored, so destruction finishes regardless.
        try {

            ((App) getApplication()).unloadBackground(findViewById(R.id.tournament_head));
            Constant.onDestroy(TournamentActivity.this);

        }catch (Exception e) {
        }


    }


}
