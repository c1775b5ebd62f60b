/*
 * Shows the player ratings screen: once the view is attached it posts the player's local stats to
 * the server, caches the returned list and renders one card per entry, with the player's own card
 * highlighted. An account-settings dialog edits the display name and avatar. Save goes through
 * SaveRatingName, while linking VK (Russian) or Facebook (other languages) fetches a profile photo
 * and hands it to SaveSocialId. The cached ratingResult is shared by the rebuild and in-place
 * update methods, which do nothing until a fetch has stored it. newPhoto carries the avatar choice
 * between the dialog, the social callbacks and the save calls.
 */
package com.garbevan.codewords;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;

import com.garbevan.codewords.dbClasses.CodewordsSaveNameInfo;
import com.garbevan.codewords.dbClasses.RatingInfo;
import com.garbevan.codewords.dbClasses.RatingResult;
import com.garbevan.codewords.dbClasses.ScanwordSocialInfo;
import com.garbevan.codewords.dbClasses.SimpleInfo;
import com.garbevan.codewords.dbClasses.SimpleResult;
import com.garbevan.codewords.dbClasses.UserRatings;
import com.appodeal.ads.Appodeal;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RatingActivity extends AppCompatActivity {
    /**
     * Facebook login asks only for the public profile, which is enough for
     * Profile.getCurrentProfile() to supply a picture URI.
     */
    private final List<String> facebookPermissions = Arrays.asList("public_profile");
    /**
     * Created in onCreate and fed every non-VK activity result, so the Facebook LoginManager
     * callback can fire.
     */
    CallbackManager callbackManager;

    /**
     * VK login requests only the photos scope; the users.get request below reads the avatar URL
     * with it.
     */
    private static final VKScope[] sMyScope = new VKScope[]{VKScope.PHOTOS};
    /**
     * Fields requested from VK users.get; only photo_100 is read from the reply.
     */
    private static final String FIELDS = "id,photo_100";

    RestService restService;
    /**
     * Stays null until GetRatingInfo gets a successful reply, so BuildRatings and the
     * Update*InRatings methods return early before that.
     */
    RatingResult ratingResult = null;
    Dialog settingsDialog;
    /**
     * Avatar the user is moving towards: reset to the stored avatar when the dialog opens,
     * replaced by the shuffle button or a social link, cleared by logout.
     */
    String newPhoto = ""; // для изменения фото в диалоге
    /**
     * Elapsed-realtime stamp of the last accepted Facebook tap, used to ignore taps within 2
     * seconds; 0 lets the first tap through.
     */
    private long changeAvatarFb = 0;
    /**
     * Avatar view of the settings dialog; null until the dialog has been built once, and
     * UpdateAvatar tolerates that.
     */
    ImageView dialogAvatarPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView, so the inflated
        // layout picks up the dark or light style.
        boolean isDarkMode = Constant.IsDarkMode(this);

        if (isDarkMode)
            setTheme(R.style.CustomThemeDark);
        else
            setTheme(R.style.CustomTheme);

        super.onCreate(savedInstanceState);

        restService = new RestService();

        setContentView(R.layout.activity_rating);

        // Hides the status and navigation bars in sticky immersive mode; the settings dialog
        // repeats the same flags for its own window.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Constant.Languages lang = Constant.GetLanguage(this);

        PrepareStatusBar(isDarkMode);

        AddBackClickCallback();

        // The Facebook callback must be registered before any login starts; a successful login
        // leads on to reedFacebookData and then SaveSocialId.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        reedFacebookData(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        String lngText = "There was an error logging into Facebook, please try again later";
                        Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();
                    }
                });

        // Density must exist before PrepareInterface and the dialog, which scale paddings and text
        // from Constant.startDensity.
        TakeDensity();

        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        LinearLayout ratingScrollPanel = findViewById(R.id.rating_scroll_panel);

        // Posting defers the network request until the panel's queue runs after onCreate, so
        // BuildRatings later measures a laid-out ScrollView instead of one of height 0.
        ratingScrollPanel.post(this::GetRatingInfo);

        PrepareInterface(lang);

        Constant.AddDailyTaskValue(this, Constant.DailyTasksEnum.checkRatings, lang);

        // The welcome message appears only the first time this key is checked, in the current
        // language.
        if (Constant.IsFirstWithParam(this, "ratingActivityFirstShow")) {
            if (lang == Constant.Languages.Russian)
                Constant.ShowInfoMessage(this, "Добро пожаловать в рейтинг игроков, который " +
                        "строится по кристаллам. Кристаллы даются за все ваши действия в игре.");
            else
                Constant.ShowInfoMessage(this, "Welcome to the player ratings, which is based " +
                        "on crystals. Crystals are awarded for all your actions in the game.");
        }
    }

    /**
     * The Graph request asks for id and picture, but the callback ignores its response and takes a
     * 100x100 picture URI from the cached current Profile; without a profile the photo is an empty
     * string.
     */
    private void reedFacebookData(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
            try {
                Profile profile = Profile.getCurrentProfile();
                String photo = "";

                if (profile != null) {
                    photo = profile.getProfilePictureUri(100, 100) + "";
                }

                // Exceptions in the callback are swallowed, so a failure here leaves the avatar
                // unchanged without any message.
                AfterConnectSocialEvent(photo);
            } catch (Exception ignored) {
            }

        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Facebook links pass the fixed value 1 where VK passes the VK user id; the photo is the part
     * that changes the avatar.
     */
    private void AfterConnectSocialEvent(String photo) {
        int socialId = 1;
        SaveSocialId(socialId, photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK.onActivityResult returns true when the result belongs to VK login; then the method
        // returns early and neither super nor the Facebook callback manager sees it.
        if (VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NonNull VKAccessToken vkAccessToken) {
                final int userId = vkAccessToken.getUserId();

                // The VK id is stored before the server confirms; SaveSocialId resets it to 0 if
                // the server refuses or the call fails.
                Constant.SaveVkId(RatingActivity.this, userId);

                VKRequest request = new VKRequest<JSONArray>(
                        "users.get",
                        Constant.VKApiVersion)

                        .addParam("user_ids", userId)
                        .addParam("fields", FIELDS)
                        .addParam("v", Constant.VKApiVersion);

                VK.execute(request, new VKApiCallback() {
                    @Override
                    public void success(Object o) {
                        JSONObject jsonUserFull;

                        try {
                            // Reads response[0].photo_100 from the users.get reply; any JSON
                            // problem is swallowed and SaveSocialId is never reached.
                            jsonUserFull = (JSONObject) ((JSONObject) o).getJSONArray("response").get(0);
                            String photo = jsonUserFull.getString("photo_100");

                            Constant.SaveAvatar(RatingActivity.this, photo);
                            newPhoto = photo;

                            SaveSocialId(userId, photo);
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void fail(@NonNull Exception e) {
                    }
                });
            }

            @Override
            public void onLoginFailed(@NonNull VKAuthException authException) {
            }
        }))
            return;

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tells the server about the link (vk_id is the VK user id, or 1 for Facebook) and the photo.
     * Only on success does the avatar become the photo, be copied into the cached ratings and
     * redrawn. Without internet it returns before showing progress.
     */
    private void SaveSocialId(int vk_id, final String photo) {
        if (!Constant.CheckOnInet(getApplicationContext(), this, true)) return;

        Constant.createAndShowProgress(this);

        ScanwordSocialInfo scanwordSocialInfo = new ScanwordSocialInfo();
        scanwordSocialInfo.password = Constant.GetPassword(this);
        scanwordSocialInfo.user_id = Constant.GetUserId(this);
        scanwordSocialInfo.photo = photo;
        scanwordSocialInfo.vk_id = vk_id;

        // Set before the request, so the success branch below can redraw both avatars from the
        // field.
        newPhoto = photo;

        restService.getService().CodewordsSocial(scanwordSocialInfo, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult simpleResult, Response response) {
                Constant.closeProgress(RatingActivity.this);

                Constant.Languages lang = Constant.GetLanguage(RatingActivity.this);

                // A refused link is undone locally: the VK id becomes 0 and the stored avatar is
                // emptied.
                if (!simpleResult.status) {
                    String lngText = lang == Constant.Languages.English ? "Connection error, please try again later" : "Ошибка соединения, попробуйте позднее";
                    Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();

                    Constant.SaveVkId(RatingActivity.this, 0);
                    Constant.SaveAvatar(RatingActivity.this, "");

                    return;
                }

                Constant.SaveAvatar(RatingActivity.this, photo);

                String lngText = lang == Constant.Languages.English ? "Avatar successfully updated" : "Аватар успешно обновлен";
                Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();

                // UpdateImageInRatings reads the avatar back from storage, so it has to run after
                // the SaveAvatar call above.
                UpdateImageInRatings();

                UpdateAvatar(RatingActivity.this.newPhoto, dialogAvatarPhoto);
                UpdateAvatar(RatingActivity.this.newPhoto, findViewById(R.id.rating_user_photo));
                BuildRatings();
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(RatingActivity.this);

                // As on a refusal, the link the server never made is not kept locally.
                Constant.SaveVkId(RatingActivity.this, 0);
                Constant.SaveAvatar(RatingActivity.this, "");

                String lngText = Constant.GetLanguage(RatingActivity.this) == Constant.Languages.English ? "Connection error, please try again later" : "Ошибка соединения, попробуйте позднее";
                Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the account-settings dialog afresh on each call. It cannot be cancelled by outside
     * taps or back, only by Cancel or a Save. It compares the name and photo at opening time with
     * the edited ones when Save is pressed.
     */
    public void ShowSettingsDialog(View view) {
        Constant.playSound(this, "dialog");
        settingsDialog = new Dialog(this, R.style.cust_dialog_promo);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.dialog_rating_settings);
        settingsDialog.setCancelable(false);

        Window window = settingsDialog.getWindow();

        if (window != null) {
            // Showing the window while it cannot take focus keeps the hidden system bars from
            // reappearing; the flag is cleared after show() so the name field can still get
            // keyboard input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        LinearLayout backLinear = settingsDialog.findViewById(R.id.ratingSetDialogBackLinear);

        if (backLinear != null) {
            backLinear.setBackground(Constant.GetShapeForDialog(this));
            backLinear.setPadding(Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding);
        }

        Constant.Languages lang = Constant.GetLanguage(this);
        boolean isDarkMode = Constant.IsDarkMode(this);
        // Example: with startDensity 2.0 the name field gets 6 px side padding and 24 px text.
        int elementPadding = (int) (Constant.startDensity * 3);

        String userName = Constant.GetUserNameWithDefault(this, lang);
        String curPhoto = Constant.GetAvatar(this);
        // Baseline for the change check: the shuffle button and social links move newPhoto away
        // from curPhoto.
        newPhoto = curPhoto;

        EditText nameEdit = settingsDialog.findViewById(R.id.ratingSettingsNameEdit);

        if (nameEdit != null) {
            if (isDarkMode)
                nameEdit.setTextColor(ContextCompat.getColor(this, R.color.white));
            else
                nameEdit.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));

            nameEdit.setPadding(elementPadding, 0, elementPadding, 0);
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.startDensity * 12);

            nameEdit.setText(userName);
        }

        LinearLayout nameLinear = settingsDialog.findViewById(R.id.ratingSettingsNameLinear);

        if (nameLinear != null) {
            nameLinear.setBackground(Constant.GetShapeForEdit(this));
        }

        AutoResizeTextView saveBtn = settingsDialog.findViewById(R.id.ratingSettingsSaveBtn);

        if (saveBtn != null) {
            saveBtn.setTextSizeFull(Constant.dialogBtnTextSize);

            if (lang == Constant.Languages.Russian)
                saveBtn.setTextAutoSize("Сохранить");
            else
                saveBtn.setTextAutoSize("Save");

            saveBtn.setBackground(Constant.GetShapeForDialogBtn(this));
            // userName and curPhoto are captured when the dialog opens, so a name typed and then
            // restored counts as unchanged and only dismisses the dialog, without a server call.
            saveBtn.setOnClickListener(v -> {
                String newName;

                if (nameEdit != null)
                    newName = nameEdit.getText().toString();
                else
                    newName = userName;

                boolean nameChanged = !userName.equals(newName);
                // Also true after a social link has set newPhoto, so Save then resends that photo
                // together with the name.
                boolean photoChanged = !curPhoto.equals(newPhoto);

                if (!nameChanged && !photoChanged)
                    settingsDialog.dismiss();
                else
                    SaveRatingName(newName, newPhoto);
            });
        }

        AutoResizeTextView fbButton = settingsDialog.findViewById(R.id.ratingSettingsConnectFbBtn);
        ImageButton vkButton = settingsDialog.findViewById(R.id.ratingSettingsConnectVKBtn);
        // Only one social option is shown: VK for the Russian language, Facebook for every other
        // language.
        if (lang == Constant.Languages.Russian) {
            if (vkButton != null) {
                vkButton.setBackground(Constant.GetShapeForVkBtn(this));
                vkButton.setVisibility(View.VISIBLE);
                vkButton.setOnClickListener(v -> ConnectVKClick());
            }
        } else {
            if (fbButton != null) {
                fbButton.setVisibility(View.VISIBLE);
                fbButton.setTextSizeFull(Constant.dialogBtnTextSize);
                fbButton.setTextAutoSize("Connect FB");
                fbButton.setBackground(Constant.GetShapeForStartLightThemeBtn(this));
                fbButton.setOnClickListener(v -> ConnectFbClick());
            }
        }

        AutoResizeTextView cancelBtn = settingsDialog.findViewById(R.id.ratingSettingsCancel);

        if (cancelBtn != null) {
            cancelBtn.setTextSizeFull(Constant.dialogBtnTextSize);

            if (lang == Constant.Languages.Russian)
                cancelBtn.setTextAutoSize("Отмена");
            else
                cancelBtn.setTextAutoSize("Cancel");

            cancelBtn.setBackground(Constant.GetShapeForDialogBtn(this));
            cancelBtn.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                settingsDialog.dismiss();
            });
        }

        AutoResizeTextView text = settingsDialog.findViewById(R.id.ratingSettingsHeader);

        if (text != null) {
            text.setTextSizeFull(20);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_white_text));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Настройки аккаунта");
            else
                text.setTextAutoSize("Account settings");
        }

        text = settingsDialog.findViewById(R.id.ratingSettingsName);

        if (text != null) {
            text.setTextSizeFull(16);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_white_text));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Ваше имя:");
            else
                text.setTextAutoSize("Your name:");
        }

        text = settingsDialog.findViewById(R.id.ratingSettingsAvatar);

        if (text != null) {
            text.setTextSizeFull(16);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_white_text));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Ваш аватар:");
            else
                text.setTextAutoSize("Your photo:");
        }

        text = settingsDialog.findViewById(R.id.ratingSettingsMoreInfo);

        if (text != null) {
            text.setTextSizeFull(10);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_white_text));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Привязав аккаунт соц.сети, можно использовать фото профиля в качестве аватарки");
            else
                text.setTextAutoSize("By linking a social network account, you can use your profile photo as an avatar.");
        }

        ImageButton nameBtn = settingsDialog.findViewById(R.id.ratingSettingsRandomName);
        if (nameBtn != null) {
            if (isDarkMode)
                nameBtn.setImageResource(R.drawable.shuffle_dark);
            else
                nameBtn.setImageResource(R.drawable.shuffle);

            nameBtn.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                String newName = Constant.GenerateRandomName(lang);
                if (nameEdit != null)
                    nameEdit.setText(newName);
            });
        }

        ImageButton photoBtn = settingsDialog.findViewById(R.id.ratingSettingsRandomPhoto);
        if (photoBtn != null) {
            if (isDarkMode)
                photoBtn.setImageResource(R.drawable.shuffle_dark);
            else
                photoBtn.setImageResource(R.drawable.shuffle);

            photoBtn.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                // Only the dialog preview changes here; nothing is stored until Save succeeds.
                newPhoto = Constant.getRandomAvatar();
                UpdateAvatar(newPhoto, dialogAvatarPhoto);
            });
        }

        ImageView holeImg = settingsDialog.findViewById(R.id.ratingSettingsHoleImage);
        if (holeImg != null) {
            if (isDarkMode)
                holeImg.setImageResource(R.drawable.avatar_hole_settings_dark);
            else
                holeImg.setImageResource(R.drawable.avatar_hole_settings);
        }

        dialogAvatarPhoto = settingsDialog.findViewById(R.id.ratingSettingsPhotoImage);

        UpdateAvatar(newPhoto, dialogAvatarPhoto);

        settingsDialog.show();

        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * An empty or null photo shows the default avatar. A value containing "http" is loaded
     * remotely with a progress placeholder. Anything else is looked up as a drawable name, and an
     * unknown name (identifier 0) leaves the view as it was.
     */
    private void UpdateAvatar(String photo, ImageView photoView) {
        if (photoView != null) {
            if (photo == null || photo.equals("")) {
                photoView.setImageResource(R.drawable.avatar_default_my);
            } else {
                if (photo.contains("http")) {
                    ImageLoader imgLoader = new ImageLoader(getApplicationContext());
                    imgLoader.DisplayImage(photo, R.drawable.progress, photoView);
                } else {
                    int resId = getResources().getIdentifier(photo, "drawable", getPackageName());
                    if (resId != 0)
                        photoView.setImageResource(resId);
                }
            }
        }
    }

    public void ConnectVKClick() {
        Constant.playSound(this, "button_click");

        // Clearing the token forces a fresh VK login, whose result arrives in onActivityResult.
        VK.clearAccessToken(this);
        VK.login(this, Arrays.asList(sMyScope));
    }

    public void ConnectFbClick() {
        long t = SystemClock.elapsedRealtime();

        // Debounce: a second tap 1500 ms after an accepted one returns here. The stamp is taken
        // before the internet check, so a tap stopped by that check still starts the 2-second
        // window.
        if (t - changeAvatarFb < 2000)
            return;

        changeAvatarFb = SystemClock.elapsedRealtime();

        Constant.playSound(this, "button_click");

        if (!Constant.CheckOnInet(getApplicationContext(), this, true)) return;

        // Logging out first makes the next login run a fresh Facebook flow, whose result comes
        // back through callbackManager.
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
    }

    /**
     * Sends name, photo and language to the server. On success it stores them, patches the cached
     * ratings, redraws the header and list and closes the dialog. On refusal it shows the server's
     * message and leaves the dialog open for another try.
     */
    public void SaveRatingName(final String newName, final String newPhoto) {
        if (!Constant.CheckOnInet(getApplicationContext(), this, true)) return;

        Constant.createAndShowProgress(this);

        final Constant.Languages lang = Constant.GetLanguage(this);

        CodewordsSaveNameInfo codewordsSaveNameInfo = new CodewordsSaveNameInfo();
        codewordsSaveNameInfo.user_id = Constant.GetUserId(this);
        codewordsSaveNameInfo.password = Constant.GetPassword(this);
        codewordsSaveNameInfo.name = newName;
        codewordsSaveNameInfo.photo = newPhoto;
        codewordsSaveNameInfo.language = GetServerLangParam(lang);

        restService.getService().CodewordsSaveRatingName(codewordsSaveNameInfo, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult simpleResult, Response response) {
                Constant.closeProgress(RatingActivity.this);

                if (simpleResult.status) {
                    Constant.SaveUserName(RatingActivity.this, newName);
                    Constant.SaveAvatar(RatingActivity.this, newPhoto);

                    UpdateNameInRatings();
                    // Uses the field rather than the newPhoto parameter; both normally match
                    // because the Save button passes the field.
                    UpdateAvatar(RatingActivity.this.newPhoto, findViewById(R.id.rating_user_photo));
                    UpdateName(newName);
                    BuildRatings();

                    if (settingsDialog != null)
                        settingsDialog.dismiss();

                    String lngText = lang == Constant.Languages.English ? "Data saved successfully" : "Данные успешно сохранены";
                    Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();
                } else
                    Constant.ShowInfoMessage(RatingActivity.this, simpleResult.message);
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(RatingActivity.this);

                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(RatingActivity.this, "Ошибка соединения, попробуйте позднее");
                else
                    Constant.ShowInfoMessage(RatingActivity.this, "Connection error, please try again later");
            }
        });
    }

    /**
     * Every cached entry whose id equals the user id gets the stored avatar; the list is not
     * rebuilt here, so BuildRatings has to follow.
     */
    private void UpdateImageInRatings() {
        if (ratingResult == null || ratingResult.user_places_diamonds == null)
            return;

        int user_id = Constant.GetUserId(this);
        String photo = Constant.GetAvatar(this);

        for (int i = 0; i < ratingResult.user_places_diamonds.size(); i++) {
            if (ratingResult.user_places_diamonds.get(i).id == user_id) {
                ratingResult.user_places_diamonds.get(i).photo = photo;
            }
        }
    }

    private void PrepareStatusBar(boolean isDarkMode) {
        // Only on API 35 and later: the status-bar background view is given the height of the
        // cutout's safe top inset, or 0 when there is no cutout, and painted in the header colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View statusBackground = findViewById(R.id.status_bar_background);
            View root = findViewById(R.id.rating_head);

            if (root != null && statusBackground != null) {
                ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                    if (insets != null) {
                        DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
                        int safeInsetTop = displayCutout != null ? displayCutout.getSafeInsetTop() : 0;

                        if (statusBackground != null) {
                            if (isDarkMode)
                                statusBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.game_center_color_dark));
                            else
                                statusBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.game_center_color));

                            ViewGroup.LayoutParams layoutParams = statusBackground.getLayoutParams();

                            if (layoutParams != null) {
                                layoutParams.height = safeInsetTop;
                                statusBackground.setLayoutParams(layoutParams);
                            }
                        }
                    }

                    // The insets are returned untouched so child views still receive them.
                    return insets;
                });
            }
        }
    }

    /**
     * Copies both the stored name and avatar into matching cached entries, reading them after
     * SaveUserName and SaveAvatar have run.
     */
    private void UpdateNameInRatings() {
        if (ratingResult == null || ratingResult.user_places_diamonds == null)
            return;

        int user_id = Constant.GetUserId(this);
        String newName = Constant.GetUserName(getApplicationContext());
        String photo = Constant.GetAvatar(this);

        for (int i = 0; i < ratingResult.user_places_diamonds.size(); i++) {
            if (ratingResult.user_places_diamonds.get(i).id == user_id) {
                ratingResult.user_places_diamonds.get(i).name = newName;
                ratingResult.user_places_diamonds.get(i).photo = photo;
            }
        }
    }

    private void UpdateName(String newName) {
        AutoResizeTextView userName = findViewById(R.id.rating_user_name);

        if (userName != null)
            userName.setTextAutoSize(newName);
    }

    /**
     * The local VK id and avatar are cleared before the request, so the device shows no link even
     * if the server call then fails.
     */
    public void ServerSocialLogout(View view) {

        if (!Constant.CheckOnInet(getApplicationContext(), this, true)) return;

        Constant.SaveVkId(RatingActivity.this, 0);
        Constant.SaveAvatar(RatingActivity.this, "");

        Constant.createAndShowProgress(this);

        SimpleInfo simpleInfo = new SimpleInfo();
        simpleInfo.password = Constant.GetPassword(this);
        simpleInfo.user_id = Constant.GetUserId(this);

        restService.getService().CodewordSocialLogout(simpleInfo, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult simpleResult, Response response) {
                Constant.Languages lang = Constant.GetLanguage(RatingActivity.this);

                String lngText = lang == Constant.Languages.English ? "The social network has been unlinked from the account." : "Соцсеть отвязана от аккаунта";
                Toast.makeText(RatingActivity.this, lngText, Toast.LENGTH_SHORT).show();

                // The cached entries pick up the now empty avatar, so the list shows the default
                // picture for the player.
                UpdateImageInRatings();
                BuildRatings();

                newPhoto = "";
                UpdateAvatar(newPhoto, dialogAvatarPhoto);
                UpdateAvatar(newPhoto, findViewById(R.id.rating_user_photo));

                Constant.closeProgress(RatingActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(RatingActivity.this);
            }
        });
    }

    /**
     * Fills the static header: the player's stored avatar, name and crystal count, and a
     * placeholder for the place, which BuildRatings replaces once data arrives.
     */
    private void PrepareInterface(Constant.Languages lang) {
        boolean isDarkMode = Constant.IsDarkMode(this);

        UpdateAvatar(Constant.GetAvatar(this), findViewById(R.id.rating_user_photo));

        AutoResizeTextView text = findViewById(R.id.rating_header_text);
        if (text != null) {
            text.setTextSizeFull(15);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_center_color));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.game_header_color));

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Рейтинг игроков");
            else
                text.setTextAutoSize("Ratings");
        }

        LinearLayout centerPanel = findViewById(R.id.rating_center_panel);

        if (centerPanel != null) {
            centerPanel.setBackground(Constant.GetShapeForRatingBottomPanel(this));
        }

        text = findViewById(R.id.rating_user_name);
        if (text != null) {
            text.setTextSizeFull(16);
            text.setTextAutoSize(Constant.GetUserNameWithDefault(this, lang));
            text.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        text = findViewById(R.id.rating_your_place);
        if (text != null) {
            text.setTextSizeFull(16);

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Получаем ваш рейтинг");
            else
                text.setTextAutoSize("In the process of receiving your rating");

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_center_color));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.game_header_color));
        }

        text = findViewById(R.id.rating_user_diamonds);
        if (text != null) {
            text.setTextSizeFull(16);
            text.setTextAutoSize(Constant.GetDiamondCount(this, lang) + "");
            text.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        text = findViewById(R.id.rating_more_info);
        if (text != null) {
            text.setTextSizeFull(20);

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Рейтинг строится по кристаллам. Отображаются только те игроки, которые играли в течение последней недели.");
            else
                text.setTextAutoSize("The ranking is based on crystals. It displays users who have played in the last week.");

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_center_color));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.game_center_color));
        }

        ImageButton button = findViewById(R.id.rating_back_btn);
        if (button != null) {
            if (isDarkMode)
                button.setImageResource(R.drawable.states_back_btn);
            else
                button.setImageResource(R.drawable.states_back_btn_dark);
        }

        LinearLayout userPanel = findViewById(R.id.rating_user_panel);

        if (userPanel != null) {
            userPanel.setBackground(Constant.GetShapeForRatingTopPanel(this));
        }

        button = findViewById(R.id.rating_settings_btn);
        if (button != null) {
            if (isDarkMode)
                button.setImageResource(R.drawable.states_menu_btn);
            else
                button.setImageResource(R.drawable.states_menu_btn_dark);
        }
    }

    /**
     * Falls back to a numbered name when the server sends none, e.g. id 42 gives "Player_42", or
     * "Игрок_42" in Russian.
     */
    private String GetUserName(String name, int user_id, Constant.Languages lang) {
        if (name == null || name.isEmpty()) {
            if (lang == Constant.Languages.Russian)
                return "Игрок_" + user_id;
            else
                return "Player_" + user_id;
        } else {
            return name;
        }
    }

    public void BackClick(View view) {
        BackEvents();
    }

    /**
     * Runs once per process because of the densityTaked flag. Example: a 1160 px tall display
     * gives startDensity 2.0, dialogPadding 30, elementPadding 14, frame padding 8 and hint text
     * size 20.
     */
    private void TakeDensity() {
        if (!Constant.densityTaked) {
            Constant.densityTaked = true;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = metrics.heightPixels / 580.0f;
            Constant.dialogPadding = (int) (Constant.startDensity * 15);
            Constant.elementPadding = (int) (Constant.startDensity * 7);
            Constant.startPictureFramePadding = (int) (Constant.startDensity * 4);
            Constant.hintTextSize = (int) (Constant.startDensity * 10);
        }
    }

    // Rating

    private String GetServerLangParam(Constant.Languages lang) {
        // Any language other than Russian is sent as "english".
        if (lang == Constant.Languages.Russian)
            return "russian";

        return "english";
    }

    /**
     * Posts the player's id, password and local progress counters with the request. A reply with
     * status true is cached in ratingResult and drawn; a false status or a transport failure shows
     * the same connection message.
     */
    public void GetRatingInfo() {
        if (!Constant.CheckOnInet(getApplicationContext(), this, true)) return;

        Constant.createAndShowProgress(this);

        Constant.Languages lang = Constant.GetLanguage(this);

        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.version = 15;
        ratingInfo.user_id = Constant.GetUserId(this);
        ratingInfo.password = Constant.GetPassword(this);
        ratingInfo.total_level = Constant.GetLevel(this, lang);
        ratingInfo.diamond_count = Constant.GetDiamondCount(this, lang);
        ratingInfo.hint_count = Constant.GetLifelineOneCount(this, lang);
        ratingInfo.petrol_count = Constant.GetPetrolCount(this, lang);
        // The remainder keeps a wider count inside int range before the cast, e.g. 2147483650
        // becomes 3.
        ratingInfo.mission_count = (int) (Constant.GetCurrentMissionId(this, lang) % Integer.MAX_VALUE);
        ratingInfo.doubled_count = Constant.GetDoubledCount(this, lang);
        ratingInfo.tournament_top_count = Constant.GetTournamentTopCount(this, lang);
        ratingInfo.titan_count = Constant.GetTitanCount(this, lang);
        ratingInfo.advert_free = Constant.isDisabledAdvert(this);
        ratingInfo.language = GetServerLangParam(lang);
        ratingInfo.name = Constant.GetUserNameWithDefault(this, lang);
        ratingInfo.photo = Constant.GetAvatar(this);

        restService.getService().GetRatingsCodeword(ratingInfo, new Callback<RatingResult>() {
            @Override
            public void success(RatingResult ratingResult, Response response) {
                Constant.closeProgress(RatingActivity.this);

                if (ratingResult.status) {
                    // Stored on the activity so later name, avatar or logout changes can patch and
                    // redraw it without another request.
                    RatingActivity.this.ratingResult = ratingResult;

                    BuildRatings();
                } else {
                    if (lang == Constant.Languages.Russian)
                        Constant.ShowInfoMessage(RatingActivity.this, "Ошибка соединения, попробуйте позднее");
                    else
                        Constant.ShowInfoMessage(RatingActivity.this, "Connection error, please try again later");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(RatingActivity.this);

                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(RatingActivity.this, "Ошибка соединения, попробуйте позднее");
                else
                    Constant.ShowInfoMessage(RatingActivity.this, "Connection error, please try again later");
            }
        });
    }

    /**
     * Rebuilds from the cached result: it updates the "place X out of Y" line from the server's
     * counts, then redraws the crystal list.
     */
    private void BuildRatings() {
        if (this.ratingResult == null || this.ratingResult.user_places_diamonds == null)
            return;

        boolean isDarkMode = Constant.IsDarkMode(this);
        Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView text = findViewById(R.id.rating_your_place);
        if (text != null) {
            text.setTextSizeFull(16);

            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Ваше место: " + ratingResult.myPlaceDiamonds + " из " + ratingResult.totalPlacesDiamonds);
            else
                text.setTextAutoSize("Your place: " + ratingResult.myPlaceDiamonds + " out of " + ratingResult.totalPlacesDiamonds);

            if (isDarkMode)
                text.setTextColor(ContextCompat.getColor(this, R.color.game_center_color));
            else
                text.setTextColor(ContextCompat.getColor(this, R.color.game_header_color));
        }

        // Кристаллы
        BuildRatings(ratingResult.user_places_diamonds, ratingResult.myPlaceDiamonds, ratingResult.myRatingDiamonds);
    }

    /**
     * Clears the panel and adds one card per entry. The place shown is the list position plus one,
     * so the server's order decides the ranking.
     */
    private void BuildRatings(ArrayList<UserRatings> ratings, int myPlace, int myValue) {
        LinearLayout linear_panel_sv = findViewById(R.id.rating_scroll_panel);

        if (linear_panel_sv == null)
            return;

        LinearLayout linear = null;
        if (linear_panel_sv.getChildCount() > 0) {
            linear_panel_sv.removeAllViews();
        }

        Constant.Languages lang = Constant.GetLanguage(this);
        boolean isDarkMode = Constant.IsDarkMode(this);

        ScrollView scroll = findViewById(R.id.rating_scroll);
        // Each card is a ninth of the visible scroll height, e.g. 900 px gives 100 px cards with
        // 10 px top margins.
        int panelHeight = scroll.getHeight() / 9;

        String user_count;

        String photo;
        String user_name;
        int user_id;
        boolean youRating;
        int place = 0;

        for (int i = 0; i < ratings.size(); i++) {
            youRating = Constant.GetUserId(this) == ratings.get(i).id;
            user_id = ratings.get(i).id;

            user_count = ratings.get(i).level + "";
            photo = ratings.get(i).photo;
            user_name = ratings.get(i).name;
            place = i + 1;

            linear = getUserLinear(photo, user_count, user_name, panelHeight, panelHeight / 10, place, youRating, user_id, false, lang);
            linear_panel_sv.addView(linear);
        }

        FrameLayout frame = new FrameLayout(this);
        // A final empty frame of 95% of a card's height keeps the last card from ending flush
        // against the bottom.
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.round(panelHeight * 0.95));

        frame.setLayoutParams(frameParam);
        linear_panel_sv.addView(frame);
    }

    /**
     * Inflates one rating card. The player's own card gets the highlighted background, avatar hole
     * and default avatar.
     */
    private LinearLayout getUserLinear(String photo, String user_count, String user_name, int scrollHeight, int margin, int place, Boolean youRatings, int user_id, boolean showDiamond, Constant.Languages lang) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout card = (LinearLayout) inflater.inflate(R.layout.layout_rating_template, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);
        params.setMargins(10, margin, 10, 0);

        card.setLayoutParams(params);
        card.setBackground(Constant.GetShapeForRating(this, youRatings));
        AutoResizeTextView place_view = card.findViewById(R.id.rating_position_template);

        if (place_view != null) {
            place_view.setVisibility(View.VISIBLE);
            place_view.setSingleLine(true);
            place_view.isSingleLine = true;
            place_view.setTextSizeFull(13);

            place_view.setTextAutoSize(String.valueOf(place));
        }

        ImageButton holeImage = card.findViewById(R.id.avatar_rating_hole);
        if (holeImage != null) {
            if (youRatings) {
                holeImage.setImageResource(R.drawable.avatar_hole_my);
            } else {
                holeImage.setImageResource(R.drawable.avatar_hole);
            }
        }

        ImageButton imageView = card.findViewById(R.id.rating_template_avatar);

        if (imageView != null) {
            if (photo != null && !photo.equals("")) {
                // Remote URLs are loaded; other values must match a name in maleAvatars or
                // femaleAvatars to be shown.
                if (photo.contains("http")) {
                    ImageLoader imgLoader = new ImageLoader(getApplicationContext());
                    imgLoader.DisplayImage(photo, R.drawable.progress, imageView);
                } else {
                    boolean findedImage = false;

                    for (int i = 0; i < Constant.maleAvatars.length; i++) {
                        if (Constant.maleAvatars[i].equals(photo)) {
                            int resId = getResources().getIdentifier(Constant.maleAvatars[i], "drawable", getPackageName());
                            imageView.setImageResource(resId);
                            findedImage = true;
                            break;
                        }
                    }

                    if (!findedImage)
                        for (int i = 0; i < Constant.femaleAvatars.length; i++) {
                            if (Constant.femaleAvatars[i].equals(photo)) {
                                int resId = getResources().getIdentifier(Constant.femaleAvatars[i], "drawable", getPackageName());
                                imageView.setImageResource(resId);
                                findedImage = true;
                                break;
                            }
                        }

                    // A local name found in neither list falls back to the default avatar, the
                    // same as an empty photo.
                    if (!findedImage) {
                        if (youRatings) {
                            imageView.setImageResource(R.drawable.avatar_default_my);
                        } else {
                            imageView.setImageResource(R.drawable.avatar_default);
                        }
                    }
                }
            } else {
                if (youRatings) {
                    imageView.setImageResource(R.drawable.avatar_default_my);
                } else {
                    imageView.setImageResource(R.drawable.avatar_default);
                }
            }
        }

        AutoResizeTextView textView = card.findViewById(R.id.user_name_rating_template);

        if (textView != null) {
            textView.setLines(2);

            textView.setTextSizeFull(14);
            textView.setTextAutoSize(GetUserName(user_name, user_id, lang));
            textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        textView = card.findViewById(R.id.rating_count_template);

        if (textView != null) {
            textView.setTextSizeFull(13);

            textView.setTextAutoSize(user_count);
        }

        return card;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void LoadStartActivity(View view) {
        Constant.playSound(this, "button_click");
        LoadStartActivity();
    }

    private void AddBackClickCallback() {
        // Registered as enabled, so system back and gesture back always go to BackEvents instead
        // of simply closing the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackEvents();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void BackEvents() {
        Constant.playSound(this, "button_click");
        LoadStartActivity();
    }

    /**
     * Finishes this screen and starts StartActivity with the custom enter and exit animations;
     * every back path ends here.
     */
    public void LoadStartActivity() {
        finish();

        Intent intent = new Intent(this, StartActivity.class);

        startActivity(intent);

        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the header background and shared resources; any exception is swallowed so teardown
        // cannot crash the app.
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.rating_head));

            Constant.onDestroy(this);
        } catch (Exception ignored) {
        }
    }
}
