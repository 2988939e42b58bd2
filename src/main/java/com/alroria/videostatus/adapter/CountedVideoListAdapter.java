/*
 * Shows a grid of VideoItem cards, each with a title, a category and a Picasso-loaded thumbnail,
 * and reacts to taps on the thumbnail and on a more button. Thumbnail taps bump a static counter
 * shared with the sibling adapters. Every third tap shows a loading dialog, waits 2000 ms, opens
 * VideoLoadActivity and then shows an interstitial; other taps open the screen at once. The ad
 * network alternates through the ConfigKey.ADS value in SettingsStore, which the Facebook and
 * AdMob helpers flip after each use. The more button opens a popup that saves the item to a
 * VideoDatabase or relaunches the player with a share flag.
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

public class CountedVideoListAdapter extends RecyclerView.Adapter {
    /**
     * There is one loading dialog per adapter: each ad-path tap replaces it, and the delayed
     * callback dismisses whatever this field holds when its timer fires.
     */
    private AdLoadingDialog adDialog;
    /**
     * Serves as the context for inflation, preferences, dialogs and popups, and as the launcher of
     * VideoLoadActivity; its isDestroyed state gates the delayed callbacks.
     */
    final Activity activity;
    private ArrayList<VideoItem> videoList;
    private LinearLayout snackbarParent;
    /**
     * Replaced by a new VideoDatabase on every bind, so menu actions write through the instance
     * made by the most recent bind of any row.
     */
    private VideoDatabase watchLaterStore;
    /**
     * Passed through unchanged as the "seemoreurl" extra on every intent this adapter starts.
     */
    private String seeMoreUrl;

    class BaseCountedVideoViewHolder extends RecyclerView.ViewHolder {
        BaseCountedVideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because createItemViewHolder only ever builds CountedVideoViewHolder
        // instances.
        bindVideoItem((BaseCountedVideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CountedVideoListAdapter(Activity activity, ArrayList<VideoItem> videoList, LinearLayout snackbarParent, final String seeMoreUrl) {
        this.activity = activity;
        this.videoList = videoList;
        this.snackbarParent = snackbarParent;
        this.seeMoreUrl = seeMoreUrl;
    }

    /**
     * Tries the Facebook interstitial first and falls back to the Unity "video" placement; each
     * network is skipped unless its prefs flag equals "true", and a missing flag counts as "true".
     */
    private void showFacebookAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Runs whether or not any ad was shown, so the next ad tap takes the AdMob branch, since
        // the tap handler picks Facebook only on value 1.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Storing 1 sends the next ad tap back to Facebook, so the networks alternate: 1 gives
        // Facebook and stores 2, then 2 gives AdMob and stores 1.
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Fills one card; the thumbnail URL is the stored prefix, then the item id with spaces turned
     * into %20, then ".webp", so prefix P and id "my clip" give P + "my%20clip.webp".
     */
    public void bindVideoItem(BaseCountedVideoViewHolder baseHolder, @SuppressLint("RecyclerView") int position) {
        watchLaterStore = new VideoDatabase(activity);
        VideoItem currentItem = videoList.get(position);
        CountedVideoViewHolder holder = (CountedVideoViewHolder) baseHolder;
        holder.titleView.setText(String.valueOf(currentItem.getTitle()));
        // Only spaces are escaped; any other character in the id reaches Picasso as it is.
        String encodedId = currentItem.getId().replace(" ", "%20");
        holder.categoryView.setText(String.valueOf(currentItem.getCategory()));
        String preLink = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("t_prelink", "");
        Picasso.get().load(preLink + encodedId + ".webp").into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public BaseCountedVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CountedVideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, parent, false));
    }

    /**
     * Listeners are attached once per created view, so a recycled holder keeps them and reads its
     * current row through getAdapterPosition at click time.
     */
    class CountedVideoViewHolder extends BaseCountedVideoViewHolder {
        final TextView titleView;
        final ImageView thumbView;
        final TextView categoryView;
        final LinearLayout itemLayout;
        final LinearLayout moreButton;

        CountedVideoViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.txtVideoTitle);
            this.thumbView = itemView.findViewById(R.id.imgThumbVideo);
            this.categoryView = itemView.findViewById(R.id.txtCatNamerel);
            this.itemLayout = itemView.findViewById(R.id.layoutItemClicked);
            this.moreButton = itemView.findViewById(R.id.lin_more);
            this.thumbView.setOnClickListener(view -> onThumbClicked(view));
            this.moreButton.setOnClickListener(v -> showPopupMenu(v));
        }

        private void onThumbClicked(View v) {
            // The counter is static and is also used by the other adapters shown here, so taps
            // across all of these lists count toward the same every-third rule.
            ClickCounter.adCounter++;
            try {
                // every third click shows an interstitial before the video opens
                if (ClickCounter.adCounter % 3 == 0) {
                    // The intent is built before the dialog so that the delayed callback can
                    // capture it; with a null or empty list the extras are skipped, but the intent
                    // is still started after the delay.
                    Intent intentVideo = new Intent(activity, VideoLoadActivity.class);
                    if (videoList != null && videoList.size() != 0) {
                        intentVideo.putExtra("array", videoList.get(getAdapterPosition()));
                        intentVideo.putExtra("modelarray", videoList);
                        intentVideo.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                        intentVideo.putExtra("seemoreurl", seeMoreUrl);
                    }

                    adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // Value 1 picks the Facebook route; any other value SettingsStore returns
                    // picks AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        adDialog.show();
                        // The video opens 2000 ms later, giving the dialog time on screen; the
                        // lambda captures intentVideo, which is effectively final.
                        new Handler().postDelayed(() -> openVideoAfterFbAd(intentVideo), 2000);
                        // If the interstitial is not ready yet, the MainApp Facebook init and show
                        // calls run right away while the timer is still pending.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        adDialog.show();
                        new Handler().postDelayed(() -> openVideoAfterAdMob(intentVideo), 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }
                } else {
                    try {
                        // A tap that is not a third tap opens the video directly; nothing starts
                        // when the list is null or empty.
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
                // Any failure while building or launching is logged under the tag "exception", and
                // the tap goes no further.
                Log.e("exception", "", e);
            }
        }

        /**
         * Runs on the main thread after the delay; a destroyed activity aborts the whole step, so
         * the dismissal, the launch and the network switch in showFacebookAd are all skipped.
         */
        private void openVideoAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            // The video screen is started before the interstitial is requested.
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
            // The popup is anchored to this row's more button and uses the watch-later menu
            // resource.
            PopupMenu popup = new PopupMenu(activity, moreButton);
            popup.inflate(R.menu.watch_later_menu);
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            popup.show();
        }

        private boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_watch_later:
                    // Saves the row at the current adapter position through the store created by
                    // the latest bind.
                    watchLaterStore.saveFavorite(videoList.get(getAdapterPosition()));
                    Snackbar.make(snackbarParent, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {
                        Intent shareIntent = new Intent(activity, VideoLoadActivity.class);
                        if (videoList != null && videoList.size() != 0) {
                            shareIntent.putExtra("array", videoList.get(getAdapterPosition()));
                            // The "share" extra marks this launch as a share request; the other
                            // extras match those of the tap path.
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
            // Both items return false, reporting the click to PopupMenu as unhandled.
            return false;
        }
    }
}
