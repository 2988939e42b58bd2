/*
 * Binds a list of VideoItem rows into a RecyclerView, where a null entry becomes a progress row
 * (type 0) and any other entry a video row (type 1). Binding fills counts, title, category and a
 * thumbnail, reads the ad tap interval from preferences, and reloads the favourites list saved
 * under "favriteArray" to decide each row's like icon. Tapping a thumbnail opens
 * VideoLoadActivity. On every adInterval-th tap, counted in the static LikeManager.tapCount, it
 * first shows a loading dialog and then an interstitial whose network alternates through the
 * ConfigKey.ADS setting. Like toggles and the watch-later menu use the LikeManager and
 * VideoDatabase created during binding, so those handlers depend on a bind having run first.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class VideoListAdapter3 extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VideoItem> videos;
    /**
     * Suffix for each group of three digits past the first, so index 0 is thousands and index 1 is
     * millions.
     */
    private static final char[] UNIT_SUFFIXES = {
            'K', 'M', 'G', 'T', 'P', 'E'
    };
    /**
     * Same list object the caller passed in; every video-row bind clears it and refills it from
     * storage, so the caller's list changes too.
     */
    private ArrayList<VideoItem> favourites;
    private RelativeLayout rootLayout;
    private String seeMoreUrl;
    private LikeManager likeManager;
    private VideoDatabase watchLaterStore;
    /**
     * Every how many thumbnail taps an ad is shown; it stays 0 until a bind parses the "main_list"
     * preference, and 0 means no ads.
     */
    private int adInterval;
    /**
     * Created for each ad tap and dismissed by the delayed launch callback that runs two seconds
     * later.
     */
    private AdLoadingDialog adDialog;


    //===================================================================================
//                             CONSTRUCTOR
//===================================================================================
    public VideoListAdapter3(Activity activity, ArrayList<VideoItem> videos, ArrayList<VideoItem> favourites, RelativeLayout rootLayout, String seeMoreUrl) {
        // References are stored as given, so later changes to videos or favourites by either side
        // are seen by both.
        this.activity = activity;
        this.videos = videos;
        this.favourites = favourites;
        this.rootLayout = rootLayout;
        this.seeMoreUrl = seeMoreUrl;
    }


    /**
     * Prefers the Facebook interstitial when it is loaded and "fb_status" is "true", otherwise the
     * Unity "video" placement. Whatever was shown, it writes ADS=2, so the next ad tap takes the
     * AdMob path.
     */
    public void showFbAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Mirror of showFbAd for AdMob; writing ADS=1 sends the next ad tap back to the Facebook path,
     * so the two networks alternate.
     */
    public void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

//===================================================================================
//                      ADJUST FOR ADS
//===================================================================================

    private int adjustForAds(int position) {
        // Subtracts one for each complete block of nine counted by position+1, e.g. 7 gives 7, 8
        // gives 8-1=7, 17 gives 17-2=15.
        return position - (position + 1) / 9;  //for 9th position
    }

    /**
     * Shortens counts of 1000 or more to at most three significant characters plus a suffix, e.g.
     * 1500 gives "1.5K", 25000 gives "25K", 1000000 gives "1M"; values under 1000 are returned as
     * plain digits.
     */
    private static String formatCount(long count) {
        if (count < 1000) return String.valueOf(count);
        String string = String.valueOf(count);
        int len = string.length() - 1;
        // The digit count minus one, taken mod 3 and plus one, is the length of the leading group,
        // e.g. "25000" has len 4, so firstLen is 2 and suffixIndex is 1.
        int firstLen = ((len) % 3) + 1;
        int suffixIndex = (len) / 3;
        // Four chars are enough: either up to three leading digits and a suffix, or one digit,
        // '.', one digit and a suffix.
        char[] value = new char[4];
        for (int i = 0; i < firstLen; i++) {
            value[i] = string.charAt(i);
        }
        int valueLen = firstLen;
        // Only a one-digit lead gets a decimal, and only when the next digit is not zero, so
        // 1000000 gives "1M" rather than "1.0M".
        if (firstLen == 1 && string.charAt(1) != '0') {
            value[valueLen++] = '.';
            value[valueLen++] = string.charAt(1);
        }
        // count >= 1000 makes suffixIndex at least 1, so the index is never negative.
        value[valueLen++] = UNIT_SUFFIXES[suffixIndex - 1];
        return new String(value, 0, valueLen);
    }


