/*
 * Binds a list of VideoItem records into grid cards and routes taps to RelatedVideoLoadActivity.
 * Each thumbnail tap raises a static click counter that the sibling adapters also use. On every
 * third tap the player launch is delayed behind a loading dialog and followed by an interstitial,
 * while other taps launch straight away. Which network shows the interstitial depends on
 * ConfigKey.ADS in SettingsStore, and the two show helpers store the opposite value after running
 * so the networks take turns. A per-row popup either saves the item to watch later through a
 * VideoDatabase or starts the same screen with a share marker.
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

import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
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

public class RelatedVideoListAdapter extends RecyclerView.Adapter {
    /**
     * This single field is overwritten on each ad-path tap; the delayed callback dismisses the
     * dialog stored here when it fires, not a captured one.
     */
    private AdLoadingDialog adDialog;
    /**
     * This activity inflates rows, reads preferences, hosts dialogs and popups, and starts
     * RelatedVideoLoadActivity; callbacks check isDestroyed before using it.
     */
    final Activity activity;
    private ArrayList<VideoItem> videoList;
    private LinearLayout snackbarParent;
    /**
     * Each bind creates a fresh VideoDatabase here, so every row's watch-later action uses
     * whichever instance the last bind made.
     */
    private VideoDatabase watchLaterStore;
    /**
     * Forwarded untouched as the "seemoreurl" extra.
     */
    private String seeMoreUrl;

    class BaseRelatedVideoViewHolder extends RecyclerView.ViewHolder {
        BaseRelatedVideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The downcast is valid because this adapter creates only RelatedVideoViewHolder rows.
        bindVideoItem((BaseRelatedVideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RelatedVideoListAdapter(Activity activity, ArrayList<VideoItem> videoList, LinearLayout snackbarParent, String seeMoreUrl) {
        this.activity = activity;
        this.videoList = videoList;
        this.snackbarParent = snackbarParent;
        this.seeMoreUrl = seeMoreUrl;
    }

    /**
     * Shows the Facebook interstitial when it exists, is loaded and "fb_status" reads "true",
     * otherwise Unity's "video" placement when it is ready and "unity_status" reads "true"; both
     * flags default to "true".
     */
    private void showFacebookAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Stored even when neither network showed anything, so the following ad tap is routed to
        // AdMob.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // With 2 stored after Facebook and 1 after AdMob, consecutive ad taps alternate: a value
        // of 1 yields Facebook then 2, which yields AdMob then 1.
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Populates one row; the image URL joins the prefix, the id with each space replaced by %20,
     * and ".webp", so the id "a b" becomes "a%20b.webp" after the prefix.
     */
    public void bindVideoItem(BaseRelatedVideoViewHolder baseHolder, @SuppressLint("RecyclerView") int position) {
        watchLaterStore = new VideoDatabase(activity);
        VideoItem currentItem = videoList.get(position);
        RelatedVideoViewHolder holder = (RelatedVideoViewHolder) baseHolder;
        holder.titleView.setText(String.valueOf(currentItem.getTitle()));
        // Only spaces are encoded; other characters in the id are left as they are.
        String encodedId = currentItem.getId().replace(" ", "%20");
        holder.categoryView.setText(String.valueOf(currentItem.getCategory()));
        // "t_prelink" supplies the thumbnail URL prefix.
        String preLink = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("t_prelink", "");
        Picasso.get().load(preLink + encodedId + ".webp").into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public BaseRelatedVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RelatedVideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, parent, false));
    }

    /**
     * Click listeners are set once in the constructor, so a recycled holder reuses them and
     * resolves its item through getAdapterPosition at click time.
     */
    class RelatedVideoViewHolder extends BaseRelatedVideoViewHolder {
        final TextView titleView;
        final ImageView thumbView;
        final TextView categoryView;
        final LinearLayout itemLayout;
        final LinearLayout moreButton;

        RelatedVideoViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.txtVideoTitle);
            this.thumbView = itemView.findViewById(R.id.imgThumbVideo);
            this.categoryView = itemView.findViewById(R.id.txtCatNamerel);
            this.itemLayout = itemView.findViewById(R.id.layoutItemClicked);
            this.moreButton = itemView.findViewById(R.id.lin_more);
            this.thumbView.setOnClickListener(v -> onThumbClicked(v));
            this.moreButton.setOnClickListener(v -> showPopupMenu(v));
        }

        private void onThumbClicked(View v) {
            // The static counter is raised before the try block, so a tap whose launch throws
            // still counts toward the next ad.
            ClickCounter.adCounter++;
            try {
                // every third click shows an interstitial before the video opens
                if (ClickCounter.adCounter % 3 == 0) {
                    // Prepared ahead of the dialog so the delayed lambda can capture it; if the
                    // list is null or empty the extras are left out, yet the launch still happens
                    // after the delay.
                    Intent intentVideo = new Intent(activity, RelatedVideoLoadActivity.class);
                    if (videoList != null && videoList.size() != 0) {
                        intentVideo.putExtra("array", videoList.get(getAdapterPosition()));
                        intentVideo.putExtra("modelarray", videoList);
                        intentVideo.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                        intentVideo.putExtra("seemoreurl", seeMoreUrl);
                    }

                    adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // Exactly 1 selects Facebook; every other stored value selects AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        adDialog.show();
                        // The launch waits 2000 ms while the dialog is visible.
                        new Handler().postDelayed(() -> openVideoAfterFbAd(intentVideo), 2000);
                        // When the Facebook interstitial has not loaded, the MainApp init and show
                        // calls for Facebook run at once, before the timer fires.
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
                    // Non-ad taps skip the dialog and launch the player immediately, provided the
                    // list has items.
                    Intent intentVideo = new Intent(activity, RelatedVideoLoadActivity.class);
                    if (videoList != null && videoList.size() != 0) {
                        intentVideo.putExtra("array", videoList.get(getAdapterPosition()));
                        intentVideo.putExtra("modelarray", videoList);
                        intentVideo.putExtra("textname", String.valueOf(videoList.get(getAdapterPosition()).getTitle()));
                        intentVideo.putExtra("seemoreurl", seeMoreUrl);
                        activity.startActivity(intentVideo);
                    }
                }
            } catch (Exception e) {
                // This one handler covers both paths, because the direct-launch branch has no
                // inner try; failures are only logged.
                Log.e("exception", "", e);
            }
        }

        /**
         * Scheduled on the main thread; if the activity was destroyed during the wait, nothing
         * runs, including the ADS switch inside showFacebookAd.
         */
        private void openVideoAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            // The player is launched first and the interstitial is requested afterwards.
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
            // The watch-later menu is anchored to this row's more button.
            PopupMenu popup = new PopupMenu(activity, moreButton);
            popup.inflate(R.menu.watch_later_menu);
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            popup.show();
        }

        private boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_watch_later:
                    // Stores the item at the current position through the VideoDatabase created by
                    // the most recent bind.
                    watchLaterStore.saveFavorite(videoList.get(getAdapterPosition()));
                    Snackbar.make(snackbarParent, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {
                        Intent shareIntent = new Intent(activity, RelatedVideoLoadActivity.class);
                        if (videoList != null && videoList.size() != 0) {
                            shareIntent.putExtra("array", videoList.get(getAdapterPosition()));
                            // The "share" extra tells the player this launch came from the share
                            // action; the rest mirrors the tap extras.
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
            // Returning false for both items reports the click to PopupMenu as unhandled.
            return false;
        }
    }
}
