package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ads SDK, which is not served here: this build shows no adverts, so
 * hiding a banner has nothing to take down.
 */
public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;

    public static void hide(Activity activity, int adTypes) {
    }
}
