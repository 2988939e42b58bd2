/*
 * Reads and writes integer settings under ConfigKey names in one private preferences file. init
 * must run before getInt or putInt, which use the shared static prefs, and later init calls keep
 * the first file.
 */
package com.alroria.videostatus.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("shared_file", Context.MODE_PRIVATE);
        }
    }

    public static int getInt(ConfigKey key) {
        return prefs.getInt(key.getKey(), key.getDefaultValue());
    }

    public static void putInt(ConfigKey key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.getKey(), value);
        editor.apply();
    }
}
