/*
 * Persists a favorites list as one Gson JSON array in the private "PRODUCT_APP" preferences under
 * "Product_Favorite". Each change reads the whole list, edits it in memory and writes the whole
 * list back.
 */
package com.alroria.videostatus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alroria.videostatus.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteStore {

    private static final String PREFS_NAME = "PRODUCT_APP";

    public void saveFavorites(Context context, ArrayList<VideoItem> favorite) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorite);
        editor.putString("Product_Favorite", jsonFavorites);

        // commit writes synchronously, so a loadFavorites call right after sees the new list.
        editor.commit();
    }


    /**
     * No duplicate check: adding the same item twice stores it twice. When nothing has been saved
     * yet, the list starts empty.
     */
    public void addFavorite(Context context, VideoItem videoItem) {
        ArrayList<VideoItem> favorites = loadFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<VideoItem>();
        favorites.add(videoItem);
        saveFavorites(context, favorites);
    }

    /**
     * Returns null only when nothing was ever saved; a saved empty list comes back as an empty
     * list, not null.
     */
    public ArrayList<VideoItem> loadFavorites(Context context) {
        SharedPreferences settings;
        List<VideoItem> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings.contains("Product_Favorite")) {
            String jsonFavorites = settings.getString("Product_Favorite", null);
            Gson gson = new Gson();
            VideoItem[] favoriteItems = gson.fromJson(jsonFavorites, VideoItem[].class);

            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that addFavorite can
            // append to.
            favorites = new ArrayList<VideoItem>(favorites);
        } else
            return null;

        return (ArrayList<VideoItem>) favorites;
    }
}
