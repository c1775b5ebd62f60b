/*
 * Reads and writes the player's values in one private SharedPreferences file named "codewords".
 * Values kept per language get keys of the form name_Language, so Russian and English progress,
 * hints and diamonds are stored apart. The class also holds screen-size values set at start, shows
 * message dialogs, and keeps at most one progress dialog, tracked by the activity that opened it.
 * It builds rounded backgrounds from GradientDrawable, with corner radii given in dp. Every write
 * goes through apply(), so the new value is readable at once while the disk write finishes in the
 * background.
 */
package com.garbevan.codewords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * App-wide settings, the player's data kept in SharedPreferences, and the small UI helpers the
 * screens share.
 */
public class Constant {

    /**
     * The constant's name becomes part of every per-language preference key through key(), so
     * renaming a constant leaves the values stored under the old name unread.
     */
    public enum Languages { Russian, English }

    /**
     * Each name is built into the daily counter keys, for example "daily_checkRatings_English" and
     * "daily_checkRatings_English_day".
     */
    public enum DailyTasksEnum { returnToGame, checkRatings }

    // Адрес игрового сервера; по умолчанию эта машина, запуск и тесты направляют его на свой сервер
    public static String ServerLink = "http://127.0.0.1:8080";
    public static final String VKApiVersion = "5.131";

    // Число уровней, которые поставляются в базе данных
    public static final int lastLevelNumberRu = 5;
    public static final int lastLevelNumberEn = 5;

    public static long lastAdvertTime = 0;

    // Размеры от высоты экрана, их задает первый экран (TakeDensity)
    public static boolean densityTaked = false;
    public static float startDensity = 1;
    public static int dialogPadding = 15;
    public static int elementPadding = 7;
    public static int startPictureFramePadding = 4;
    public static int hintTextSize = 10;
    public static final int dialogBtnTextSize = 15;

    // Имена встроенных аватаров, это имена drawable-ресурсов
    public static final String[] maleAvatars = {"avatar_m1", "avatar_m2", "avatar_m3"};
    public static final String[] femaleAvatars = {"avatar_f1", "avatar_f2", "avatar_f3"};

    /**
     * GenerateRandomName picks from this array or the next one by index, so the two arrays may
     * have different lengths.
     */
    private static final String[] namesRu = {"Умник", "Знаток", "Эрудит", "Мудрец", "Книгочей"};
    private static final String[] namesEn = {"Brainy", "Expert", "Scholar", "Sage", "Bookworm"};
    /**
     * One unseeded generator serves both names and avatars, so the choices differ from run to run.
     */
    private static final Random random = new Random();

    /**
     * A static field, so the dialog outlives the activity that made it until closeProgress or
     * onDestroy of that activity clears it.
     */
    private static Dialog progressDialog;

    public static Languages GetLanguage(Context context) {
        // Takes only the first locale of the configuration, the one the device prefers most.
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        // Only "ru" gives Russian; any other language, such as "de" or "uk", falls back to
        // English.
        return "ru".equals(locale.getLanguage()) ? Languages.Russian : Languages.English;
    }

    public static boolean IsDarkMode(Context context) {
        // Keeps only the night bits of uiMode; an undefined night mode counts as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static long GetNowTime() {
        // Wall-clock milliseconds since the epoch, so a change of the device clock changes what
        // AddDailyTaskValue counts as today.
        return System.currentTimeMillis();
    }

    // ---- Player data ----

    private static SharedPreferences prefs(Context context) {
        // The same file name on every call keeps all keys of this class in one file, shared by all
        // callers.
        return context.getSharedPreferences("codewords", Context.MODE_PRIVATE);
    }

    private static String key(String name, Languages language) {
        // For example, key("level", Languages.Russian) gives "level_Russian".
        return name + "_" + language.name();
    }

    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // Gives "" rather than null when the key is missing, so callers test with isEmpty().
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Integer GetUserId(Context context) {
        // 0 when no id has been saved yet, which GetUserNameWithDefault then turns into
        // "Player_0".
        return getInt(context, "user_id", 0);
    }

    public static void SaveUserId(Context context, int userId) {
        putInt(context, "user_id", userId);
    }

    public static String GetPassword(Context context) {
        return getString(context, "password");
    }

    public static void SavePassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static String GetUserName(Context context) {
        return getString(context, "user_name");
    }

    public static void SaveUserName(Context context, String name) {
        putString(context, "user_name", name);
    }

    /**
     * An empty name is shown as "Игрок_<id>" or "Player_<id>", as the rating lists show it.
     */
    public static String GetUserNameWithDefault(Context context, Languages language) {
        String name = GetUserName(context);
        if (!name.isEmpty())
            return name;
        // For example, an empty name, id 42 and English give "Player_42".
        return (language == Languages.Russian ? "Игрок_" : "Player_") + GetUserId(context);
    }

    public static String GetAvatar(Context context) {
        return getString(context, "avatar");
    }

    public static void SaveAvatar(Context context, String avatar) {
        putString(context, "avatar", avatar);
    }

