/*
 * Stores three local lists of videos, downloads, favourites and watched history, in one SQLite
 * database whose three tables share one shape. Each list has a save method that updates the row
 * with the same video_id or else inserts one, a delete by video_id, and a get method that reads
 * the table newest first into VideoItem objects. The get methods also insert blank VideoItem
 * entries at positions set by the ad threshold preference, so they return a display list rather
 * than only stored rows. One static database handle, opened by the first instance, is shared by
 * every instance.
 */
package com.alroria.videostatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alroria.videostatus.model.VideoItem;

import java.util.ArrayList;

public class VideoDatabase extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing installs; a fresh install runs only onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "videos";

    private static final String TABLE_DOWNLOAD = "download_video";
    private static final String TABLE_FAVOURITE = "fav_video";
    private static final String TABLE_WATCHED = "watched_video";

    /**
     * Static: the first instance opens the database and every later instance, whatever its
     * Context, reuses this handle. All reads and writes in this class go through it, not through
     * the db parameter of the callbacks.
     */
    private static  SQLiteDatabase db;
    /**
     * Supplies the ad threshold that the get methods read.
     */
    private AppPreferences appPrefs;


    public VideoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the first construction opens the database; that open is what triggers onCreate or
        // onUpgrade when needed.
        if (db == null) {

            db = this.getReadableDatabase();
        }
        appPrefs = new AppPreferences(context);
    }

    /**
     * The three tables have identical columns: id is the local auto-increment key that sets list
     * order, and video_id is the video's own ID used for lookup, update and delete. IF NOT EXISTS
     * leaves existing tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT , video_duration TEXT ,video_view TEXT ,video_cat_name TEXT ,video_likes TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT , video_duration TEXT ,video_view TEXT ,video_cat_name TEXT ,video_likes TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WATCHED + " (id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT , video_duration TEXT ,video_view TEXT ,video_cat_name TEXT ,video_likes TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds video_cat_name and video_likes to every table, whatever oldVersion is; rows already
        // stored get NULL in both.
        if (newVersion > oldVersion) {

            db.execSQL("ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN video_cat_name TEXT");
            db.execSQL("ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN video_likes TEXT");
            db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN video_cat_name TEXT");
            db.execSQL("ALTER TABLE " + TABLE_FAVOURITE + " ADD COLUMN video_likes TEXT");
            db.execSQL("ALTER TABLE " + TABLE_WATCHED + " ADD COLUMN video_cat_name TEXT");
            db.execSQL("ALTER TABLE " + TABLE_WATCHED + " ADD COLUMN video_likes TEXT");
        }

    }


    /* Download Video Functions Start */
    public void saveDownload(VideoItem videoItem) {

        // Only these five columns are written; thumb_image, video_path and video_duration keep
        // their stored values, or NULL for a new row.
        ContentValues contentValues = new ContentValues();

        contentValues.put("video_id", videoItem.getId());
        contentValues.put("video_title", videoItem.getTitle());
        contentValues.put("video_view", videoItem.getView());
        contentValues.put("video_cat_name", videoItem.getCategory());
        contentValues.put("video_likes", videoItem.getStatus());

        // Chooses between update and insert by whether any row already has this video_id, so
        // saving the same video again rewrites its row instead of adding another.
        boolean update = false;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DOWNLOAD + " WHERE video_id=?", new String[]{String.valueOf(videoItem.getId())});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                update = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An update keeps the row's id, so a re-saved video keeps its place in the id DESC order
        // instead of moving to the top.
        if (update) {
            db.updateWithOnConflict(TABLE_DOWNLOAD, contentValues, "video_id = ?", new String[]{videoItem.getId()}, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.insertWithOnConflict(TABLE_DOWNLOAD, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }

    }

    public void deleteDownload(String id) {
        // Removes every row with that video_id; an unknown id removes nothing.
        db.delete(TABLE_DOWNLOAD, "video_id = ?", new String[]{id});
    }

    /**
     * Returns rows newest first, by highest id, each as a VideoItem carrying id, title, category,
     * likes in status, and views, with blank VideoItems placed at the ad slot positions.
     */
    public ArrayList<VideoItem> getDownloads() {
        ArrayList<VideoItem> downloads = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " ORDER BY id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // video_id is stored as INTEGER but read back as a string for setId.
                String videoId = c.getString(c.getColumnIndex("video_id"));
                String videoName = c.getString(c.getColumnIndex("video_title"));
                String videoCat = c.getString(c.getColumnIndex("video_cat_name"));
                String likes = c.getString(c.getColumnIndex("video_likes"));
                String views = c.getString(c.getColumnIndex("video_view"));

                // A row with an empty category is skipped and takes no list position, so it does
                // not shift the ad slots. A row saved before the upgrade added video_cat_name has
                // a NULL category and is listed, and its NULL video_likes reads as no likes, so
                // the player can show its count.
                if (!"".equals(videoCat)) {
                    VideoItem model = new VideoItem();
                    model.setId(videoId);
                    model.setTitle(videoName);
                    model.setCategory(videoCat);
                    model.setStatus(likes == null ? "0" : likes);
                    model.setView(views);
                    downloads.add(model);
                    // an empty item is inserted as an ad slot every adThresholdValue positions
                    if (!appPrefs.getString(appPrefs.adsThresholdKey, "").equals("")) {
                        // A value that is not a whole number makes parseInt throw
                        // NumberFormatException out of this method. The setting is read again for
                        // each listed row.
                        int adThresholdValue = Integer.parseInt(appPrefs.getString(appPrefs.adsThresholdKey, ""));
                        // Zero is excluded so the modulo below never divides by zero; a threshold
                        // of 0 also turns ad slots off.
                        if (adThresholdValue != 0) {
                            // size()+1 is the 1-based position of the next entry, so a blank goes
                            // there whenever that position is a multiple of the threshold. With
                            // threshold 5: after the fourth video the size is 4, 4+1=5, so a blank
                            // takes position 5; after four more videos the size is 9, 9+1=10, so a
                            // blank takes position 10. With threshold 1 a blank follows every
                            // video. Java's % keeps the dividend's sign and 5 % -5 is 0, so -5
                            // behaves like 5.
                            int sizeToSet = downloads.size() + 1;
                            if (sizeToSet % adThresholdValue == 0) {

                                downloads.add(new VideoItem());
                            }
                        }
                    }


                }
            } while (c.moveToNext());
        }
        c.close();
        return downloads;

    }
    /* Download Video Functions End */

    /* Favourite Functions Start */
    public void saveFavorite(VideoItem videoItem) {

        // Same upsert as saveDownload, on the favourites table: the same five columns, an update
        // by video_id if a row exists, otherwise an insert.
        ContentValues contentValues = new ContentValues();

        contentValues.put("video_id", videoItem.getId());
        contentValues.put("video_title", videoItem.getTitle());
        contentValues.put("video_view", videoItem.getView());
        contentValues.put("video_cat_name", videoItem.getCategory());
        contentValues.put("video_likes", videoItem.getStatus());

        boolean update = false;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAVOURITE + " WHERE video_id=?", new String[]{String.valueOf(videoItem.getId())});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                update = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (update) {
            db.updateWithOnConflict(TABLE_FAVOURITE, contentValues, "video_id = ?", new String[]{videoItem.getId()}, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.insertWithOnConflict(TABLE_FAVOURITE, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }


    }

    /**
     * Unfavourites by removing every row with this video_id.
     */
    public void deleteFavorite(String id) {
        db.delete(TABLE_FAVOURITE, "video_id = ?", new String[]{id});
    }

    /**
     * This follows the same rules as getDownloads: newest first, empty categories skipped (NULL
     * ones listed), and a blank item at each threshold position.
     */
    public ArrayList<VideoItem> getFavorites() {
        ArrayList<VideoItem> favorites = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " ORDER BY id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                String videoId = c.getString(c.getColumnIndex("video_id"));
                String videoName = c.getString(c.getColumnIndex("video_title"));
                String videoCat = c.getString(c.getColumnIndex("video_cat_name"));
                String likes = c.getString(c.getColumnIndex("video_likes"));
                String views = c.getString(c.getColumnIndex("video_view"));
                if (!"".equals(videoCat)) {

                    VideoItem model = new VideoItem();
                    model.setId(videoId);
                    model.setTitle(videoName);
                    model.setCategory(videoCat);
                    model.setStatus(likes == null ? "0" : likes);
                    model.setView(views);
                    favorites.add(model);
                    // an empty item is inserted as an ad slot every adThresholdValue positions
                    if (!appPrefs.getString(appPrefs.adsThresholdKey, "").equals("")) {
                        // Because the setting is parsed for each row, a changed threshold applies
                        // on the next call. With threshold 3: after two videos the size is 2,
                        // 2+1=3, so a blank takes position 3; three more entries later a blank
                        // takes position 6.
                        int adThresholdValue = Integer.parseInt(appPrefs.getString(appPrefs.adsThresholdKey, ""));
                        if(adThresholdValue != 0) {
                            int sizetoset = favorites.size() + 1;
                            if (sizetoset % adThresholdValue == 0) {

                                favorites.add(new VideoItem());
                            }
                        }
                    }

                }
            } while (c.moveToNext());
        }
        c.close();
        return favorites;
    }
    /* Favourite Functions End */

    /* Watched Functions Start */
    public void saveWatched(VideoItem videoItem) {


        // Records a watched video with the same upsert as saveDownload; watching it again rewrites
        // its row but keeps its id, so it does not move to the top of getWatched.
        ContentValues contentValues = new ContentValues();

        contentValues.put("video_id", videoItem.getId());
        contentValues.put("video_title", videoItem.getTitle());
        contentValues.put("video_view", videoItem.getView());
        contentValues.put("video_cat_name", videoItem.getCategory());
        contentValues.put("video_likes", videoItem.getStatus());

        boolean update = false;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_WATCHED + " WHERE video_id=?", new String[]{String.valueOf(videoItem.getId())});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                update = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (update) {
            db.updateWithOnConflict(TABLE_WATCHED, contentValues, "video_id = ?", new String[]{videoItem.getId()}, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.insertWithOnConflict(TABLE_WATCHED, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }


    }

    /**
     * Removes the video from history by deleting every row with this video_id.
     */
    public void deleteWatched(String id) {
        db.delete(TABLE_WATCHED, "video_id = ?", new String[]{id});
    }

    /**
     * Builds the history list the same way getDownloads does: newest insert first, empty
     * categories skipped, and blank ad slots at threshold positions.
     */
    public ArrayList<VideoItem> getWatched() {
        ArrayList<VideoItem> watched = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_WATCHED + " ORDER BY id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                String videoId = c.getString(c.getColumnIndex("video_id"));
                String videoName = c.getString(c.getColumnIndex("video_title"));
                String videoCat = c.getString(c.getColumnIndex("video_cat_name"));
                String likes = c.getString(c.getColumnIndex("video_likes"));
                String views = c.getString(c.getColumnIndex("video_view"));

                // Only the empty string is filtered; a NULL category passes because
                // "".equals(null) is false.
                if (!"".equals(videoCat)) {

                    VideoItem model = new VideoItem();
                    model.setId(videoId);
                    model.setTitle(videoName);
                    model.setCategory(videoCat);
                    model.setStatus(likes == null ? "0" : likes);
                    model.setView(views);
                    watched.add(model);
                    // an empty item is inserted as an ad slot every adThresholdValue positions
                    if (!appPrefs.getString(appPrefs.adsThresholdKey, "").equals("")) {
                        int adThresholdValue = Integer.parseInt(appPrefs.getString(appPrefs.adsThresholdKey, ""));
                        if(adThresholdValue != 0) {
                            // With threshold 4 and six history rows: a blank follows the third
                            // video (3+1=4) and the sixth (7+1=8), giving eight entries.
                            int sizetoset = watched.size() + 1;
                            if (sizetoset % adThresholdValue == 0) {

                                watched.add(new VideoItem());
                            }
                        }
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return watched;
    }


}
