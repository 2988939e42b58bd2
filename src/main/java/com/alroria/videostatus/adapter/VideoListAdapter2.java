/*
 * Presents VideoItem entries as grid cards and opens VideoLoadActivity from them, with
 * interstitial ads mixed into the flow. A static click counter, shared with the other adapters
 * here, decides when a tap goes through a 2000 ms loading dialog before the player opens and an ad
 * is shown. Otherwise the player opens immediately. The ad network is picked from ConfigKey.ADS in
 * SettingsStore, and after each show the helper stores the other network's value, so Facebook and
 * AdMob take turns with Unity as the fallback. A popup on each card saves the entry to watch later
 * or reopens the player in share mode.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.ClickCounter;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.model.VideoItem;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class VideoListAdapter2 extends RecyclerView.Adapter {
    /**
     * Shared by all rows: each ad-path tap stores a new dialog here, and the pending callback
     * dismisses the one held when the timer runs out.
     */
    private AdLoadingDialog adDialog;
    /**
     * Provides the context for layouts, preferences, dialogs and popups and starts
     * VideoLoadActivity; delayed callbacks check isDestroyed first.
     */
    final Activity activity;
    private ArrayList<VideoItem> videoList;
    private LinearLayout snackbarParent;
    /**
     * Recreated on every bind, so menu saves go through the VideoDatabase made by the latest bind
     * of any row.
     */
    private VideoDatabase watchLaterStore;
    /**
     * Handed to every launched intent as the "seemoreurl" extra.
     */
    private String seeMoreUrl;

    class BaseVideoViewHolder extends RecyclerView.ViewHolder {
        BaseVideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Only VideoListViewHolder instances come out of createItemViewHolder, which keeps this
        // cast and the one in bindVideoItem valid.
        bindVideoItem((BaseVideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VideoListAdapter2(Activity activity, ArrayList<VideoItem> videoList, LinearLayout snackbarParent, final String seeMoreUrl) {
        this.activity = activity;
        this.videoList = videoList;
        this.snackbarParent = snackbarParent;
        this.seeMoreUrl = seeMoreUrl;
    }

    /**
     * Falls back from the Facebook interstitial to Unity's "video" placement; a network is used
     * only when its prefs flag equals "true", and an absent flag reads as "true".
     */
    private void showFacebookAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Written even if no ad appeared, so the next ad tap uses the AdMob branch.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Together with the value 2 written after Facebook, this makes ad taps alternate: 1 →
        // Facebook, store 2 → AdMob, store 1.
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Binds one card; the thumbnail URL is the prefix followed by the id with spaces as %20 and
     * the ".webp" suffix, e.g. id "new song" becomes "new%20song.webp".
     */
    public void bindVideoItem(BaseVideoViewHolder baseHolder, @SuppressLint("RecyclerView") int position) {
        watchLaterStore = new VideoDatabase(activity);
        VideoItem currentItem = videoList.get(position);
        VideoListViewHolder holder = (VideoListViewHolder) baseHolder;
        holder.titleView.setText(String.valueOf(currentItem.getTitle()));
        // Only spaces are replaced; other characters in the id pass through unchanged.
        String encodedId = currentItem.getId().replace(" ", "%20");
        holder.categoryView.setText(String.valueOf(currentItem.getCategory()));
        // The thumbnail URL prefix comes from "t_prelink".
        String preLink = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("t_prelink", "");
        Picasso.get().load(preLink + encodedId + ".webp").into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public BaseVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new VideoListViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, parent, false));
    }

    /**
     * Listeners set here survive recycling, and each click looks up its current row with
     * getAdapterPosition.
     */
    class VideoListViewHolder extends BaseVideoViewHolder {
        final TextView titleView;
        final ImageView thumbView;
        final TextView categoryView;
        final LinearLayout itemLayout;
        final LinearLayout moreButton;

        VideoListViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.txtVideoTitle);
            this.thumbView = itemView.findViewById(R.id.imgThumbVideo);
            this.categoryView = itemView.findViewById(R.id.txtCatNamerel);
            this.itemLayout = itemView.findViewById(R.id.layoutItemClicked);
            this.moreButton = itemView.findViewById(R.id.lin_more);
            this.thumbView.setOnClickListener(view -> onThumbClicked(view));
            this.moreButton.setOnClickListener(v -> showPopupMenu(v));
        }

        /**
         * The shared counter is bumped before the check, so every third tap takes the ad path.
         */
        private void onThumbClicked(View v) {
            ClickCounter.adCounter++;
            try {
                // every third click shows an interstitial before the video opens
                if (ClickCounter.adCounter % 3 == 0) {
                    // Built before the dialog so the delayed lambda can use it; a null or empty
                    // list leaves the intent without extras, but it is still started after the
                    // delay.
                    Intent intentVideo = new Intent(activity, VideoLoadActivity.class);
                    if (videoList != null && videoList.size() != 0) {
                        intentVideo.putExtra("array", videoList.get(getAdapterPosition()));
                        intentVideo.putExtra("modelarray", videoList);
                        intentVideo.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                        intentVideo.putExtra("seemoreurl", seeMoreUrl);
                    }

                    adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // Only a stored value of 1 leads to Facebook; anything else leads to AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        adDialog.show();
                        // Holds the dialog on screen for 2000 ms before the player opens.
                        new Handler().postDelayed(() -> openVideoAfterFbAd(intentVideo), 2000);
                        // If the Facebook interstitial is not loaded yet, MainApp's Facebook init
                        // and show calls run right away, while the delayed launch is still
                        // pending.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        adDialog.show();
                        new Handler().postDelayed(() -> openVideoAfterAdMob(intentVideo), 2000);
                        // Same check for AdMob: when its interstitial is not loaded, the MainApp
                        // AdMob init and show calls run immediately.
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }
                } else {
                    try {
                        // Non-ad taps open the player at once, and only when the list has items.
                        Intent intentVideo = new Intent(activity, VideoLoadActivity.class);
                        if (videoList != null && videoList.size() != 0) {
                            intentVideo.putExtra("array", videoList.get(getAdapterPosition()));
                            intentVideo.putExtra("modelarray", videoList);
                            intentVideo.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                            intentVideo.putExtra("seemoreurl", seeMoreUrl);
                            activity.startActivity(intentVideo);
                        }
                    } catch (Exception e2) {
                        Log.e("exception", "", e2);
                    }
                }
            } catch (Exception e) {
                // Catches failures on the ad path; the direct path has its own handler above, and
                // both only log.
                Log.e("exception", "", e);
            }
        }

        /**
         * Runs after the delay on the main thread; a destroyed activity cancels the dismissal, the
         * launch and the ADS switch.
         */
        private void openVideoAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            // The player starts before the interstitial is requested.
            activity.startActivity(intent);
            showFacebookAd();
        }

        private void openVideoAfterAdMob(Intent intent) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            activity.startActivity(intent);
            showAdmobAd();
        }

        private void showPopupMenu(View view) {
            // The popup uses the watch-later menu and is anchored to this card's more button.
            PopupMenu popup = new PopupMenu(activity, moreButton);
            popup.inflate(R.menu.watch_later_menu);
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            popup.show();
        }

        private boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_watch_later:
                    // Saves the current row through the store created by the latest bind and
                    // confirms with a long Snackbar on snackbarParent.
                    watchLaterStore.saveFavorite(videoList.get(getAdapterPosition()));
                    Snackbar.make(snackbarParent, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {
                        Intent shareIntent = new Intent(activity, VideoLoadActivity.class);
                        if (videoList != null && videoList.size() != 0) {
                            shareIntent.putExtra("array", videoList.get(getAdapterPosition()));
                            // The "share" extra flags a share launch; the other extras match those
                            // of a normal tap.
                            shareIntent.putExtra("share", "Share");
                            shareIntent.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                            shareIntent.putExtra("modelarray", videoList);
                            shareIntent.putExtra("seemoreurl", seeMoreUrl);
                            activity.startActivity(shareIntent);
                        }
                    } catch (Exception e2) {
                        Log.e("exception", "", e2);
                    }
                    break;
            }
            // Returning false reports the menu click to PopupMenu as unhandled for both items.
            return false;
        }
    }
}
