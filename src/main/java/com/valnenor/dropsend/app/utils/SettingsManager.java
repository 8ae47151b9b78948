/*
 * Holds one process-wide instance bound to the application context, so keeping it never holds on
 * to an activity. Each setter writes a single key with apply(), which updates the in-memory values
 * at once and saves to disk in the background, so a getter called right after a setter already
 * sees the new value.
 */
package com.valnenor.dropsend.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Send settings (password, download limit position, days until expiry) kept in the default
 * SharedPreferences. Defaults match what SendFragment resets them to: "", 0 and 14.
 */
public class SettingsManager {
    private static final String KEY_PASSWORD = "send_password";
    private static final String KEY_NUMBER_OF_DOWNLOADS = "send_number_of_downloads";
    private static final String KEY_NUMBER_OF_DAYS = "send_number_of_days";

    private static SettingsManager instance;

    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * synchronized so two threads calling it for the first time create only one instance; later
     * calls ignore their context argument.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    /**
     * Never null; a null password is stored as no password.
     */
    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    public int getNumberOfDownloads() {
        // 0 is the download-limit spinner's position for unlimited, so no limit is the default.
        return preferences.getInt(KEY_NUMBER_OF_DOWNLOADS, 0);
    }

    public void setNumberOfDownloads(int numberOfDownloads) {
        preferences.edit().putInt(KEY_NUMBER_OF_DOWNLOADS, numberOfDownloads).apply();
    }

    public int getNumberOfDays() {
        // 14 days is used until a value has been saved.
        return preferences.getInt(KEY_NUMBER_OF_DAYS, 14);
    }

    public void setNumberOfDays(int numberOfDays) {
        preferences.edit().putInt(KEY_NUMBER_OF_DAYS, numberOfDays).apply();
    }
}
