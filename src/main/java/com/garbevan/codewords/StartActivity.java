/*
 * Builds the main menu for the saved language and theme, registers the player with the server
 * while no user id is stored, and sends the three menu buttons to their screens. onCreate reads
 * the language once and passes it to both PrepareInterface and Register, so the texts and the
 * registration use the same value. Each button that opens a screen closes the menu first, so the
 * menu does not stay on the back stack, and OpenGame instead shows a message once every level is
 * solved.
 */
package com.garbevan.codewords;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garbevan.codewords.dbClasses.RegisterInfoScanword;
import com.garbevan.codewords.dbClasses.RegisterResultScanword;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main menu: the game, the tournament and the ratings. On first run the player is registered
 * on the server.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Created in onCreate before Register runs, and Register's request goes through it.
     */
    RestService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, otherwise the views
        // are inflated with the manifest's theme.
        boolean isDarkMode = Constant.IsDarkMode(this);
        if (isDarkMode)
            setTheme(R.style.CustomThemeDark);
        else
            setTheme(R.style.CustomTheme);

        super.onCreate(savedInstanceState);

        restService = new RestService();

        setContentView(R.layout.activity_start);

        // Hides the status and navigation bars, and with the sticky flag a swipe shows them only
        // for a moment. The layout flags lay the content out as if the bars were absent, so it
        // does not jump when they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Constant.Languages lang = Constant.GetLanguage(this);

        PrepareInterface(lang, isDarkMode);

        // Регистрация игрока при первом запуске, id и пароль нужны всем запросам к серверу
        if (Constant.GetUserId(this) == 0)
            Register(lang);

        // С Android 13 уведомления нужно разрешить, спрашиваем один раз
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && Constant.IsFirstWithParam(this, "notificationPermissionAsked"))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

        // Флаг ставит PushWorker для турнирного уведомления, снимает его экран турнира
        if (Constant.GetIsNeedShowTournamentAlert(this)) {
            // Any language other than Russian gets the English text. The flag is not cleared here,
            // so the message shows again each time the menu is created while the flag stays set.
            if (lang == Constant.Languages.Russian)
                Constant.ShowInfoMessage(this, "Новости турнира: загляните на экран турнира!");
            else
                Constant.ShowInfoMessage(this, "Tournament news: take a look at the tournament screen!");
        }
    }

    private void PrepareInterface(Constant.Languages lang, boolean isDarkMode) {
        boolean isRussian = lang == Constant.Languages.Russian;
        // Dark mode uses the game's center color and light mode its header color, and the header
        // and level texts share that one color.
        int textColor = ContextCompat.getColor(this, isDarkMode ? R.color.game_center_color : R.color.game_header_color);

        ImageView image = findViewById(R.id.start_image);
        // Four logos cover the two languages in each of the two themes.
        if (isRussian)
            image.setImageResource(isDarkMode ? R.drawable.start_logo_ru_dark : R.drawable.start_logo_ru);
        else
            image.setImageResource(isDarkMode ? R.drawable.start_logo_eng_dark : R.drawable.start_logo_eng);

        AutoResizeTextView header = findViewById(R.id.start_header_text);
        header.setTextSizeFull(24);
        header.setTextColor(textColor);
        header.setTextAutoSize(isRussian ? "Шифроворды: угадай фразы" : "Codewords: figure it puzzles");

        AutoResizeTextView level = findViewById(R.id.start_level_text);
        level.setTextSizeFull(18);
        level.setTextColor(textColor);
        // The level is stored per language, so the menu shows the progress of the current language
        // only.
        level.setTextAutoSize((isRussian ? "Уровень " : "Level ") + Constant.GetLevel(this, lang));

        AutoResizeTextView button = findViewById(R.id.start_play_btn);
        button.setTextSizeFull(20);
        // Only the play button uses the dialog button shape. The tournament and rating buttons use
        // the light-theme start shape in both themes.
        button.setBackground(Constant.GetShapeForDialogBtn(this));
        button.setTextAutoSize(isRussian ? "Играть" : "Play");

        // The same variable is reused for the next two buttons.
        button = findViewById(R.id.start_tournament_btn);
        button.setTextSizeFull(20);
        button.setBackground(Constant.GetShapeForStartLightThemeBtn(this));
        button.setTextAutoSize(isRussian ? "Турнир" : "Tournament");

        button = findViewById(R.id.start_rating_btn);
        button.setTextSizeFull(20);
        button.setBackground(Constant.GetShapeForStartLightThemeBtn(this));
        button.setTextAutoSize(isRussian ? "Рейтинг игроков" : "Ratings");
    }

    private void Register(Constant.Languages lang) {
        // Without a connection nothing is sent and the user id stays 0, so onCreate tries again
        // the next time the menu is created.
        if (!Constant.CheckOnInet(getApplicationContext(), this, false))
            return;

        RegisterInfoScanword info = new RegisterInfoScanword();
        info.version = 15;
        // The language is sent as its enum position, so reordering Constant.Languages would change
        // the number the server receives.
        info.language = lang.ordinal();

        restService.getService().CodewordRegister(info, new Callback<RegisterResultScanword>() {
            @Override
            public void success(RegisterResultScanword result, Response response) {
                // A reply with status false saves nothing and leaves the id at 0, so registration
                // is retried just as after a failed request.
                if (result.status) {
                    // StartActivity.this is the context here because the callback is an anonymous
                    // class.
                    Constant.SaveUserId(StartActivity.this, result.user_id);
                    Constant.SavePassword(StartActivity.this, result.password);
                }
            }

            // Без ответа сервера регистрация повторится при следующем открытии меню
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void OpenGame(View view) {
        Constant.Languages lang = Constant.GetLanguage(this);
        // Each language has its own last level number.
        int lastLevel = lang == Constant.Languages.Russian ? Constant.lastLevelNumberRu : Constant.lastLevelNumberEn;
        // Only a level above the last counts as finished. With the last level at N, level N is
        // still played, while level N+1 shows the message and opens nothing.
        if (Constant.GetLevel(this, lang) > lastLevel) {
            Constant.ShowInfoMessage(this, lang == Constant.Languages.Russian
                    ? "Все уровни пройдены, новые уже в пути!" : "All levels are solved, new ones are on the way!");
            return;
        }
        OpenScreen(GameActivity.class);
    }

    public void OpenTournament(View view) {
        OpenScreen(TournamentActivity.class);
    }

    public void OpenRatings(View view) {
        OpenScreen(RatingActivity.class);
    }

    // Меню закрывается, экраны возвращаются в него сами
    private void OpenScreen(Class<?> activity) {
        // finish only marks the menu for closing, so startActivity below still runs and the menu
        // leaves the back stack.
        Constant.playSound(this, "button_click");
        finish();
        startActivity(new Intent(this, activity));
        // Must come after startActivity to replace the system transition for this switch.
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.onDestroy(this);
    }
}
