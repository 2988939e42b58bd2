/*
 * Handles a DownloadManager broadcast. If the id matches the one saved in the "DownloadIDS"
 * preferences and the download succeeded, each favorite whose "<id>.mp4" file exists in the "Video
 * Status" folder is saved to VideoDatabase and removed from BeaconStore. After that, the
 * hostContext passed to the constructor is told about the download, but only when it is one of
 * three activity types. The no-argument constructor leaves hostContext null, so that receiver
 * announces nothing.
 */
package com.alroria.videostatus;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver {
    private VideoDatabase savedVideoStore;
    private BeaconStore downloadRecords;
    /**
     * Null when the no-argument constructor is used.
     */
    Context hostContext;

    public NetworkReceiver(Context hostContext) {
        this.hostContext = hostContext;
    }

    public NetworkReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        SharedPreferences prefs = context.getSharedPreferences("DownloadIDS", Context.MODE_PRIVATE);
        // Reads 0 when no id has been saved.
        long savedDownloadIds = prefs.getLong("savedDownloadIds", 0);

        savedVideoStore = new VideoDatabase(context);
        downloadRecords = new BeaconStore(context);
        // Opened on every broadcast and closed after the file scan, before the activity is
        // notified.
        downloadRecords.open();
        Bundle extras = intent.getExtras();

        // getLong returns 0 when the extra is absent.
        Long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        boolean downloaded = false;


        // The && means DownloadManager is queried only when the ids match.
        if (savedDownloadIds == downloadId && isDownloadSuccessful(context, downloadId)) {
            downloaded = true;

            ArrayList<VideoItem> videos = new FavoriteStore().loadFavorites(context);

            try {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + "/Video Status");

                // Save every listed video whose file is now in the download folder.
                for (int j = 0; j < videos.size(); j++) {

                    // listFiles() returns null when the folder is missing or unreadable, and then
                    // nothing is saved.
                    if (dir.listFiles() != null) {

                        File[] files = dir.listFiles();
                        for (File file : files) {
                            if (file.isFile()) {

                                String[] children = dir.list();
                                for (String child : children) {

                                    // Only an exact "<video id>.mp4" file name counts as a match.
                                    if (child.equals(videos.get(j).getId() + ".mp4")) {
                                        File file1 = new File(dir + "/" + child);


                                        if (file1.exists()) {
                                            savedVideoStore.saveDownload(videos.get(j));
                                            downloadRecords.deleteBeacon(videos.get(j).getId());
                                        }


                                    }
                                }
                            }


                        }
                    }
                }



            } catch (Exception e) {
                // Any failure during the scan is only logged, and the close below still runs.
                Log.e("Exception", "", e);
            }
        }
        downloadRecords.close();
        // Only a successful download of the saved id is announced. With a null hostContext, no
        // branch matches.
        Context mContext = downloaded ? hostContext : null;

        if (mContext instanceof VideoLoadActivity)
            ((VideoLoadActivity) mContext).showDownloadedToast();
        else if (mContext instanceof RelatedVideoLoadActivity)
            ((RelatedVideoLoadActivity) mContext).showDownloadedToast();
        else if (mContext instanceof FullVideoLoadActivity)
            ((FullVideoLoadActivity) mContext).showDownloadSuccess();

    }

    /** Whether the download with this id finished with its file saved; a failed or removed one did not. */
    public static boolean isDownloadSuccessful(Context context, long downloadId) {
        // A download that is unknown or was removed gives an empty cursor, so moveToFirst() is
        // false and the result is false.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        boolean successful = c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        c.close();
        return successful;
    }


}
