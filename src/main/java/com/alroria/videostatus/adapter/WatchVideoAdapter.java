/*
 * Binds a list of videos to a RecyclerView: a null entry shows a progress row, and any other entry
 * a row with thumbnail, title and category. A thumbnail tap opens VideoLoadActivity with the
 * video, the whole list and a "search" extra. On every adInterval-th tap, counted by the static
 * LikeManager.tapCount shared with RelatedVideoAdapter2, a loading dialog shows for two seconds,
 * then the video opens and an interstitial is shown, alternating Facebook and AdMob through
 * ConfigKey.ADS. The more menu offers share, and the delete button hands the video to the
 * DeleteListener set through setDeleteListener.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.model.VideoItem;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class WatchVideoAdapter extends RecyclerView.Adapter {
    private Activity context;
    private ArrayList<VideoItem> videos;
    /**
     * Must be set through setDeleteListener before any delete tap, because onDeleteClicked calls
     * it without a null check.
     */
    private DeleteListener deleteListener;
    /**
     * Parsed on each bind from the "main_list" preference. It stays 0, which turns ads off, until
     * a parse succeeds.
     */
    private int adInterval;
    private AdLoadingDialog adLoader;

    @Override
    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindVideo((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WatchVideoAdapter(Activity context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void showFbOrUnityAd() {
        if (MainApp.interstitialAd != null
                && MainApp.interstitialAd.isAdLoaded()
                && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady()) {
            if (MainApp.prefs.getString("unity_status", "true").equals("true"))
                UnityAds.show(context, "video");
        }
        // Puts AdMob next: the following ad tap sees an ADS value other than 1 and takes the AdMob
        // path.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    public void showAdmobOrUnityAd() {
        if (MainApp.adMobInterstitial != null
                && MainApp.adMobInterstitial.isLoaded()
                && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady()) {
            if (MainApp.prefs.getString("unity_status", "true").equals("true"))
                UnityAds.show(context, "video");
        }
        // Puts Facebook next for the following ad tap.
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void bindVideo(BaseHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder.getItemViewType() == 1) {
            WatchVideoHolder videoHolder = (WatchVideoHolder) holder;
            VideoItem video = videos.get(position);

            // The thumbnail URL is the "t_prelink" prefix, plus the id with spaces escaped as %20,
            // plus ".webp".
            String encodedId = video.getId().replace(" ", "%20");
            SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String thumbUrlPrefix = prefs.getString("t_prelink", "");
            String adIntervalText = prefs.getString("main_list", "");
            // An empty or non-numeric value leaves adInterval at its previous value.
            try {
                adInterval = Integer.parseInt(adIntervalText);
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
            Picasso.get()
                    .load(thumbUrlPrefix + encodedId + ".webp")
                    .into(videoHolder.thumbnail);
            videoHolder.title.setText(String.valueOf(videos.get(position).getTitle()));
            videoHolder.categoryText.setText(String.valueOf(videos.get(position).getCategory()));
        }
    }

    class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get type 0 and show the progress layout; all others are video rows.
        return videos.get(position) != null ? 1 : 0;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.spical_screen_progress, parent, false));
            case 1:
                return new WatchVideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_watch_video, parent, false));
        }
        // Types other than 0 and 1 get no holder.
        return null;
    }

    public class ProgressHolder extends BaseHolder {
        ProgressBar progressBar;

        ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Unlike RelatedVideoAdapter2, the handlers index videos with getAdapterPosition directly,
     * without any adjustment.
     */
    public class WatchVideoHolder extends BaseHolder {
        TextView title, categoryText;
        ImageView thumbnail;
        View itemLayout;
        LinearLayout moreLayout, deleteLayout;

        @SuppressLint("WrongConstant")
        WatchVideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgThumbVideo);
            title = itemView.findViewById(R.id.txtVideoTitle);
            itemLayout = itemView.findViewById(R.id.layoutItemClicked);
            categoryText = itemView.findViewById(R.id.txtCatName);
            deleteLayout = itemView.findViewById(R.id.delete_linear);
            moreLayout = itemView.findViewById(R.id.lin_more);

            thumbnail.setOnClickListener(this::onThumbnailClicked);
            moreLayout.setOnClickListener(this::showMoreMenu);
            deleteLayout.setOnClickListener(this::onDeleteClicked);
        }

        private void onThumbnailClicked(View v) {
            LikeManager.tapCount += 1;

            // With adInterval 3, taps 3, 6 and 9 go through an ad. Because tapCount is shared,
            // taps in either adapter count toward the next ad.
            if (adInterval > 0 && LikeManager.tapCount % adInterval == 0) {
                Intent i = new Intent(context, VideoLoadActivity.class);
                i.putExtra("array", videos.get(getAdapterPosition()));
                i.putExtra("modelarray", videos);
                i.putExtra("search", "search");

                adLoader = new AdLoadingDialog(context, "Showing Ad...");
                // ADS equal to 1 picks Facebook, and anything else picks AdMob. The show method
                // run after the delay flips ADS, so the next ad uses the other network.
                if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                    Log.e("FBLoaded", " FB Loaded");
                    adLoader.show();
                    // The dialog shows for two seconds before the video opens and the ad is shown.
                    new Handler().postDelayed(() -> openAfterFbAd(i), 2000);
                    // If the Facebook interstitial is not loaded yet, MainApp's Facebook init and
                    // show calls run during the wait.
                    if (!MainApp.interstitialAd.isAdLoaded()) {
                        Log.e("failfb", " FB Load Fail");
                        MainApp.initFacebookAds(context);
                        MainApp.showFacebookAd();
                    }
                } else {
                    Log.e("ADMLoaded", " Ad Mob Loaded");
                    adLoader.show();
                    new Handler().postDelayed(() -> openAfterAdmobAd(i), 2000);
                    if (!MainApp.adMobInterstitial.isLoaded()) {
                        Log.e("failadmob", " Admob Load Fail");
                        MainApp.initAdMobAds(context);
                        MainApp.showAdMobAd();
                    }
                }
            } else {
                Intent intent = new Intent(context, VideoLoadActivity.class);
                intent.putExtra("array", videos.get(getAdapterPosition()));
                intent.putExtra("modelarray", videos);
                intent.putExtra("search", "search");
                context.startActivity(intent);
            }
        }

        private void openAfterFbAd(Intent i) {
            // Stops if the activity was destroyed during the delay, leaving the dialog up and ADS
            // unchanged.
            if (context.isDestroyed()) return;
            adLoader.dismiss();
            // The video opens first; the interstitial or the Unity fallback is shown after it.
            context.startActivity(i);
            showFbOrUnityAd();
        }

        private void openAfterAdmobAd(Intent i) {
            if (context.isDestroyed()) return;
            adLoader.dismiss();
            context.startActivity(i);
            showAdmobOrUnityAd();
        }

        private void showMoreMenu(View v) {
            PopupMenu menu = new PopupMenu(context, moreLayout);
            menu.setGravity(Gravity.END);
            menu.inflate(R.menu.share_menu);
            menu.setOnMenuItemClickListener(this::onMenuItemClicked);
            menu.show();
        }

        /**
         * Only the share item is handled. It sends the same extras as a plain thumbnail tap, plus
         * "share", and returns false so the click is not marked as consumed.
         */
        private boolean onMenuItemClicked(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.share:
                    try {
                        Intent i = new Intent(context, VideoLoadActivity.class);
                        i.putExtra("array", videos.get(getAdapterPosition()));
                        i.putExtra("share", "Share");
                        i.putExtra("modelarray", videos);
                        i.putExtra("search", "search");
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("exception", "", e);
                    }
                    break;
            }
            return false;
        }

        private void onDeleteClicked(View v) {
            // Passes the tapped video and its delete button to the listener; this adapter does not
            // change its own list here.
            deleteListener.onDeleteButtonClicked(videos.get(getAdapterPosition()), deleteLayout);
        }
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Callback for delete taps; it receives the row's video and that row's delete button view.
     */
    public interface DeleteListener {
        void onDeleteButtonClicked(VideoItem video, LinearLayout deleteLayout);
    }

}
