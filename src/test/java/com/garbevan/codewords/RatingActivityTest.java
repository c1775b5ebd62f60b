/*
 * Exercises RatingActivity, the main menu and the app's Retrofit client (AppsService from
 * RestService) against a GameServer started fresh for each test. Its URL becomes
 * Constant.ServerLink. setUp registers the player through StartActivity, so each test starts with
 * a saved user id and password. Server answers arrive on other threads and are posted to the main
 * looper, so every check on them goes through TestHost.waitFor, which idles the looper until a
 * condition holds. The tests cover the rating list and avatars, and saving, cancelling and refused
 * names in the settings dialog. They also cover VK and Facebook linking through those SDKs' login
 * activities, back navigation, and the messages for a wrong password, a stopped server and no
 * network.
 */
package com.garbevan.codewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.garbevan.codewords.dbClasses.RatingInfo;
import com.garbevan.codewords.dbClasses.RatingResult;
import com.garbevan.codewords.dbClasses.RegisterInfoScanword;
import com.garbevan.codewords.dbClasses.RegisterResultScanword;
import com.garbevan.codewords.dbClasses.SimpleResult;
import com.garbevan.codewords.dbClasses.WriteToUsInfo;
import com.vk.api.sdk.VKLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server each test, so the player registered in setUp is always the server's first user,
     * id 1.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Started before register, because registering sends its request to the URL startServer
        // has just saved.
        server = TestHost.startServer();
        TestHost.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * ratingResult becomes non-null once the rating request has been answered, so the list is
     * built by the time this returns.
     */
    private RatingActivity openRatings() throws InterruptedException {
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        TestHost.waitFor(() -> activity.ratingResult != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The id of the resource the drawable came from; tests compare it with R.drawable ids, so a
     * downloaded picture counts as anything but R.drawable.progress.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Another player posts its figures through the app's own client. */
    private void otherPlayer(int diamonds, String photo) throws InterruptedException {
        // Registers a separate account with language 1, then sends its name, photo and diamonds
        // through GetRatingsCodeword; the rating answer is discarded.
        AppsService service = new RestService().getService();
        RegisterInfoScanword register = new RegisterInfoScanword();
        register.language = 1;
        RegisterResultScanword account = TestHost.call(cb -> service.CodewordRegister(register, cb));
        RatingInfo info = new RatingInfo();
        info.user_id = account.user_id;
        info.password = account.password;
        info.language = "english";
        // The name carries the diamond count, e.g. 50 gives "Other50", so rows can be matched to
        // players.
        info.name = "Other" + diamonds;
        info.photo = photo;
        info.diamond_count = diamonds;
        TestHost.<RatingResult>call(cb -> service.GetRatingsCodeword(info, cb));
    }

    @Test
    public void menuRegistersPlayerAndOpensScreens() throws Exception {
        // Registration in setUp has saved id 1 and a non-empty password.
        assertEquals(1, (int) Constant.GetUserId(app));
        assertFalse(Constant.GetPassword(app).isEmpty());

        ActivityController<StartActivity> menu = Robolectric.buildActivity(StartActivity.class).setup();
        int[] buttons = {R.id.start_play_btn, R.id.start_tournament_btn, R.id.start_rating_btn};
        Class<?>[] screens = {GameActivity.class, TournamentActivity.class, RatingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own button started.
            menu.get().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // Reopening the menu doesn't register a second account.
        assertEquals(1, (int) Constant.GetUserId(app));
    }

    @Test
    public void ratingsShowPlaceListAndAvatars() throws Exception {
        otherPlayer(50, "avatar_f2");
        otherPlayer(20, server.url() + "/photo/other.png");
        // Diamonds 50, 30 (the player) and 20 rank Other50, Player_1, Other20, so the player is
        // 2nd of 3.
        Constant.AddDiamondsCount(app, 30, Constant.Languages.English);
        RatingActivity activity = openRatings();

        assertEquals("Your place: 2 out of 3", text(activity, R.id.rating_your_place));
        LinearLayout list = activity.findViewById(R.id.rating_scroll_panel);
        assertEquals(4, list.getChildCount());
        assertEquals("Other50", text((ViewGroup) list.getChildAt(0), R.id.user_name_rating_template));
        // A photo given as a drawable name is shown from the app's own resources.
        assertEquals(R.drawable.avatar_f2, resourceOf(list.getChildAt(0).findViewById(R.id.rating_template_avatar)));
        // With no name saved, the own row shows the default "Player_1", its own diamonds, the "my"
        // hole frame and the default avatar.
        assertEquals("Player_1", text((ViewGroup) list.getChildAt(1), R.id.user_name_rating_template));
        assertEquals("30", text((ViewGroup) list.getChildAt(1), R.id.rating_count_template));
        assertEquals(R.drawable.avatar_hole_my, resourceOf(list.getChildAt(1).findViewById(R.id.avatar_rating_hole)));
        assertEquals(R.drawable.avatar_default_my, resourceOf(list.getChildAt(1).findViewById(R.id.rating_template_avatar)));
        // Other20's photo is a URL on the server, so the row starts with the progress drawable
        // until the download replaces it.
        ImageView downloaded = list.getChildAt(2).findViewById(R.id.rating_template_avatar);
        TestHost.waitFor(() -> resourceOf(downloaded) != R.drawable.progress);
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsDialogSavesNameAndAvatar() throws Exception {
        RatingActivity activity = openRatings();
        // The view argument isn't needed to open the dialog, so null is passed.
        activity.ShowSettingsDialog(null);
        EditText name = activity.settingsDialog.findViewById(R.id.ratingSettingsNameEdit);
        assertEquals("Player_1", name.getText().toString());
        // Random name must change the text field, and random photo picks a drawable avatar; the
        // typed "Solver" then replaces the random name.
        activity.settingsDialog.findViewById(R.id.ratingSettingsRandomName).performClick();
        assertNotEquals("Player_1", name.getText().toString());
        activity.settingsDialog.findViewById(R.id.ratingSettingsRandomPhoto).performClick();
        name.setText("Solver");
        activity.settingsDialog.findViewById(R.id.ratingSettingsSaveBtn).performClick();

        // The save goes to the server, so the toast confirming it is awaited before checking local
        // state.
        TestHost.waitFor(() -> "Data saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.settingsDialog.isShowing());
        assertEquals("Solver", Constant.GetUserName(app));
        assertEquals("Solver", text(activity, R.id.rating_user_name));
        // The saved avatar is a drawable name starting with "avatar_", which getIdentifier turns
        // back into the id the row must show.
        String avatar = Constant.GetAvatar(app);
        assertTrue(avatar.startsWith("avatar_"));
        LinearLayout list = activity.findViewById(R.id.rating_scroll_panel);
        // The player is the only one on this server, so the first row is the player's.
        assertEquals("Solver", text((ViewGroup) list.getChildAt(0), R.id.user_name_rating_template));
        assertEquals(app.getResources().getIdentifier(avatar, "drawable", app.getPackageName()),
                resourceOf(list.getChildAt(0).findViewById(R.id.rating_template_avatar)));
    }

    @Test
    public void settingsDialogUnchangedOrCancelledJustCloses() throws Exception {
        RatingActivity activity = openRatings();
        activity.ShowSettingsDialog(null);
        // Saving with nothing changed only closes the dialog: the name stays unsaved, so
        // GetUserName is still "".
        activity.settingsDialog.findViewById(R.id.ratingSettingsSaveBtn).performClick();
        assertFalse(activity.settingsDialog.isShowing());
        assertEquals("", Constant.GetUserName(app));

        activity.ShowSettingsDialog(null);
        ((EditText) activity.settingsDialog.findViewById(R.id.ratingSettingsNameEdit)).setText("Changed");
        // Cancel throws away the typed "Changed", and nothing is saved.
        activity.settingsDialog.findViewById(R.id.ratingSettingsCancel).performClick();
        assertFalse(activity.settingsDialog.isShowing());
        assertEquals("", Constant.GetUserName(app));
    }

    @Test
    public void emptyNameIsRefusedWithServerMessage() throws Exception {
        RatingActivity activity = openRatings();
        // The name is a single space, which the server refuses. The refusal arrives as an alert;
        // the dialog stays open and nothing is saved.
        activity.ShowSettingsDialog(null);
        ((EditText) activity.settingsDialog.findViewById(R.id.ratingSettingsNameEdit)).setText(" ");
        activity.settingsDialog.findViewById(R.id.ratingSettingsSaveBtn).performClick();
        TestHost.waitFor(() -> TestHost.latestMessage().equals("The name can't be empty"));
        assertTrue(activity.settingsDialog.isShowing());
        assertEquals("", Constant.GetUserName(app));
    }

    /** Taps "Connect FB"; the tap counts once two seconds of uptime have passed since the last one. */
    private static void connectFacebook(RatingActivity activity) {
        // Idling for two seconds moves the looper clock on and also runs anything posted during
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.settingsDialog.findViewById(R.id.ratingSettingsConnectFbBtn).performClick();
    }

    /** Runs the stand-in's login screen as the real one runs, and hands its result back. */
    private void login(RatingActivity activity, Class<? extends Activity> screen) {
        // Pops the intent started for a result and checks it opens the expected login screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The login screen is built from that intent, its content's first view is clicked to
        // finish the login, and its result code and intent are delivered back to the rating
        // screen.
        Activity login = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private void assertAvatarLinked(RatingActivity activity, String prefix) throws InterruptedException {
        String avatar = Constant.GetAvatar(app);
        // Passing avatar as the message puts the stored value into the failure report.
        assertTrue(avatar, avatar.startsWith(server.url() + "/photo/" + prefix));
        // The header photo starts as the progress drawable, and the wait lasts until the linked
        // picture has replaced it.
        TestHost.waitFor(() -> resourceOf(activity.findViewById(R.id.rating_user_photo)) != R.drawable.progress);
    }

    @Test
    @Config(qualifiers = "+ru")
    public void vkLoginLinksAvatarAndUnlinkClearsIt() throws Exception {
        // The +ru qualifier gives this test Russian strings, so the toasts are checked in Russian.
        RatingActivity activity = openRatings();
        activity.ShowSettingsDialog(null);
        // The VK button needs no two-second wait before the click, unlike the Facebook one.
        activity.settingsDialog.findViewById(R.id.ratingSettingsConnectVKBtn).performClick();
        login(activity, VKLoginActivity.class);
        TestHost.waitFor(() -> "Аватар успешно обновлен".equals(ShadowToast.getTextOfLatestToast()));
        assertAvatarLinked(activity, "vk");

        // Unlinking empties the stored avatar and puts the default drawable back in the player's
        // row.
        activity.settingsDialog.findViewById(R.id.ratingSettingsUnlink).performClick();
        TestHost.waitFor(() -> "Соцсеть отвязана от аккаунта".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Constant.GetAvatar(app));
        LinearLayout list = activity.findViewById(R.id.rating_scroll_panel);
        assertEquals(R.drawable.avatar_default_my, resourceOf(list.getChildAt(0).findViewById(R.id.rating_template_avatar)));
    }

    @Test
    public void facebookLoginLinksAvatar() throws Exception {
        RatingActivity activity = openRatings();
        activity.ShowSettingsDialog(null);
        connectFacebook(activity);
        login(activity, FacebookActivity.class);
        TestHost.waitFor(() -> "Avatar successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertAvatarLinked(activity, "fb");
    }

    @Test
    public void refusedSocialLinkResetsAvatar() throws Exception {
        RatingActivity activity = openRatings();
        // With a saved password the server rejects, linking fails; the connection error is shown
        // and the avatar is reset to "".
        Constant.SavePassword(app, "wrong");
        activity.ShowSettingsDialog(null);
        connectFacebook(activity);
        login(activity, FacebookActivity.class);
        TestHost.waitFor(() -> "Connection error, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Constant.GetAvatar(app));
    }

    @Test
    public void backButtonAndSystemBackOpenMenu() throws Exception {
        RatingActivity activity = openRatings();
        // The back button both finishes the screen and starts the menu; the system back does the
        // same.
        activity.findViewById(R.id.rating_back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RatingActivity second = openRatings();
        second.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveInfoAndWriteToUsAreAnswered() throws Exception {
        // Calls the client directly, with no screen open. SaveRatingCodeword answers status true
        // for the right password and false for a wrong one.
        AppsService service = new RestService().getService();
        RatingInfo info = new RatingInfo();
        info.user_id = Constant.GetUserId(app);
        info.password = Constant.GetPassword(app);
        info.language = "english";
        info.diamond_count = 7;
        assertTrue(TestHost.<SimpleResult>call(cb -> service.SaveRatingCodeword(info, cb)).status);
        info.password = "wrong";
        assertFalse(TestHost.<SimpleResult>call(cb -> service.SaveRatingCodeword(info, cb)).status);

        WriteToUsInfo letter = new WriteToUsInfo();
        letter.user_id = Constant.GetUserId(app);
        letter.message = "Great game";
        assertTrue(TestHost.<SimpleResult>call(cb -> service.WriteToUs(letter, cb)).status);
        // server.letters keeps what WriteToUs received, in order, so the first one is this letter.
        assertEquals("Great game", server.letters().get(0).message);
    }

    @Test
    public void refusedUnreachableAndOfflineShowMessages() throws Exception {
        // A wrong saved password gets the rating request refused, and a connection error alert is
        // shown.
        Constant.SavePassword(app, "wrong");
        Robolectric.buildActivity(RatingActivity.class).setup();
        TestHost.waitFor(() -> TestHost.latestMessage().equals("Connection error, please try again later"));

        server.stop();
        // Both failures show the same text, so the earlier dialog is kept to make the wait require
        // a new one.
        Dialog refused = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(RatingActivity.class).setup();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != refused && TestHost.latestMessage().equals("Connection error, please try again later"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows "No internet connection" and keeps the
        // placeholder place text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RatingActivity offline = Robolectric.buildActivity(RatingActivity.class).setup().get();
        TestHost.waitFor(() -> TestHost.latestMessage().equals("No internet connection"));
        assertEquals("In the process of receiving your rating", text(offline, R.id.rating_your_place));
    }
}
