package com.facebook;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's profile (the SDK's dependencies don't resolve here): the picture
 * URI lies under the system property "stubs.photo.host" (the game-server stand-in serves it).
 */
public class Profile {
    private static Profile current;
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(System.getProperty("stubs.photo.host", "http://127.0.0.1")).buildUpon()
                .appendPath("photo").appendPath("fb" + id + ".png")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
