/*
 * Shows up to 20 video cards, each with a title, a category and a webp thumbnail, and opens
 * FullVideoLoadActivity for a tapped card. A thumbnail URL joins the "t_prelink" preference, the
 * item id with spaces escaped, and ".webp", and Picasso loads it. Taps advance
 * LikeManager.adCounter: every third one goes through a two-second loading dialog and an
 * interstitial whose network alternates through SettingsStore's ADS value, and the others open the
 * video directly. A popup menu on each card saves the item to the watch-later store or opens the
 * player with a share flag.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class FullVideoAdapter extends RecyclerView.Adapter {

    final Activity activity;
    private ArrayList<VideoItem> items;
    private String seeMoreUrl;
    private LinearLayout snackbarParent;
    /**
     * Replaced by a new VideoDatabase on every bind. The watch-later menu uses whichever instance
     * the latest bind created.
     */
    private VideoDatabase watchLater;
    /**
     * Shared by the whole adapter. Each ad tap replaces it, and the delayed launch dismisses
     * whatever dialog the field holds when it runs.
     */
    private AdLoadingDialog progressDialog;

    public FullVideoAdapter(Activity activity, ArrayList<VideoItem> items, LinearLayout snackbarParent, String seeMoreUrl) {
        this.activity = activity;
        this.items = items;
        this.snackbarParent = snackbarParent;
        this.seeMoreUrl = seeMoreUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
        this.bindViewHolder((FullVideoAdapter.FullVideoBaseViewHolder) holder, position);
    }

    /**
     * The Facebook branch runs if interstitialAd exists, passes its isAdLoaded() check and
     * "fb_status" is "true"; an unset preference counts as "true". Otherwise Unity's "video"
     * placement is used under "unity_status". ADS becomes 2 whether or not anything was shown, so the next ad tap
     * takes the AdMob branch.
     */
    private void showFbAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Shows the AdMob interstitial when it exists, is loaded and "admob_status" is "true" (unset
     * counts as "true"); otherwise it uses Unity's "video" placement under "unity_status". ADS
     * then becomes 1, so the next ad tap takes the Facebook path.
     */
    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    public void bindViewHolder(FullVideoBaseViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
        this.watchLater = new VideoDatabase(this.activity);
        final VideoItem item = items.get(position);
        FullVideoViewHolder viewHolder = (FullVideoViewHolder) holder;

        // Fixes the card width at 150 dp converted to pixels. At density 2.0 that is 300 px, cast
        // to int.
        viewHolder.cardView.getLayoutParams().width = (int) (150 * activity.getResources().getDisplayMetrics().density);
        viewHolder.title.setText(String.valueOf(item.getTitle()));
        // Spaces in the id are escaped for the URL, so "a b" becomes "a%20b".
        final String videoId = item.getId().replace(" ", "%20");

        viewHolder.category.setText(String.valueOf(item.getCategory()));
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String prelink = sharedPreferences.getString("t_prelink", "");
        // The URL is prelink + escaped id + ".webp". Picasso loads it asynchronously into the
        // ImageView the recycled holder reuses.
        Picasso.get().load(prelink + videoId + ".webp").into(viewHolder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // Caps the visible count in steps: 25 items give 20, 15 give 10 and 7 give 7. Items past
        // the cap are never bound, but they still travel in the "modelarray" extra.
        if (items.size() >= 20) {
            return 20;
        } else if (items.size() >= 10) {
            return 10;
        }
        return items.size();
    }

    public FullVideoBaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        return new FullVideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_recycl_full_video, parent, false));
    }

    class FullVideoViewHolder extends FullVideoAdapter.FullVideoBaseViewHolder {
        final TextView title;
        final LinearLayout itemLayout;
        final TextView category;
        final ImageView thumbnail;
        final LinearLayout moreButton;
        CardView cardView;

        FullVideoViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.txtVideoTitle);
            this.thumbnail = view.findViewById(R.id.imgThumbVideo);
            this.category = view.findViewById(R.id.txtCatNamerel);
            this.itemLayout = view.findViewById(R.id.layoutItemClicked);
            this.moreButton = view.findViewById(R.id.lin_more);
            this.cardView = view.findViewById(R.id.cardview_viewpager);
            thumbnail.setOnClickListener(v -> onThumbnailClick(v));
            moreButton.setOnClickListener(v -> showMoreMenu(v));
        }

        private void onThumbnailClick(View v) {
            // Incremented before the modulo test, so counts 3, 6 and 9 take the ad path. This
            // counter is separate from the tapCount the other adapters use.
            LikeManager.adCounter++;
            try {
                // every third tap opens the video behind an interstitial ad
                if (LikeManager.adCounter % 3 == 0) {
                    final Intent intent = new Intent(activity, FullVideoLoadActivity.class);
                    // Extras are added only for a non-empty list, but the ad path starts the
                    // intent after the delay either way.
                    if (items != null && items.size() != 0) {
                        // The tapped item goes in "array" and the whole list in "modelarray". A -1
                        // adapter position makes get throw, and the outer catch logs it before any
                        // dialog appears.
                        intent.putExtra("array", items.get(getAdapterPosition()));
                        intent.putExtra("modelarray", items);
                        intent.putExtra("textname", String.valueOf(items.get(getAdapterPosition()).getTitle()));
                        intent.putExtra("seemoreurl", seeMoreUrl);
                    }
                    progressDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // ADS equal to 1 selects the Facebook path; any other value selects AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        progressDialog.show();
                        // Posted to the UI thread's looper, so the launch runs 2000 ms later while
                        // the dialog covers the wait.
                        new Handler().postDelayed(() -> {
                            launchAfterFbAd(intent);
                        }, 2000);
                        // Runs right after posting, so the init and show calls happen during the
                        // wait and do not cancel the pending launch.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        progressDialog.show();
                        new Handler().postDelayed(() -> {
                            launchAfterAdmobAd(intent);
                        }, 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }
                } else {
                    // The direct path has its own catch, so a failure here is logged without
                    // reaching the outer handler.
                    try {
                        final Intent intent = new Intent(activity, FullVideoLoadActivity.class);
                        if (items != null && items.size() != 0) {
                            intent.putExtra("array", items.get(getAdapterPosition()));
                            intent.putExtra("modelarray", items);
                            intent.putExtra("textname", String.valueOf(items.get(getAdapterPosition()).getTitle()));
                            intent.putExtra("seemoreurl", seeMoreUrl);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("exception", "", e);
                    }
                }
            } catch (Exception e) {
                Log.e("exception", "", e);
            }
        }

        /**
         * Dismisses the dialog, opens the video, then triggers the ad and switches ADS to the
         * other branch; does nothing once the screen is gone (e.g. rotated during the wait).
         */
        private void launchAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            activity.startActivity(intent);
            showFbAd();
        }

        /**
         * Same steps as launchAfterFbAd, but it requests the AdMob ad, which sets ADS back to 1.
         */
        private void launchAfterAdmobAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            activity.startActivity(intent);
            showAdmobAd();
        }

        private void showMoreMenu(View v) {
            // The menu is anchored to the more button and aligned to its end edge.
            PopupMenu menu = new PopupMenu(activity, moreButton);
            menu.setGravity(Gravity.END);
            menu.inflate(R.menu.watch_later_menu);
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            menu.show();
        }

        private boolean onMenuItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.menu_item_watch_later) {
                // Saves the item at the holder's current position through the latest watchLater
                // instance. A long Snackbar on snackbarParent then confirms the save.
                watchLater.saveFavorite(items.get(getAdapterPosition()));
                Snackbar.make(snackbarParent, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
            } else if (id == R.id.share) {
                try {
                    // Share opens the same player screen with an extra "share" set to "Share". It
                    // shows no ad and does not change the counter.
                    Intent intent = new Intent(activity, FullVideoLoadActivity.class);

                    if (items != null && items.size() != 0) {
                        intent.putExtra("array", items.get(getAdapterPosition()));
                        intent.putExtra("share", "Share");
                        intent.putExtra("textname", String.valueOf(items.get(getAdapterPosition()).getTitle()));
                        intent.putExtra("modelarray", items);
                        intent.putExtra("seemoreurl", seeMoreUrl);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("exception", "", e);
                }
            }
            // Returns false for every item, so PopupMenu treats the click as not consumed.
            return false;

        }
    }

    /**
     * Plain base type. onBindViewHolder casts to it, and bindViewHolder casts again to
     * FullVideoViewHolder, the only type createItemViewHolder creates.
     */
    class FullVideoBaseViewHolder extends RecyclerView.ViewHolder {
        FullVideoBaseViewHolder(View view) {
            super(view);
        }
    }
}