    public static void SaveVkId(Context context, int vkId) {
        putInt(context, "vk_id", vkId);
    }

    public static int GetLevel(Context context, Languages language) {
        // Starts at level 1 for each language when nothing is stored.
        return getInt(context, key("level", language), 1);
    }

    public static void SetLevel(Context context, int level, Languages language) {
        // Stored as given; GameActivity writes the next level number here as soon as a level is
        // solved.
        putInt(context, key("level", language), level);
    }

    public static int GetLifelineOneCount(Context context, Languages language) {
        return getInt(context, key("hints", language), 0);
    }

    public static void AddLifelineOneCount(Context context, int count, Languages language) {
        // Reads the stored count and writes the sum, so a negative count takes hints away; with
        // nothing stored the base is 0.
        putInt(context, key("hints", language), GetLifelineOneCount(context, language) + count);
    }

    public static int GetDiamondCount(Context context, Languages language) {
        return getInt(context, key("diamonds", language), 0);
    }

    public static void AddDiamondsCount(Context context, int count, Languages language) {
        // Same read-and-add as for hints, starting from 0; a negative count spends diamonds.
        putInt(context, key("diamonds", language), GetDiamondCount(context, language) + count);
    }

    public static int GetPetrolCount(Context context, Languages language) {
        return getInt(context, key("petrol", language), 0);
    }

    public static int GetTitanCount(Context context, Languages language) {
        return getInt(context, key("titan", language), 0);
    }

    public static long GetCurrentMissionId(Context context, Languages language) {
        return prefs(context).getLong(key("mission", language), 0);
    }

    public static int GetDoubledCount(Context context, Languages language) {
        return getInt(context, key("doubled", language), 0);
    }

    public static int GetTournamentTopCount(Context context, Languages language) {
        return getInt(context, key("tournament_top", language), 0);
    }

    public static Boolean isDisabledAdvert(Context context) {
        return prefs(context).getBoolean("advert_disabled", false);
    }

    public static int GetLastTournamentId(Context context, Languages language) {
        return getInt(context, key("last_tournament_id", language), 0);
    }

    public static void SetLastTournamentId(Context context, int tournamentId, Languages language) {
        putInt(context, key("last_tournament_id", language), tournamentId);
    }

    public static long GetTournamentSolveTime(Context context, Languages language) {
        // GameActivity writes -1 when a tournament level opens and the solve time in ms when it is
        // solved; 0 means nothing is stored.
        return prefs(context).getLong(key("tournament_solve_time", language), 0);
    }

    public static void SetTournamentSolveTime(Context context, long solveTime, Languages language) {
        prefs(context).edit().putLong(key("tournament_solve_time", language), solveTime).apply();
    }

    public static long GetPushTime(Context context) {
        return prefs(context).getLong("push_time", 0);
    }

    public static void SetPushTime(Context context, long time) {
        prefs(context).edit().putLong("push_time", time).apply();
    }

    public static void SetGiftSizeOpen(Context context, int giftSize) {
        putInt(context, "gift_size_open", giftSize);
    }

    public static boolean GetIsNeedShowTournamentAlert(Context context) {
        return prefs(context).getBoolean("tournament_alert", false);
    }

    public static void SetIsNeedShowTournamentAlert(Context context, boolean isNeedShow) {
        prefs(context).edit().putBoolean("tournament_alert", isNeedShow).apply();
    }

    /**
     * True only the first time a key is asked for.
     */
    public static boolean IsFirstWithParam(Context context, String param) {
        // A stored true means the key has been asked for before.
        if (prefs(context).getBoolean(param, false))
            return false;
        // The first call marks the key, so each later call with the same param returns false;
        // param shares the file with the other keys here and needs a name of its own.
        prefs(context).edit().putBoolean(param, true).apply();
        return true;
    }

    /**
     * Counts a daily task for the language; the count starts again on a new day.
     */
    public static void AddDailyTaskValue(Context context, DailyTasksEnum task, Languages language) {
        String countKey = key("daily_" + task.name(), language);
        // Whole days since the epoch in UTC, so the count starts again at UTC midnight, not at
        // local midnight.
        int today = (int) TimeUnit.MILLISECONDS.toDays(GetNowTime());
        // For example, a stored day equal to today with a stored count of 2 gives 2; any other
        // stored day, or none (-1), gives 0.
        int count = getInt(context, countKey + "_day", -1) == today ? getInt(context, countKey, 0) : 0;
        // Day and count go into one edit, so the pair is saved together; the first call of a new
        // day leaves the count at 1.
        prefs(context).edit().putInt(countKey + "_day", today).putInt(countKey, count + 1).apply();
    }

    public static String GenerateRandomName(Languages language) {
        String[] names = language == Languages.Russian ? namesRu : namesEn;
        // The suffix runs from 100 to 999, always three digits; for example, index 3 and
        // nextInt(900) = 0 give "Sage_100" in English.
        return names[random.nextInt(names.length)] + "_" + (100 + random.nextInt(900));
    }

