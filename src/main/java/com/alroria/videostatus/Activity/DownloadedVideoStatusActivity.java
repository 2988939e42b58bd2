/*
 * Lists the videos downloaded earlier: database records whose "<id>.mp4" file is present in the
 * "Video Status" folder on external storage. loadDownloadedVideos clears the list, checks the
 * records against the folder on a background AsyncTask, and fills the list on the main thread. The
 * adapter's delete listener opens a confirmation dialog whose YES removes the record, the list
 * entry and the file, then reloads from disk. An empty-message text is shown when the list is
 * empty or holds only a null entry.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.adapter.VideoListAdapter;
import com.alroria.videostatus.model.VideoItem;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.ArrayList;

public class DownloadedVideoStatusActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Shared with the adapter, which shows this same list, so the list is changed and then the
     * adapter notified, always on the main thread.
     */
    private ArrayList<VideoItem> downloadedList = new ArrayList<>();
    private VideoDatabase downloadHelper;
    private File videoDir;
    private TextView emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);

        DownloadedUnityAdsListener unityAdsListener = new DownloadedUnityAdsListener();
        UnityAds.initialize(this,getString(R.string.uniy_id),unityAdsListener);

        downloadHelper = new VideoDatabase(this);
        File root = Environment.getExternalStorageDirectory();
        // The File(parent, child) constructor joins the two parts, giving the "Video Status"
        // folder under the external storage root.
        videoDir = new File(root.getAbsolutePath(), "/Video Status");

        // Setup back button
        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));
        // Setup home button
        findViewById(R.id.home).setOnClickListener(view -> onHomeClick(view));

        // Initialize TextView for empty message
        emptyMessage = findViewById(R.id.txtMessageFragmentDownload);

        // Initialize RecyclerView and adapter
        recyclerView = findViewById(R.id.recyclerViewVideo);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);

        // The adapter is created over the still-empty list; the background load fills it later.
        adapter = new VideoListAdapter(this, downloadedList);
        loadDownloadedVideos();  // Call the function to load downloaded videos

        recyclerView.setAdapter(adapter);
        // The listener passes the tapped row's position, which showRemoveDialog hands on to
        // removeVideo.
        adapter.setDeleteListener((position, layoutAdapterButton) -> showRemoveDialog(position, layoutAdapterButton));
    }

    // Helper method for handling back button click
    private void onBackClick(View view) {
        super.onBackPressed();
    }

    // Helper method for handling home button click
    private void onHomeClick(View view) {
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    // Show Remove Dialog for Deleting Video
    private void showRemoveDialog(int positionVideo, LinearLayout layoutAdapterButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove");
        builder.setMessage(getResources().getString(R.string.are_you_sure_to_remove_from_Download));
        builder.setPositiveButton("YES", (dialog, which) -> removeVideo(positionVideo, dialog, which))
                .setNegativeButton("NO", (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    private void removeVideo(int positionVideo, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The item is read before it is removed so its ID is still at hand for the file deletion
        // below.
        VideoItem videoItem = downloadedList.get(positionVideo);
        downloadHelper.deleteDownload(videoItem.getId());
        downloadedList.remove(positionVideo);
        // Clearing the recycled view pool stops views bound to the removed row from being reused
        // as they are.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

        // Check and delete the video file if it exists
        if (videoDir.listFiles() != null) {
            File[] files = videoDir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    for (String child : videoDir.list()) {
                        if (child.equals(videoItem.getId() + ".mp4")) {
                            File videoFile = new File(videoDir + "/" + child);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                    }
                }
            }
        }

        // Update UI if list is empty
        if (downloadedList.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.You_have_not_Download_any_video));
        } else if (downloadedList.size() <= 1 && downloadedList.contains(null)) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.You_have_not_Download_any_video));
        }
        // The reload hides the message and rebuilds the list from disk, and its onPostExecute
        // decides the message again.
        loadDownloadedVideos();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    private void loadDownloadedVideos() {
        emptyMessage.setVisibility(View.GONE);  // Hide empty message initially
        downloadedList.clear();
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

        // Fetch downloaded videos in background thread
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // A database record is listed only if its "<id>.mp4" file is present in videoDir;
                // records without a file are skipped. The found ones go to the shown list on the
                // main thread, in onPostExecute.
                ArrayList<VideoItem> videos = downloadHelper.getDownloads();
                ArrayList<VideoItem> found = new ArrayList<>();
                // For each record, the folder is rescanned once per regular file it contains, so a
                // match can be found several times. Example: with three files in the folder and a
                // record whose "<id>.mp4" is among them, the match is hit three times, and the
                // contains check adds it once.
                for (int i = 0; i < videos.size(); i++) {
                    if (videoDir.listFiles() != null) {
                        File[] files = videoDir.listFiles();
                        for (File file : files) {
                            if (file.isFile()) {
                                for (String child : videoDir.list()) {
                                    if (child.equals(videos.get(i).getId() + ".mp4")) {
                                        File videoFile = new File(videoDir + "/" + child);
                                        if (videoFile.exists()) {
                                            VideoItem video = videos.get(i);
                                            if (!found.contains(video)) {
                                                found.add(video);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return found;
            }

            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                // Adding happens on the main thread, after loadDownloadedVideos has already
                // cleared the list.
                downloadedList.addAll((ArrayList<VideoItem>) obj);
                refreshList();
                if (downloadedList.isEmpty()) {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("You have not Download any video");
                } else {
                    // Leaving early keeps the message hidden whenever the list holds more than one
                    // entry or any non-null one.
                    if (downloadedList.size() > 1 || !downloadedList.contains(null)) {
                        return;
                    }
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("You have not Download any video");
                }
            }
        }.execute();
    }

    // Refresh adapter data
    private void refreshList() {
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    private class DownloadedUnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }
}
