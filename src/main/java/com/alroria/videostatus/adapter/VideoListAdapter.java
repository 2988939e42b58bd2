/*
 * Shows a RecyclerView list of videos, where a null entry is drawn as a loading progress row and
 * every other entry as a video row. Binding fills the thumbnail, title and category, and refreshes
 * the ad interval from shared preferences. Tapping a thumbnail opens the video screen. On every
 * adInterval-th click across the app, it first shows a loading dialog, waits two seconds, starts
 * the screen and tries an interstitial, alternating between Facebook and AdMob through the ADS
 * setting. A row's more menu offers sharing, and its delete button passes the row's position to a
 * DeleteListener.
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
import com.alroria.videostatus.ClickCounter;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VideoItem> videos;

    /**
     * Refreshed from the "main_list" preference each time a video row is bound. It stays 0 until a
     * value parses, and a value of 0 or less turns the ad path off.
     */
    private int adInterval;
    private AdLoadingDialog adDialog;

    /**
     * Must be set with setDeleteListener before any delete button is tapped.
     */
    private DeleteListener listener;

    public interface DeleteListener {
        /**
         * Receives the adapter position and the row's delete button.
         */
        void onDeleteButtonClicked(int i, LinearLayout l);
    }

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;

        this.videos = videos;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Tries the Facebook interstitial first, then Unity's "video" placement, each only when ready
     * and when its status preference is "true" or absent. ADS becomes 2 either way, so the next ad
     * click uses AdMob.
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
     * Same order, with the AdMob interstitial first; ADS goes back to 1 so the next ad click uses
     * Facebook.
     */
    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }


    // Base view holder shared by the progress row and the video rows.
    class ItemViewHolder extends  RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // This class is for showing the loading progress row.
    public class ProgressHolder extends ItemViewHolder {

        ProgressBar progressBar;
        ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    // This class is for showing video items.
    public class VideoHolder extends ItemViewHolder {

        ImageView thumb;
        TextView title;
        View clickArea;
        LinearLayout moreButton, deleteButton;
        TextView categoryName;

        @SuppressLint("WrongConstant")
        VideoHolder(View v) {
            super(v);
            thumb = v.findViewById(R.id.imgThumbVideo);
            title = v.findViewById(R.id.txtVideoTitle);
            clickArea = v.findViewById(R.id.layoutItemClicked);
            deleteButton = v.findViewById(R.id.delete_linear);
            categoryName = v.findViewById(R.id.txtCatName);
            moreButton = v.findViewById(R.id.lin_more);

            // Listeners are attached once per holder. Each one reads getAdapterPosition at click
            // time, so it follows whichever row the holder is bound to at that moment.
            thumb.setOnClickListener(this::onThumbClicked);
            moreButton.setOnClickListener(this::onMoreClicked);
            deleteButton.setOnClickListener(this::onDeleteClicked);
        }

        private void onThumbClicked(View view) {
            // every adInterval-th click across the app shows an interstitial first
            ClickCounter.count++;
            try {
                // Example: with adInterval 5, counter values 5, 10 and 15 take the ad path, and
                // all other clicks open the video at once.
                if (adInterval > 0 && ClickCounter.count % adInterval == 0) {
                    Intent i = new Intent(activity, VideoLoadActivity.class);
                    i.putExtra("array", videos.get(getAdapterPosition()));
                    i.putExtra("modelarray", videos);
                    // The "search" extra is always set to "search" in this adapter.
                    i.putExtra("search", "search");

                    adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // ADS equal to 1 takes the Facebook path; any other value takes the AdMob
                    // path.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        adDialog.show();
                        new Handler().postDelayed(() -> startAfterFbAd(i), 2000);

                        // This check runs right away, while the delayed start is still pending.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        adDialog.show();
                        new Handler().postDelayed(() -> startAfterAdmobAd(i), 2000);

                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }

                } else {
                    Intent i1 = new Intent(activity, VideoLoadActivity.class);
                    i1.putExtra("array", videos.get(getAdapterPosition()));
                    i1.putExtra("modelarray", videos);
                    i1.putExtra("search", "search");
                    activity.startActivity(i1);
                }
            } catch (Exception e) {
                // A failed lookup or a failed ad call ends up here and the click does nothing
                // more. One such failure is getAdapterPosition returning NO_POSITION (-1) during a
                // layout change.
                Log.e("exception", "", e);
            }
        }

        private void startAfterFbAd(Intent intent) {
            // If the activity was destroyed during the two-second wait, nothing is launched and
            // the dialog is not dismissed here.
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            activity.startActivity(intent);
            showFbAd();
        }

        private void startAfterAdmobAd(Intent intent) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            activity.startActivity(intent);
            showAdmobAd();
        }

        private void onMoreClicked(View view) {
            PopupMenu popupMenu = new PopupMenu(activity, moreButton);
            // The menu is anchored to the more button and aligned to its end edge.
            popupMenu.setGravity(Gravity.END);
            popupMenu.inflate(R.menu.share_menu);

            popupMenu.setOnMenuItemClickListener(this::onShareMenuItem);
            popupMenu.show();
        }

        private boolean onShareMenuItem(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.share) {
                Intent intent = new Intent(activity, VideoLoadActivity.class);
                intent.putExtra("array", videos.get(getAdapterPosition()));
                // Same launch as a thumbnail tap with an added "share" extra, and this path never
                // goes through the ad logic.
                intent.putExtra("share", "Share");
                intent.putExtra("modelarray", videos);
                intent.putExtra("search", "search");
                activity.startActivity(intent);
            }
            // Returning false leaves the menu event unconsumed.
            return false;
        }

        private void onDeleteClicked(View view) {
            listener.onDeleteButtonClicked(getAdapterPosition(), deleteButton);
        }
    }// end viewholder of video items

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindVideoItem((ItemViewHolder) holder, position);
    }

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void bindVideoItem(ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Only video rows (type 1) are bound; progress rows need no data.
        if(holder.getItemViewType() == 1) {
            VideoHolder itemHolder = (VideoHolder) holder;

            VideoItem model = videos.get(position);
            // Spaces in the id become %20 before ".webp" is appended to the "t_prelink" prefix,
            // e.g. id "a b" gives the prefix + "a%20b.webp".
            String encodedId = model.getId().replace(" ", "%20");

            SharedPreferences prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String thumbUrlPrefix = prefs.getString("t_prelink", "");

            String adIntervalText = prefs.getString("main_list", "");
            try {
                // A value that does not parse leaves the previous interval in place.
                adInterval = Integer.parseInt(adIntervalText);

            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }

            Picasso.get()
                    .load(thumbUrlPrefix + encodedId + ".webp")
                    .into(itemHolder.thumb);

            // Appending "" converts the value to a String, so a null title or category shows as
            // the text "null".
            itemHolder.title.setText(model.getTitle() + "");
            itemHolder.categoryName.setText(model.getCategory() + "");
        }

    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override public int getItemCount() {
        return videos.size();
    }

    // 1 = video row, 0 = loading progress row
    @Override
    public int getItemViewType(int position) {
        // Example: a list [video, video, null] gives the types 1, 1, 0, so the last row shows a
        // progress bar.
        return (videos.get(position) != null ? 1 : 0);
    }

    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // getItemViewType only produces types 0 and 1; any other type yields null here.
                return new ProgressHolder(LayoutInflater.from(activity).inflate(R.layout.spical_screen_progress, parent, false));
            case 1:
                return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_watch_video, parent, false));

            default: return null;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


}