    public static String getRandomAvatar() {
        // An index from 0 to 5 gives each of the six avatars the same chance.
        int index = random.nextInt(maleAvatars.length + femaleAvatars.length);
        // Indexes 0 to 2 pick a male avatar, and 3 to 5 pick the female one at index - 3.
        return index < maleAvatars.length ? maleAvatars[index] : femaleAvatars[index - maleAvatars.length];
    }

    // ---- Dialogs ----

    public static void ShowInfoMessage(Activity activity, String message) {
        // An activity on its way out is not given a dialog, and the message is dropped.
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void createAndShowProgress(Activity activity) {
        // The old dialog is closed through its own owner, so the ownership check in closeProgress
        // passes and only one progress dialog is ever shown.
        if (progressDialog != null)
            closeProgress(progressDialog.getOwnerActivity());
        progressDialog = new Dialog(activity, R.style.cust_dialog_promo);
        // The owner is recorded so that closeProgress and onDestroy can tell which activity this
        // dialog belongs to.
        progressDialog.setOwnerActivity(activity);
        progressDialog.setContentView(new ProgressBar(activity));
        // Back and outside touches do not dismiss it; only closeProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog only when this activity opened it.
     */
    public static void closeProgress(Activity activity) {
        // A call from any other activity leaves the dialog alone.
        if (progressDialog != null && progressDialog.getOwnerActivity() == activity) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Cleared even when the dialog was no longer showing, so the next
            // createAndShowProgress has nothing to close.
            progressDialog = null;
        }
    }

    public static void onDestroy(Activity activity) {
        // Called from an activity's onDestroy, so the static field does not keep the dialog of a
        // destroyed activity.
        closeProgress(activity);
    }

    /**
     * Without a network, and with showMessage, the player is told so.
     */
    public static boolean CheckOnInet(Context context, Activity activity, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; then the check fails.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return true;
        // When showMessage is true, activity must not be null, since ShowInfoMessage calls it; the
        // text follows the device language.
        if (showMessage)
            ShowInfoMessage(activity, GetLanguage(context) == Languages.Russian
                    ? "Нет подключения к интернету" : "No internet connection");
        return false;
    }

    public static void playSound(Context context, String soundName) {
        // Stays silent when CustomSoundPool.InitSound has not run yet or the name is not loaded.
        CustomSoundPool.playSound(soundName);
    }

    public static void setBack(Context context, View view, Drawable background) {
        view.setBackground(background);
    }

    // ---- Animations ----

    public static void AlphaComeAnimation(View view) {
        view.setAlpha(0f);
        // Starts fully transparent and fades in over 300 ms.
        view.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Fades the view in after the delay; with scale it also grows from half size.
     */
    public static void AlphaComeAnimationWithOffset(Context context, View view, int delayMls, boolean scale) {
        view.setAlpha(0f);
        if (scale) {
            view.setScaleX(0.5f);
            view.setScaleY(0.5f);
        }
        // Scale always animates back to 1, so without scale the size stays as it is; the delay is
        // in ms.
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(delayMls).setDuration(300).start();
    }

    // ---- Shapes ----

    private static GradientDrawable shape(Context context, int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is given in dp and turned into px; for example, 8 dp at density 2.75 gives 22
        // px.
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    private static Drawable button(Context context, int color, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set that follows matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(context, pressedColor, 8));
        states.addState(new int[]{}, shape(context, color, 8));
        return states;
    }

    public static Drawable GetShapeForDialog(Context context) {
        // Dark mode is checked at call time, so a drawable made earlier keeps its old color after
        // the mode changes.
        return shape(context, IsDarkMode(context) ? 0xFF263238 : 0xFFFFFFFF, 12);
    }

    public static Drawable GetShapeForDialogBtn(Context context) {
        return button(context, 0xFFFFB74D, 0xFFF57C00);
    }

    public static Drawable GetShapeForStartLightThemeBtn(Context context) {
        return button(context, 0xFF81D4FA, 0xFF0288D1);
    }

    public static Drawable GetShapeForVkBtn(Context context) {
        return button(context, 0xFF4A76A8, 0xFF2B4F7A);
    }

    public static Drawable GetShapeForEdit(Context context) {
        return shape(context, IsDarkMode(context) ? 0xFF37474F : 0xFFECEFF1, 8);
    }

    public static Drawable GetShapeForRating(Context context, Boolean isUser) {
        // The player's own row gets a color different from the other rows.
        return shape(context, isUser ? 0xFF2E7D32 : 0xFF455A64, 8);
    }

    public static Drawable GetShapeForRatingTopPanel(Context context) {
        return shape(context, 0xFF1565C0, 12);
    }

    public static Drawable GetShapeForRatingBottomPanel(Context context) {
        return shape(context, IsDarkMode(context) ? 0xFF1C262B : 0xFFECEFF1, 12);
    }

    public static Drawable GetShapeForRoundBtn(Context context) {
        // A 50 dp radius gives fully round ends to any view up to 100 dp on its shorter side.
        return shape(context, 0xFFD32F2F, 50);
    }
}