//===================================================================================
//                         BIND VIEW HOLDER
//===================================================================================

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Every holder comes from buildViewHolder, which only builds BaseViewHolder subclasses.
        bindVideo((BaseViewHolder) holder, position);
    }

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void bindVideo(BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Progress rows have nothing to bind.
        if (holder.getItemViewType() == 1) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

            VideoItem model = videos.get(position);

            // Recreated on every bind; the click handlers of all rows then use whichever instances
            // the latest bind created.
            likeManager = new LikeManager(activity);
            watchLaterStore = new VideoDatabase(activity);
            // View and status strings are parsed as longs, and status holds the like count shown
            // next to the like icon.
            videoViewHolder.viewsText.setText(formatCount(Long.parseLong(model.getView())));
            videoViewHolder.likeCountText.setText(formatCount(Long.parseLong(model.getStatus())));
            videoViewHolder.titleText.setText(String.valueOf(videos.get(position).getTitle()));
            videoViewHolder.categoryText.setText(String.valueOf(videos.get(position).getCategory()));
            // Spaces in the id become %20 because the id is placed straight into the thumbnail URL
            // built from the "t_prelink" prefix plus id plus ".webp".
            String encodedId = videos.get(position).getId().replace(" ", "%20");
            SharedPreferences prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String thumbUrlPrefix = prefs.getString("t_prelink", "");
            String adIntervalText = prefs.getString("main_list", "");
            try {
                // If adIntervalText does not parse as an int, adInterval keeps its previous value.
                adInterval = Integer.parseInt(adIntervalText);

            } catch (NumberFormatException ex) {
                System.out.println("Could not parse " + ex);

            }

            Picasso.get().load(thumbUrlPrefix + encodedId + ".webp").into(videoViewHolder.thumbImage);
            //get favorite videos array if not null than load into adapter
            HomeContent content = ContentStore.loadContent(activity, "favriteArray");
            // The stored list replaces the in-memory one only when both the content and its video
            // list are present.
            if (content != null) {
                if (content.getVideos() != null) {
                    favourites.clear();
                    favourites.addAll(content.getVideos());
                }
            }
            // The row starts unliked, as a recycled row may show another video's like. The first
            // favourite with this id that is also selected marks it as liked and stops the scan.
            videos.get(position).setSelected(false);
            videoViewHolder.likeImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_img_like));
            for (int i = 0; i < favourites.size(); i++) {
                if (favourites.get(i).getId().equals(videos.get(position).getId())) {
                    if (favourites.get(i).isSelected()) {
                        videoViewHolder.likeCountText.setText(formatCount(Long.parseLong(model.getStatus())));
                        videoViewHolder.likeImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_popular));
                        videos.get(position).setSelected(true);

                        break;
                    }
                } else {
                    // A favourite with a different id resets the row to the unliked state it
                    // already started in, so rows after a selected match are never reached.
                    videos.get(position).setSelected(false);
                    videoViewHolder.likeCountText.setText(formatCount(Long.parseLong(model.getStatus())));
                    videoViewHolder.likeImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_img_like));

                }
            }
        }
    }



    @Override
    public int getItemCount() {
        return videos.size();
    }

//===================================================================================
//                           BASE ViEW HOLDER
//===================================================================================

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer and maps to the progress row type.
        return videos.get(position) != null ? 1 : 0;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

