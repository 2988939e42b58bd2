/*
 * Binds a list of videos to a RecyclerView. A null entry shows a progress row, and any other entry
 * shows a video row with view and like counts, title, category and thumbnail. Each bind reads the
 * thumbnail URL prefix and the ad interval from the "MyPref" preferences, and reloads the stored
 * favourites, which decide the row's like icon. The holder's listeners open
 * RelatedVideoLoadActivity, toggle likes and save favourites back to storage, or add the video to
 * watch later. On every adInterval-th thumbnail tap, counted across adapters, a loading dialog
 * shows for two seconds, then the video opens and an interstitial is shown, with the ad network
 * switching each time.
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

import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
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
import java.util.regex.Pattern;

/**
 * Extends the raw RecyclerView.Adapter, so the overridden callbacks take the base ViewHolder type
 * and cast it to BaseHolder.
 */
public class RelatedVideoAdapter2 extends RecyclerView.Adapter {
    private Activity context;
    /**
     * videos is indexed directly by bind position. favourites is the caller's own list object:
     * each bind refills it from storage and like taps edit it in place.
     */
    private ArrayList<VideoItem> videos, favourites;
    /**
     * Both managers are created anew on every video-row bind and are later used by the holders'
     * like and watch-later handlers.
     */
    private LikeManager likeManager;
    private VideoDatabase watchLaterManager;
    private View snackbarView;
    /**
     * Thumbnail taps show ads only while this is above zero. It stays 0 until a bind parses a
     * number from "main_list", and a failed parse keeps the last value.
     */
    private int adInterval;
    private String seeMoreUrl;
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

    public RelatedVideoAdapter2(Activity context, ArrayList<VideoItem> videos, ArrayList<VideoItem> favourites, RelativeLayout snackbarView, String seeMoreUrl) {
        this.context = context;
        this.videos = videos;
        this.favourites = favourites;
        this.snackbarView = snackbarView;
        this.seeMoreUrl = seeMoreUrl;
    }

