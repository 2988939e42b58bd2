/*
 * Shows the videos stored as favorites in VideoDatabase as a list, and lets the user remove one
 * after a confirmation dialog. onCreate sets up the RecyclerView, gives a WatchVideoAdapter the
 * shared videos list and starts a load. The adapter's delete callback opens the dialog, and its
 * YES button deletes the row and loads again. Each load empties the list on the main thread, reads
 * favorites on an AsyncTask, then appends the result and refreshes the adapter. Unity Ads is
 * initialized with a listener whose callbacks take no action.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.alroria.videostatus.adapter.WatchVideoAdapter;
import com.alroria.videostatus.model.VideoItem;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class WatchLaterActivity extends AppCompatActivity {

    /**
     * Handler for the NO button: closes the dialog and leaves the database and list untouched.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private WatchVideoAdapter adapter;
    /**
     * The list handed to the adapter; it is only changed in place with clear and addAll, never
     * reassigned.
     */
    private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    private RecyclerView recyclerView;
    private TextView messageView;
    private VideoDatabase watchLaterStore;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_watch_history);

        AdsListener adsListener = new AdsListener();
        UnityAds.initialize(this,this.getString(R.string.uniy_id),adsListener);


        watchLaterStore = new VideoDatabase(this);
        findViewById(R.id.back).setOnClickListener((v) -> WatchLaterActivity.this.onBackClicked(v));
        findViewById(R.id.home).setOnClickListener((v) -> WatchLaterActivity.this.goHome(v));
        // Order matters: loadWatchHistory uses messageView and recyclerView from this call and the
        // adapter from the next line, so neither can move after it.
        this.initVideoRecyclerView();
        this.adapter = new WatchVideoAdapter(this, videos);
        this.loadWatchHistory();
        recyclerView.setAdapter(this.adapter);
        this.adapter.setDeleteListener((item, layout) -> WatchLaterActivity.this.showRemoveDialog(item, layout));
    }

    private void onBackClicked(View view) {
        super.onBackPressed();
    }

    private void goHome(View view) {
        // Starts SplashActivity on top without finishing this activity.
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    private void initVideoRecyclerView() {
        messageView = findViewById(R.id.txtMessageFragmentDownload);
        recyclerView = findViewById(R.id.recyclerViewVideo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
    }

    private void showRemoveDialog(VideoItem item, LinearLayout layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove");
        builder.setMessage("Are you sure you want to remove from watch?");
        builder.setPositiveButton("YES", (dialog, i) -> removeVideo(item,dialog,i)).setNegativeButton("NO", (dialog, i) -> dismissDialog(dialog, i));
        builder.show();
    }

    /**
     * Deletes by the item's id only; the in-memory list is not edited here, and the message check
     * below sees the list as it was before the delete.
     */
    private void removeVideo(VideoItem item, DialogInterface dialog, int which){
        dialog.dismiss();

        watchLaterStore.deleteFavorite(item.getId());
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

        // The message shows when the list is empty or holds exactly one entry that is null, since
        // size <= 1 together with contains(null) means size 1.
        if (videos.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.You_have_not_watched_any_video));
        } else if (videos.size() <= 1 && videos.contains(null)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.You_have_not_watched_any_video));
        }
        // Rebuilds the list from the database, which hides the message first and decides it again
        // once the read finishes.
        loadWatchHistory();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @SuppressLint("WrongConstant")
    private void loadWatchHistory() {
        messageView.setVisibility(View.GONE);
        videos.clear();
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                // Only the read runs here; the shown list changes on the main thread below.
                return watchLaterStore.getFavorites();
            }
            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The cast expects getFavorites to return an ArrayList of VideoItem; any other
                // type fails here on the main thread.
                videos.addAll((ArrayList<VideoItem>) o);
                refreshList();

                // Same rule as in removeVideo: with no favorites, or only a single null entry, the
                // empty-history message is shown.
                if (videos.isEmpty()) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("You have not watched any video");
                } else if (videos.size() <= 1 && videos.contains(null)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("You have not watched any video");
                }
            }
        }.execute();

    }
    /**
     * Clearing the recycled view pool before notifying makes every row get a new view holder
     * instead of a cached one.
     */
    private void refreshList() {
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Passed to UnityAds.initialize in onCreate; no callback changes the screen, and a skipped ad
     * takes no action.
     */
    private class AdsListener implements IUnityAdsListener {
        public AdsListener() {
        }

        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if(finishState == UnityAds.FinishState.SKIPPED) {

            }

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }
    }
}
