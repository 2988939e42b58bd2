/*
 * Binds related videos to cards with no size cap and opens FullVideoLoadActivity when a thumbnail
 * is tapped. Each bind loads the thumbnail from "t_prelink" plus the escaped id and ".webp", and
 * rereads "main_list" into adInterval. Taps advance the static LikeManager.tapCount. When the
 * count is a multiple of adInterval, a loading dialog covers a two-second wait, then the video
 * opens and an interstitial from the network picked by SettingsStore's ADS value is requested,
 * which flips ADS. Tap and menu lookups pass the adapter position through adjustPosition before
 * reading items.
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
import android.widget.RelativeLayout;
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

public class RelativeVideoAdapter extends RecyclerView.Adapter {

    final Activity activity;
    private ArrayList<VideoItem> items;
    /**
     * Replaced by a new VideoDatabase on every bind. The watch-later menu uses the instance from
     * the latest bind.
     */
    private VideoDatabase watchLater;
    private String seeMoreUrl;
    private RelativeLayout snackbarParent;
    /**
     * Shared by all holders. Each ad tap overwrites it, and the delayed launch dismisses the
     * dialog the field holds at that moment.
     */
    private AdLoadingDialog progressDialog;
    /**
     * Taps between ads, shared by all rows and overwritten on each bind. It stays 0, which
     * disables ads, until a numeric "main_list" value has been parsed.
     */
    private int adInterval;

    public RelativeVideoAdapter(Activity activity, ArrayList<VideoItem> items, RelativeLayout snackbarParent, String seeMoreUrl) {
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
        this.bindViewHolder((RelativeVideoAdapter.RelativeVideoBaseViewHolder) holder, position);
    }

    /**
     * Shows the Facebook interstitial if it exists, passes isAdLoaded() and "fb_status" is "true"
     * (unset counts as "true"); otherwise Unity under "unity_status". ADS is always set to 2, so
     * the next ad tap takes the AdMob branch.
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
     * Shows the AdMob interstitial if it exists, is loaded and "admob_status" is "true" (unset
     * counts as "true"), and otherwise falls back to Unity. ADS becomes 1, so the next ad tap uses
     * the Facebook path.
     */
    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Removes one index for every 9 positions: 7 stays 7, 8 becomes 7, 16 becomes 15, 17 becomes
     * 15. Tap, watch-later and share lookups go through it.
     */
    private int adjustPosition(int position) {
        // Integer division makes the steps. Position 26 gives 27 / 9 = 3, so 23. A missing
        // position of -1 gives 0 / 9 = 0 and stays -1, so the following items.get throws.
        return position - (position + 1) / 9;
    }

    public void bindViewHolder(RelativeVideoAdapter.RelativeVideoBaseViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
        this.watchLater = new VideoDatabase(this.activity);
        final VideoItem item = items.get(position);
        RelativeVideoAdapter.RelativeVideoViewHolder viewHolder = (RelativeVideoAdapter.RelativeVideoViewHolder) holder;
        viewHolder.title.setText(String.valueOf(item.getTitle()));
        // Spaces become %20 so the id can sit inside the URL, as in "a b" to "a%20b".
        final String videoId = item.getId().replace(" ", "%20");

        viewHolder.textCategory.setText(String.valueOf(item.getCategory()));
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String prelink = sharedPreferences.getString("t_prelink", "");
        // Reread on every bind, so any rebound row picks up a changed interval. A missing or
        // non-numeric value leaves the previous adInterval unchanged.
        String adIntervalText = sharedPreferences.getString("main_list", "");
        try {
            adInterval = Integer.parseInt(adIntervalText);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
        // The URL is prelink + escaped id + ".webp", loaded asynchronously by Picasso into the
        // reused ImageView.
        Picasso.get().load(prelink + videoId + ".webp").into(viewHolder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // No cap: every item gets a row.
        return items.size();
    }

    public RelativeVideoAdapter.RelativeVideoBaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        return new RelativeVideoAdapter.RelativeVideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_recycl_full_video, parent, false));
    }

    class RelativeVideoViewHolder extends RelativeVideoBaseViewHolder {
        final TextView title;
        final LinearLayout itemLayout;
        final TextView textCategory;
        final ImageView thumbnail;
        CardView cardView;
        final LinearLayout moreButton;

        RelativeVideoViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.txtVideoTitle);
            this.thumbnail = view.findViewById(R.id.imgThumbVideo);
            this.textCategory = view.findViewById(R.id.txtCatNamerel);
            this.itemLayout = view.findViewById(R.id.layoutItemClicked);
            this.cardView = view.findViewById(R.id.cardview_viewpager);
            this.moreButton = view.findViewById(R.id.lin_more);
            thumbnail.setOnClickListener(v -> onThumbnailClick(v));
            moreButton.setOnClickListener(v -> showMoreMenu(v));
        }

        private void onThumbnailClick(View v) {
            // LikeManager.tapCount is a static counter also advanced by CategoryAdapter2, so
            // taps in either list move toward the same next ad.
            LikeManager.tapCount++;
            try {
                // the interval between ads comes from the "main_list" preference
                if (adInterval > 0 && LikeManager.tapCount % adInterval == 0) {
                    final Intent intent = new Intent(activity, FullVideoLoadActivity.class);
                    if (items != null && items.size() != 0) {
                        // The adjusted index picks the item. A -1 position stays -1, so get throws
                        // and the outer catch logs it before any dialog is shown.
                        intent.putExtra("array", items.get(adjustPosition(getAdapterPosition())));
                        intent.putExtra("modelarray", items);
                        intent.putExtra("textname", String.valueOf(items.get(adjustPosition(getAdapterPosition())).getTitle()));
                        intent.putExtra("seemoreurl", seeMoreUrl);
                    }
                    progressDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // ADS equal to 1 takes the Facebook path; any other value takes AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        progressDialog.show();
                        // The Handler is made on the UI thread inside the click, so the launch
                        // runs there after 2000 ms while the dialog is showing.
                        new Handler().postDelayed(() -> {
                            launchAfterFbAd(intent);
                        }, 2000);
                        // Evaluated right after posting, so the init and show calls overlap the
                        // wait and the pending launch still runs.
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
                    // The direct path opens the player at once, with no dialog, and only when the
                    // list has items.
                    final Intent intent = new Intent(activity, FullVideoLoadActivity.class);
                    if (items != null && items.size() != 0) {
                        intent.putExtra("array", items.get(adjustPosition(getAdapterPosition())));
                        intent.putExtra("modelarray", items);
                        intent.putExtra("textname", String.valueOf(items.get(adjustPosition(getAdapterPosition())).getTitle()));
                        intent.putExtra("seemoreurl", seeMoreUrl);
                        activity.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Log.e("exception", "", e);
            }
        }

        private void launchAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            // The start is skipped for an empty list, yet the ad request and the ADS flip below
            // still happen.
            if (items != null && items.size() != 0) {
                activity.startActivity(intent);
            }
            showFbAd();
        }

        /**
         * Same as launchAfterFbAd, except that it requests the AdMob ad and sets ADS to 1.
         */
        private void launchAfterAdmobAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            if (items != null && items.size() != 0) {
                activity.startActivity(intent);
            }
            showAdmobAd();
        }

        private void showMoreMenu(View v) {
            // Anchored to the more button and aligned to its end edge.
            PopupMenu menu = new PopupMenu(activity, moreButton);
            menu.setGravity(Gravity.END);
            menu.inflate(R.menu.watch_later_menu);
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
            menu.show();
        }

        private boolean onMenuItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.menu_item_watch_later) {
                // Saves the item at the adjusted position through the most recent watchLater
                // instance, then confirms with a long Snackbar on snackbarParent.
                watchLater.saveFavorite(items.get(adjustPosition(getAdapterPosition())));
                Snackbar.make(snackbarParent, "Added to Watch Later", Snackbar.LENGTH_LONG).show();

            } else if (id == R.id.share) {
                try {
                    // Share opens the player with "share" set to "Share". It shows no ad and does
                    // not advance tapCount.
                    Intent intent = new Intent(activity, FullVideoLoadActivity.class);
                    if (items != null && items.size() != 0) {
                        intent.putExtra("array", items.get(adjustPosition(getAdapterPosition())));
                        intent.putExtra("share", "Share");
                        intent.putExtra("textname", String.valueOf(items.get(adjustPosition(getAdapterPosition())).getTitle()));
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
     * RelativeVideoViewHolder, the only type createItemViewHolder builds.
     */
    class RelativeVideoBaseViewHolder extends RecyclerView.ViewHolder {
        RelativeVideoBaseViewHolder(View view) {
            super(view);
        }
    }
}
