package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager (the SDK's dependencies don't resolve here): login
 * opens the stand-in screen {@link FacebookActivity} for a result, and the result comes back
 * through the activity's CallbackManager to the registered callback.
 */
public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
            if (userId == null) {
                callback.onError(new FacebookException("Facebook login returned no user"));
                return;
            }
            Profile.setCurrentProfile(new Profile(userId));
            callback.onSuccess(new LoginResult(new AccessToken(userId)));
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    /**
     * Permissions are ignored; the SDK would request them from the user.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }
}