//===================================================================================
//                          CREATE VIEW HOLDER
//===================================================================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Types 0 and 1 are the only values getItemViewType returns; any other type returns null.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ProgressViewHolder(LayoutInflater.from(activity).inflate(R.layout.spical_screen_progress, parent, false));
            case 1:
                return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_video, parent, false));
            default:
                return null;
        }
    }

    public class ProgressViewHolder extends BaseViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }

    public class VideoViewHolder extends BaseViewHolder {
        TextView titleText;
        ImageView thumbImage;
        LinearLayout moreLayout;
        ImageView likeImage;
        TextView viewsText;
        TextView likeCountText;
        TextView categoryText;
        LinearLayout itemLayout;

        /**
         * Views are looked up once per holder, and three click listeners are attached that read
         * the holder's adapter position when clicked.
         */
        VideoViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txtVideoTitle);
            thumbImage = view.findViewById(R.id.imgThumbVideo);
            moreLayout = view.findViewById(R.id.rel_more);
            likeImage = view.findViewById(R.id.img_like);
            viewsText = view.findViewById(R.id.txtview);
            likeCountText = view.findViewById(R.id.txtlike);
            categoryText = view.findViewById(R.id.txtCatName);
            itemLayout = view.findViewById(R.id.layoutItemClicked);

            moreLayout.setOnClickListener(v -> VideoViewHolder.this.showPopupMenu(v));

            thumbImage.setOnClickListener(v -> VideoViewHolder.this.openVideoWithAd(v));

            likeImage.setOnClickListener(v -> VideoViewHolder.this.toggleLike(v));

        }


        private void showPopupMenu(View v) {
            // The menu is anchored to the "more" layout and aligned to its end edge.
            PopupMenu popupMenu = new PopupMenu(activity, moreLayout);
            popupMenu.setGravity(Gravity.END);
            popupMenu.inflate(R.menu.watch_later_menu);
            popupMenu.setOnMenuItemClickListener(item -> VideoViewHolder.this.handleMenuItem(item));
            popupMenu.show();
        }

        /**
         * Returns false in every case, including after handling an item.
         */
        private boolean handleMenuItem(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_watch_later:
                    // Saves through the VideoDatabase created by the latest bind, using the
                    // ad-adjusted position to pick the item.
                    watchLaterStore.saveFavorite(videos.get(adjustForAds(getAdapterPosition())));
                    Snackbar.make(rootLayout, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {

                        Intent i = new Intent(activity, VideoLoadActivity.class);
                        // Checked before indexing, so an empty list ends the share with false
                        // instead of throwing.
                        if (videos == null || videos.size() == 0)
                            return false;
                        i.putExtra("array", videos.get(adjustForAds(getAdapterPosition())));
                        i.putExtra("modelarray", videos);
                        i.putExtra("seemoreurl", seeMoreUrl);
                        // The extra "share" set to "Share" is what separates this launch from a
                        // plain thumbnail tap.
                        i.putExtra("share", "Share");
                        activity.startActivity(i);


                    } catch (Exception ex) {
                        Log.e("exception", "", ex);
                    }
                    break;
            }
            return false;
        }

        private void openVideoWithAd(View v) {
            // Static counter shared by every row, so the ad cadence counts taps across the whole
            // list.
            LikeManager.tapCount++;
            try {
                // With adInterval 3, taps 3, 6 and 9 take the ad path; with adInterval 0, every
                // tap opens the video directly.
                if (adInterval > 0 && LikeManager.tapCount % adInterval == 0) {
                    Intent i = new Intent(activity, VideoLoadActivity.class);
                    if (videos != null && videos.size() != 0) {
                        i.putExtra("array", videos.get(adjustForAds(getAdapterPosition())));
                        i.putExtra("modelarray", videos);
                        i.putExtra("seemoreurl", seeMoreUrl);
                    }
                    adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // ADS==1 selects Facebook; any other stored value, including 2, takes the
                    // AdMob branch.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        adDialog.show();
                        // The dialog stays up for 2000 ms before the launch callback dismisses it,
                        // starts the video and shows the ad.
                        new Handler().postDelayed(() -> VideoViewHolder.this.launchAfterFbAd(i), 2000);


                        // When isAdLoaded() returns false, Facebook ads are initialised and shown
                        // through MainApp while the delayed launch is still pending.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        adDialog.show();
                        new Handler().postDelayed(() -> VideoViewHolder.this.launchAfterAdmobAd(i), 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();

                        }
                    }
                } else {

                    // Plain tap path: opens the video straight away with the selected item, the
                    // whole list and the see-more URL.
                    Intent i = new Intent(activity, VideoLoadActivity.class);
                    if (videos == null || videos.size() == 0)
                        return;
                    i.putExtra("array", videos.get(adjustForAds(getAdapterPosition())));
                    i.putExtra("modelarray", videos);
                    i.putExtra("seemoreurl", seeMoreUrl);
                    activity.startActivity(i);


                }
            } catch (Exception ex) {
                Log.e("exception", "", ex);
            }
        }

        private void launchAfterFbAd(Intent i) {
            // The callback runs two seconds later, so it stops if the activity was destroyed in
            // the meantime.
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            if (videos != null && videos.size() != 0) {
                // The video activity starts before the ad is shown, so the interstitial appears on
                // top of it.
                activity.startActivity(i);
            }
            showFbAd();
        }

        private void launchAfterAdmobAd(Intent i) {
            if (activity.isDestroyed()) return;
            adDialog.dismiss();
            if (videos != null && videos.size() != 0) {
                activity.startActivity(i);
            }
            showAdmobAd();
        }

        /**
         * Flips the item's selected flag and updates the icon, the LikeManager record, the shown
         * count and the persisted favourites to match.
         */
        private void toggleLike(View v) {
            if (videos.get(adjustForAds(getAdapterPosition())).isSelected()) {
                likeImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_img_like));
                videos.get(adjustForAds(getAdapterPosition())).setSelected(false);
                likeManager.unlikeVideo(videos.get(adjustForAds(getAdapterPosition())), rootLayout);
                String numberString = likeCountText.getText().toString();
                // Plain numbers like "12" are adjusted directly (12 becomes 11, 0 stays 0);
                // shortened text like "1.5K" does not match, so the stored status is re-shown
                // unchanged.
                if (numberString.matches("[0-9.]*")) {
                    int likeCount = Integer.parseInt(numberString) - 1;
                    if (likeCount == -1) {
                        likeCount = 0;
                    }
                    videos.get(adjustForAds(getAdapterPosition())).setStatus(String.valueOf(likeCount));
                    likeCountText.setText(String.valueOf(likeCount));
                } else {
                    likeCountText.setText(formatCount(Long.parseLong(videos.get(adjustForAds(getAdapterPosition())).getStatus())));
                }
                // Removes favourites whose id matches the item being unliked.
                for (int i = 0; i < favourites.size(); i++) {
                    if (favourites.get(i).getId().equals(videos.get(adjustForAds(getAdapterPosition())).getId())) {
                        favourites.remove(i);

                    }
                }
                // The whole favourites list is saved under the same key that bindVideo reads, so
                // the next bind shows the change.
                HomeContent content = new HomeContent();
                content.setVideos(favourites);
                ContentStore.saveContent(content, activity, "favriteArray");
            } else {
                String numberString = likeCountText.getText().toString();
                if (numberString.matches("[0-9.]*")) {
                    // "12" becomes 13, and the new value is stored back into the item's status as
                    // well as shown.
                    int likeCount = Integer.parseInt(numberString) + 1;
                    videos.get(adjustForAds(getAdapterPosition())).setStatus(String.valueOf(likeCount));
                    likeCountText.setText(String.valueOf(likeCount));
                } else {
                    likeCountText.setText(formatCount(Long.parseLong(videos.get(adjustForAds(getAdapterPosition())).getStatus())));
                }
                videos.get(adjustForAds(getAdapterPosition())).setSelected(true);
                likeManager.likeVideo(videos.get(adjustForAds(getAdapterPosition())), rootLayout);
                // The item itself is added to favourites, carrying its selected flag that
                // bindVideo later checks.
                favourites.add(videos.get(adjustForAds(getAdapterPosition())));
                likeImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_popular));
                HomeContent content = new HomeContent();
                content.setVideos(favourites);
                ContentStore.saveContent(content, activity, "favriteArray");
            }

        }
    }
}
