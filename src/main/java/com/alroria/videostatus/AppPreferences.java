/*
 * Wraps the app's private "videostatus" shared preferences so callers can read string settings by
 * key; the public key fields name entries read elsewhere, such as the ad threshold.
 */
package com.alroria.videostatus;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private String prefsName = "videostatus";
    private int prefsMode = Context.MODE_PRIVATE;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;
    public String adsThresholdKey = "ads_thresold";
    public String notificationKey = "notification";
    public AppPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefsName, prefsMode);
        editor = prefs.edit();
    }

    /**
     * Returns defaultValue when no entry exists for the key.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
