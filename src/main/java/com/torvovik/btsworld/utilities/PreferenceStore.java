package com.torvovik.btsworld.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvovik.btsworld.R;

/**
 * The app's stored settings and counters, kept in the SharedPreferences file "app_prefs".
 * Missing keys read as 0, false or "".
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "app_prefs";

    private final Context context;
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        load();
    }

    /**
     * Opens the preference file. The constructor already calls it.
     */
    public void load() {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The language name LanguageAdapter stored, English until one is picked.
     */
    public String getLanguage() {
        return preferences.getString("language", context.getString(R.string.english));
    }

    /**
     * The stored language's row in LanguageAdapter (0 English, 1 French), 0 until one is picked.
     */
    public int getLanguagePosition() {
        return getInt("language_pos");
    }
}
