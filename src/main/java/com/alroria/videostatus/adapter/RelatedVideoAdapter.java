/*
 * Shows related videos as a grid of thumbnails, with a click counter that puts an interstitial ad
 * before every third video launch. Each thumbnail URL is a folder prefix from shared preferences,
 * followed by the item id with spaces escaped and a ".webp" suffix. On an ad click, a loading
 * dialog appears and, two seconds later, the video screen opens and an ad is shown; the stored ADS
 * setting picks which network is tried first, and each path flips the setting so the networks
 * alternate. Other clicks open the video screen at once. Each row's overflow menu can save the
 * video to watch later or open the video screen with a share marker.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class RelatedVideoAdapter extends RecyclerView.Adapter {
    /**
     * Positions from the view holders index into this list, and the whole list is sent to the
     * video screen with each launch.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Passed on unchanged as the "seemoreurl" extra in every launch.
     */
    private String seeMoreUrl;
    /**
     * Stays null until the first bind; the watch-later menu uses whichever instance the most
     * recent bind created, whatever row it was for.
     */
    private VideoDatabase watchLaterManager;
    final Activity activity;
    /**
     * Used only as the parent view for the "Added to Watch Later" Snackbar.
     */
    private LinearLayout rootLayout;
    /**
     * Replaced on each ad click and dismissed by the delayed launch, so it always refers to the
     * dialog from the latest ad click.
     */
    private AdLoadingDialog progressDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public RelatedVideoAdapter(Activity activity, ArrayList<VideoItem> videos, LinearLayout rootLayout, String seeMoreUrl) {
        this.activity = activity;
        this.videos = videos;
        this.rootLayout = rootLayout;
        this.seeMoreUrl = seeMoreUrl;
    }

    /**
     * The Facebook interstitial is shown only if it exists, has loaded and the "fb_status"
     * preference is "true", which is also the default when the preference is unset. Otherwise the
     * Unity "video" placement is tried under its own flag. If neither is ready, nothing is shown,
     * but the setting still flips.
     */
    private void showFacebookOrUnityAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // next time the AdMob path is taken
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Mirrors the Facebook path: the AdMob interstitial is used if it exists, has loaded and
     * "admob_status" is "true". Otherwise Unity is tried under its flag.
     */
    private void showAdmobOrUnityAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // next time the Facebook path is taken
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Runs for every row shown. The watch-later manager is an adapter field, so it is replaced on
     * each bind.
     */
    public void bindItem(final BaseViewHolder holder, final int position) {
        watchLaterManager = new VideoDatabase(activity);
        VideoItem item = videos.get(position);
        final RelatedViewHolder relatedViewHolder = (RelatedViewHolder) holder;
        relatedViewHolder.titleView.setText(String.valueOf(item.getTitle()));

        // Only spaces are escaped, so an id "my clip" becomes "my%20clip"; other characters go
        // into the URL as they are.
        String fileName = item.getId().replace(" ", "%20");


        relatedViewHolder.categoryView.setText(String.valueOf(item.getCategory()));
        SharedPreferences sharedPref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String folderUrl = sharedPref.getString("t_prelink", "");
        // The prefix and the id are joined directly, so the prefix must carry its own trailing
        // separator. For id "my clip", the result is prefix + "my%20clip.webp".
        String imgUrl = folderUrl + fileName + ".webp";
        // Picasso loads the image asynchronously into the thumbnail view of this recycled holder.
        Picasso.get().load(imgUrl).into(relatedViewHolder.thumbView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The view type is ignored, because every row uses the same grid layout.
     */
    public BaseViewHolder createItemView(ViewGroup viewGroup, int i) {
        return new RelatedViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, viewGroup, false));

    }

    class RelatedViewHolder extends BaseViewHolder {
        final TextView titleView;
        final ImageView thumbView;
        final TextView categoryView;
        final LinearLayout itemLayout;
        final LinearLayout moreButton;

        RelatedViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtVideoTitle);
            thumbView = itemView.findViewById(R.id.imgThumbVideo);
            categoryView = itemView.findViewById(R.id.txtCatNamerel);
            itemLayout = itemView.findViewById(R.id.layoutItemClicked);
            moreButton = itemView.findViewById(R.id.lin_more);
            // The listeners are attached once per holder. The click handlers look up
            // getAdapterPosition() when they run, so a recycled holder acts on the row it
            // currently shows.
            thumbView.setOnClickListener(this::onThumbClick);
            moreButton.setOnClickListener(this::onMoreClick);
        }

        private void onThumbClick(View ignoredView) {
            // The counter is a static field on LikeManager, so its count carries over between
            // adapter instances. For example, counts 3, 6 and 9 take the ad path.
            LikeManager.adCounter++;
            try {
                // every third click shows an interstitial before opening the video
                if (LikeManager.adCounter % 3 == 0) {
                    Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                    if (videos != null && videos.size() != 0) {
                        intent.putExtra("array", videos.get(getAdapterPosition()));
                        intent.putExtra("modelarray", videos);
                        intent.putExtra("textname", String.valueOf(videos.get(getAdapterPosition()).getTitle()));
                        intent.putExtra("seemoreurl", seeMoreUrl);
                    }
                    progressDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // A stored value of 1 takes the Facebook path; any other value takes the AdMob
                    // path.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        progressDialog.show();
                        // The Handler is created on the click's thread, the main thread, so the
                        // launch runs there after 2000 ms while the dialog is showing.
                        new Handler().postDelayed(() -> launchAfterFbAd(intent), 2000);
                        // If the interstitial is not loaded, the app-wide loader is asked to start
                        // again. The launch is already scheduled, though, and it shows whatever ad
                        // is ready when the two seconds are up.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        progressDialog.show();
                        new Handler().postDelayed(() -> launchAfterAdmobAd(intent), 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }
                } else {
                    // Non-ad clicks build the same extras and start the screen at once, without a
                    // dialog or delay.
                    try {
                        Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                        if (videos != null && videos.size() != 0) {
                            intent.putExtra("array", videos.get(getAdapterPosition()));
                            intent.putExtra("modelarray", videos);
                            intent.putExtra("textname", String.valueOf(videos.get(getAdapterPosition()).getTitle()));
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

        private void launchAfterFbAd(Intent intent) {
            // If the activity has been destroyed during the two-second wait, the dialog, the
            // launch and the ad are all skipped.
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            // The video screen is started first, and then the interstitial is shown.
            activity.startActivity(intent);
            showFacebookOrUnityAd();
        }

        private void launchAfterAdmobAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            activity.startActivity(intent);
            showAdmobOrUnityAd();
        }

        private void onMoreClick(View view) {
            // The popup is anchored to this row's more button.
            PopupMenu popup = new PopupMenu(activity, moreButton);
            popup.inflate(R.menu.watch_later_menu);
            popup.setOnMenuItemClickListener(this::onMenuItemClicked);
            popup.show();
        }

        private boolean onMenuItemClicked(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_item_watch_later:
                    // This saves the current row's video through the watch-later manager that the
                    // latest bind created.
                    watchLaterManager.saveFavorite(videos.get(getAdapterPosition()));
                    Snackbar.make(rootLayout, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {
                        // This is the same launch as a plain click, plus a "share" extra. It never
                        // counts toward the ad counter.
                        Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                        if (videos != null && videos.size() != 0) {
                            intent.putExtra("array", videos.get(getAdapterPosition()));
                            intent.putExtra("share", "Share");
                            intent.putExtra("textname", String.valueOf(videos.get(getAdapterPosition()).getTitle()));
                            intent.putExtra("modelarray", videos);
                            intent.putExtra("seemoreurl", seeMoreUrl);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("exception", "", e);
                    }
                    break;
                default:
                    break;
            }
            // Returning false tells the popup that the click was not consumed.
            return false;
        }
    }
}
