package com.garbevan.codewords;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces one of the platform's default typefaces (such as "SERIF") with a font from the assets,
 * so every view that asks for that typeface, by field or by family name, gets the game's font.
 */
public class TypefaceUtil {

    /**
     * Any failure, such as a missing asset or an unknown field name, is only logged, and the
     * platform font stays in place.
     */
    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            try {
                defaultFontTypefaceField.set(null, customFontTypeface);
            } catch (IllegalAccessException e) {
                // Runtimes that keep static final fields final refuse this; the family map below still serves
            }
            // android:fontFamily="serif" and Typeface.create("serif", ...) look the family up by name
            Field systemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
            // The field name is lowercased for the map key, so "SERIF" becomes "serif";
            // Locale.ROOT keeps the result the same under every device locale.
            systemFontMapField.setAccessible(true);
            ((Map<String, Typeface>) systemFontMapField.get(null)).put(defaultFontNameToOverride.toLowerCase(Locale.ROOT), customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