    /**
     * Shows the Facebook interstitial only when it exists, isAdLoaded() returns true and
     * "fb_status" is "true" (an unset value counts as "true"). Otherwise it falls back to Unity's
     * "video" placement if Unity is ready and "unity_status" is "true".
     */
    private void showFbOrUnityAd() {
        if (MainApp.interstitialAd != null
                && MainApp.interstitialAd.isAdLoaded()
                && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady()) {
            if (MainApp.prefs.getString("unity_status", "true").equals("true"))
                UnityAds.show(context, "video");
        }
        // Marks AdMob as the next network, so the following ad tap in onThumbnailClicked takes the
        // AdMob path. This is written whether or not any ad was actually shown.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Uses the same fallback as showFbOrUnityAd, but checks the AdMob interstitial and the
     * "admob_status" flag. It then sets ADS to 1, so the next ad tap uses Facebook.
     */
    public void showAdmobOrUnityAd() {
        if (MainApp.adMobInterstitial != null
                && MainApp.adMobInterstitial.isLoaded()
                && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady()) {
            if (MainApp.prefs.getString("unity_status", "true").equals("true"))
                UnityAds.show(context, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    // Converts an adapter position to a list index, discounting one slot in every nine.
    private int adjustPosition(int adapterPosition) {
        // Integer division drops one slot per full nine: positions 0 to 7 map to themselves, 8
        // maps to 7, 16 and 17 both map to 15.
        return adapterPosition - ((adapterPosition + 1) / 9);
    }

    /**
     * Entry i stands for 1000 to the power i+1. Six entries reach E, enough for the 19 digits of
     * any positive long.
     */
    private static final char[] SUFFIXES = {'K', 'M', 'G', 'T', 'P', 'E'};

    // Formats a count compactly, e.g. 1200 -> "1.2K".
    private static String formatCount(long num) {
        if (num < 1E3)
            return String.valueOf(num);

        String decimal = String.valueOf(num);
        // Each full group of three digits after the first raises the suffix. For 45000 (5 digits),
        // decimalIndex is 1 (K) and totalLength is 2, giving "45K".
        int decimalIndex = (decimal.length() - 1) / 3;
        int totalLength = (decimal.length() - 1) % 3 + 1;
        // Four chars fit the longest results: three digits plus a suffix, or digit, point, digit
        // and suffix.
        char[] number = new char[4];
        int index = 0;
        for (int i = 0; i < totalLength; i++) number[index++] = decimal.charAt(i);
        // A decimal place is added only when a single digit leads and the next digit is not 0. So
        // 1000000 gives "1M" rather than "1.0M".
        if (totalLength == 1 && decimal.charAt(1) != '0') {
            number[index++] = '.';
            number[index++] = decimal.charAt(1);
        }

        // decimalIndex is at least 1 here, because num has four or more digits.
        number[index] = SUFFIXES[decimalIndex - 1];

        return new String(number, 0, index + 1);
    }

    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void bindVideo(BaseHolder holder, @SuppressLint("RecyclerView") int position) {
        // Only video rows (type 1) are filled; progress rows need no data.
        if (holder.getItemViewType() == 1) {
            final VideoItem video = videos.get(position);
            likeManager = new LikeManager(context);
            watchLaterManager = new VideoDatabase(context);

            RelatedVideoHolder videoHolder = (RelatedVideoHolder) holder;
            // View and like counts must be numeric strings. Long.parseLong throws on anything
            // else, and the exception escapes the bind.
            videoHolder.viewsText.setText(formatCount(Long.parseLong(video.getView())));
            videoHolder.likesText.setText(formatCount(Long.parseLong(video.getStatus())));
            videoHolder.title.setText(String.valueOf(videos.get(position).getTitle()));
            videoHolder.categoryText.setText(String.valueOf(videos.get(position).getCategory()));

            // Spaces in the id are escaped as %20. The thumbnail URL is the "t_prelink" prefix,
            // plus the escaped id, plus ".webp".
            String encodedId = videos.get(position).getId().replace(" ", "%20");
            SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String thumbUrlPrefix = prefs.getString("t_prelink", "");
            String adIntervalText = prefs.getString("main_list", "");
            // An empty or non-numeric "main_list" value lands in the catch and leaves adInterval
            // unchanged.
            try {
                adInterval = Integer.parseInt(adIntervalText);
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
            Picasso.get()
                    .load(thumbUrlPrefix + encodedId + ".webp")
                    .into(videoHolder.thumbnail);

            // Stored favourites replace the in-memory list only when a list was saved under
            // "favriteArray"; otherwise the current list is kept.
            HomeContent likedVideos = ContentStore.loadContent(context, "favriteArray");
            if (likedVideos != null && likedVideos.getVideos() != null) {
                favourites.clear();
                favourites.addAll(likedVideos.getVideos());
            }
            // The row starts unliked, as a recycled row may show another video's like. The first
            // selected favourite with the same id marks it liked and ends the bind.
            videos.get(position).setSelected(false);
            videoHolder.likeButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_img_like));
            // A favourite with a different id resets the row to unliked. A matching id whose
            // isSelected is false is passed over, and the search goes on.
            for (int i = 0; i < favourites.size(); i++) {
                if (!favourites.get(i).getId().equals(videos.get(position).getId())) {
                    videos.get(position).setSelected(false);
                    videoHolder.likesText.setText(formatCount(Long.parseLong(video.getStatus())));
                    videoHolder.likeButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_img_like));
                } else {
                    if (favourites.get(i).isSelected()) {
                        videoHolder.likesText.setText(formatCount(Long.parseLong(video.getStatus())));
                        videoHolder.likeButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_popular));
                        videos.get(position).setSelected(true);
                        return;
                    }
                }
            }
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

    /**
     * Null entries get type 0 (progress row); all others get type 1 (video row).
     */
    @Override
    public int getItemViewType(int position) {
        return videos.get(position) != null ? 1 : 0;
    }

    /**
     * Maps the two view types to their layouts; any other type returns null.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.spical_screen_progress, parent, false));
            case 1:
                return new RelatedVideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video, parent, false));
        }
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
     * Listeners are attached once per holder. Each handler finds its video through
     * getAdapterPosition passed into adjustPosition, not through the bind position.
     */
    public class RelatedVideoHolder extends BaseHolder {
        TextView title, viewsText, likesText, categoryText;
        ImageView thumbnail, likeButton;
        LinearLayout moreLayout, itemLayout;

        RelatedVideoHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtVideoTitle);
            thumbnail = itemView.findViewById(R.id.imgThumbVideo);
            moreLayout = itemView.findViewById(R.id.rel_more);
            likeButton = itemView.findViewById(R.id.img_like);
            viewsText = itemView.findViewById(R.id.txtview);
            likesText = itemView.findViewById(R.id.txtlike);
            categoryText = itemView.findViewById(R.id.txtCatName);
            itemLayout = itemView.findViewById(R.id.layoutItemClicked);

            moreLayout.setOnClickListener(this::showMoreMenu);
            thumbnail.setOnClickListener(this::onThumbnailClicked);
            likeButton.setOnClickListener(this::onLikeClicked);

        }

