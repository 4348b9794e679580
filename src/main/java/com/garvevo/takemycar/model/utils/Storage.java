/*
 * Saves, reads and deletes the user and pass pair in the private "takemycar" preferences file, so
 * a sign in can outlast the process.
 */
package com.garvevo.takemycar.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevo.takemycar.model.objects.Credentials;

/**
 * Keeps the last signed-in credentials in the app's SharedPreferences.
 */
public class Storage {
    private static final String PREFERENCES = "takemycar";
    private static final String USER_KEY = "user";
    private static final String PASS_KEY = "pass";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no credentials were saved.
     */
    public static Credentials getCredentials(Context context) {
        SharedPreferences preferences = preferences(context);
        // A single leftover key counts as nothing saved.
        if (!preferences.contains(USER_KEY) || !preferences.contains(PASS_KEY))
            return null;
        Credentials credentials = new Credentials();
        credentials.setUser(preferences.getString(USER_KEY, ""));
        credentials.setPass(preferences.getString(PASS_KEY, ""));
        return credentials;
    }

    public static void removeCredentials(Context context) {
        // Both keys are removed in one edit, so the pair cannot be left half removed; apply writes
        // to disk in the background.
        preferences(context).edit().remove(USER_KEY).remove(PASS_KEY).apply();
    }

    public static void saveCredentials(Context context, Credentials credentials) {
        // A null user or pass removes that key, as SharedPreferences treats a null putString as
        // remove, so getCredentials would then return null.
        preferences(context).edit()
                .putString(USER_KEY, credentials.getUser())
                .putString(PASS_KEY, credentials.getPass())
                .apply();
    }
}
