/*
 * Keeps one flag in a private preferences file: setRating only ever stores true, and isRating
 * gives false until setRating has run.
 */
package com.bratato.smartupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app remembers of its user across launches, in the app's preferences.
 */
public class PersistentUser {
    private static final String PREFS = "PersistentUser";
    private static final String KEY_RATING = "rating";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True once the user has rated the app in the rating dialog. */
    public static boolean isRating(Context context) {
        return prefs(context).getBoolean(KEY_RATING, false);
    }

    public static void setRating(Context context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so
        // isRating sees true right after.
        prefs(context).edit().putBoolean(KEY_RATING, true).apply();
    }
}
