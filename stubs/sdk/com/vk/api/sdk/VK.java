package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the VK SDK, which is not served here. Login opens the stand-in screen
 * {@link VKLoginActivity} for a result, as the real SDK opens its own; {@link #execute} answers
 * "users.get" from the request's parameters, with photo URLs under the system property
 * "stubs.photo.host" (the game-server stand-in serves them).
 */
public class VK {
    static final int AUTH_REQUEST_CODE = 282;
    private static VKAccessToken token;

    public static void initialize(Context context) {
        token = null;
    }

    public static void clearAccessToken(Context context) {
        token = null;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        activity.startActivityForResult(new Intent(activity, VKLoginActivity.class), AUTH_REQUEST_CODE);
    }

    /** Returns false when the result is not VK's login; otherwise reports it to the callback. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE)
            return false;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(VKLoginActivity.EXTRA_TOKEN) == null) {
            callback.onLoginFailed(new VKAuthException("VK login cancelled"));
            return true;
        }
        token = new VKAccessToken(data.getIntExtra(VKLoginActivity.EXTRA_USER_ID, 0));
        callback.onLogin(token);
        return true;
    }

    /** Answers on the main thread, as the real SDK does. */
    @SuppressWarnings("unchecked")
    public static void execute(VKRequest<?> request, VKApiCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only users.get is answered; the real SDK sends any method to the VK API.
            if (token == null || !"users.get".equals(request.method)) {
                callback.fail(new IllegalStateException("VK request " + request.method + " refused"));
                return;
            }
            try {
                JSONArray users = new JSONArray();
                for (String id : request.params.get("user_ids").split(",")) {
                    JSONObject user = new JSONObject().put("id", Integer.parseInt(id));
                    // Every photo_ field gets the same picture; VK returns one sized to each
                    // field.
                    for (String field : request.params.get("fields").split(","))
                        if (field.startsWith("photo_"))
                            user.put(field, Uri.parse(System.getProperty("stubs.photo.host", "http://127.0.0.1"))
                                    .buildUpon().appendPath("photo").appendPath("vk" + id + ".png").build().toString());
                    users.put(user);
                }
                callback.success(new JSONObject().put("response", users));
            } catch (JSONException e) {
                callback.fail(e);
            }
        });
    }
}