        /**
         * Anchors the watch-later menu to the row's more button; the chosen item goes to
         * onMenuItemClicked.
         */
        private void showMoreMenu(View v) {
            PopupMenu menu = new PopupMenu(context, moreLayout);
            menu.setGravity(Gravity.END);
            menu.inflate(R.menu.watch_later_menu);
            menu.setOnMenuItemClickListener(this::onMenuItemClicked);
            menu.show();
        }

        private boolean onMenuItemClicked(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_watch_later:
                    // Saves through the watchLaterManager created by the most recent bind.
                    watchLaterManager.saveFavorite(videos.get(adjustPosition(getAdapterPosition())));
                    Snackbar.make(snackbarView, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                    break;
                case R.id.share:
                    try {
                        Intent i = new Intent(context, RelatedVideoLoadActivity.class);
                        if (videos != null && videos.size() != 0) {
                            // The whole list goes along as "modelarray". This launch differs from
                            // a plain thumbnail tap only by the extra "share" set to "Share".
                            i.putExtra("array", videos.get(adjustPosition(getAdapterPosition())));
                            i.putExtra("share", "Share");
                            i.putExtra("modelarray", videos);
                            i.putExtra("seemoreurl", seeMoreUrl);
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                        Log.e("exception", "", e);
                    }
                    break;
            }

            // Returning false tells PopupMenu the click was not consumed.
            return false;
        }

        private void onThumbnailClicked(View v) {
            // LikeManager.tapCount is a static tap counter that WatchVideoAdapter also advances.
            // With an interval of 3, taps 3, 6, 9 and so on go through an ad.
            LikeManager.tapCount += 1;

            try {
                // With adInterval at 0 (the default), no ad is ever shown. With an interval of 3,
                // every third counted tap shows one.
                if (adInterval > 0 && LikeManager.tapCount % adInterval == 0) {
                    final Intent i = new Intent(context, RelatedVideoLoadActivity.class);
                    if (videos != null && videos.size() != 0) {
                        i.putExtra("array", videos.get(adjustPosition(getAdapterPosition())));
                        i.putExtra("modelarray", videos);
                        i.putExtra("seemoreurl", seeMoreUrl);
                    }

                    adLoader = new AdLoadingDialog(context, "Showing Ad...");
                    // ADS equal to 1 takes the Facebook path, and any other value takes AdMob. The
                    // show method run after the delay flips ADS, so the networks alternate.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        adLoader.show();
                        // The dialog stays up for two seconds before the video opens. The Handler
                        // is created on the main thread during the click, so the callback also
                        // runs there.
                        new Handler().postDelayed(() -> openAfterFbAd(i), 2000);
                        // If the Facebook interstitial is not loaded yet, MainApp's Facebook init
                        // and show calls run during the wait, before openAfterFbAd calls
                        // showFbOrUnityAd.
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
                    Intent i = new Intent(context, RelatedVideoLoadActivity.class);
                    if (videos != null && videos.size() != 0) {
                        i.putExtra("array", videos.get(adjustPosition(getAdapterPosition())));
                        i.putExtra("modelarray", videos);
                        i.putExtra("seemoreurl", seeMoreUrl);
                        context.startActivity(i);
                    }
                }
            } catch (Exception e) {
                Log.e("exception", "", e);
            }
        }

        private void openAfterFbAd(Intent i) {
            // A destroyed activity cannot start another one, so the callback stops here; in that
            // case the dialog is not dismissed and ADS is not flipped.
            if (context.isDestroyed()) return;
            adLoader.dismiss();
            if (videos != null && videos.size() != 0) {
                // The video screen starts first, and the interstitial or the Unity fallback is
                // shown afterwards.
                context.startActivity(i);
            }
            showFbOrUnityAd();
        }

        private void openAfterAdmobAd(Intent i) {
            if (context.isDestroyed()) return;
            adLoader.dismiss();
            if (videos != null && videos.size() != 0) {
                context.startActivity(i);
            }
            showAdmobOrUnityAd();
        }

        private void onLikeClicked(View v) {
            try {
                // A selected video is unliked in this block and then returns. An unselected one
                // skips the block and is liked by the steps after the catch; an exception in this
                // block is logged, and control also reaches those like steps.
                if (videos.get(adjustPosition(getAdapterPosition())).isSelected()) {
                    likeButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_img_like));
                    videos.get(adjustPosition(getAdapterPosition())).setSelected(false);
                    likeManager.unlikeVideo(videos.get(adjustPosition(getAdapterPosition())), snackbarView);

                    String text = likesText.getText().toString();
                    // The pattern accepts only digits and dots. A raw count such as "12" becomes
                    // "11", while a shortened one such as "1.2K" fails the match and is redrawn
                    // from the stored status unchanged.
                    Pattern regex = Pattern.compile("[0-9.]*");
                    if (regex.matcher(text).matches()) {
                        int likeCount = Integer.parseInt(text) - 1;
                        // Clamps at zero, so unliking from "0" still shows 0.
                        if (likeCount == -1)
                            likeCount = 0;
                        videos.get(adjustPosition(getAdapterPosition())).setStatus(String.valueOf(likeCount));
                        likesText.setText(String.valueOf(likeCount));
                    } else {
                        likesText.setText(formatCount(Long.parseLong(videos.get(adjustPosition(getAdapterPosition())).getStatus())));
                    }

                    // Favourites with this video's id are dropped. The list is then saved under
                    // "favriteArray", so later binds show the row unliked.
                    for (int i = 0; i < favourites.size(); i++) {
                        if (favourites.get(i).getId().equals(videos.get(adjustPosition(getAdapterPosition())).getId())) {
                            favourites.remove(i);
                        }
                    }
                    HomeContent content = new HomeContent();
                    content.setVideos(favourites);
                    ContentStore.saveContent(content, context, "favriteArray");
                    return;
                }
            } catch (Exception e) {
                Log.e("exception", "", e);
            }
            String text = likesText.getText().toString();
            Pattern regex = Pattern.compile("[0-9.]*");
            if (regex.matcher(text).matches()) {
                // A raw count such as "12" becomes "13" and is written back to the video's status,
                // so a rebind formats the new count.
                int likeCount = Integer.parseInt(text) + 1;
                videos.get(adjustPosition(getAdapterPosition())).setStatus(String.valueOf(likeCount));
                likesText.setText(String.valueOf(likeCount));
            } else {
                likesText.setText(formatCount(Long.parseLong(videos.get(adjustPosition(getAdapterPosition())).getStatus())));
            }

            // The video is marked selected before it is added to favourites. The saved copy
            // therefore passes the isSelected check in bindVideo, which then shows the liked icon.
            videos.get(adjustPosition(getAdapterPosition())).setSelected(true);
            likeManager.likeVideo(videos.get(adjustPosition(getAdapterPosition())), snackbarView);
            favourites.add(videos.get(adjustPosition(getAdapterPosition())));
            likeButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_popular));

            HomeContent content = new HomeContent();
            content.setVideos(favourites);
            ContentStore.saveContent(content, context, "favriteArray");
        }
    }
}
