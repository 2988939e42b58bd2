/*
 * Saves and loads a HomeContent as Gson JSON under a caller-chosen key in the "USER_PREF"
 * preferences file. loadContent returns null when nothing is stored under the key, since Gson maps
 * a null string to null.
 */
package com.alroria.videostatus.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ContentStore {

    public static void saveContent(HomeContent content, Context context, String key) {

        SharedPreferences preferences = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String contentJson = gson.toJson(content);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, contentJson).apply();
        editor.commit();
    }

    public static HomeContent loadContent(Context context, String key) {

        SharedPreferences preferences = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String json = preferences.getString(key, null);
        Gson gson = new Gson();
        // A stored string that is not valid JSON for HomeContent makes fromJson throw.
        return gson.fromJson(json, HomeContent.class);
    }
}
