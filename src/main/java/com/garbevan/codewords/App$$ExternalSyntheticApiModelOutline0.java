/*
 * Static helpers: one builds a NotificationChannel from an id, a name and an importance level; the
 * other does nothing.
 */
package com.garbevan.codewords;

import android.app.NotificationChannel;

public final /* synthetic */ class App$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m() {
    }
}
