/*
 * Plays one video passed in the launching intent, streaming it from a URL built from a stored
 * prefix and the video id, or from a saved copy in the external "Video Status" folder, and lists
 * related videos from the intent's list below it. Downloads go through DownloadManager and share
 * three pieces of state. A beacon in BeaconStore keyed by the video id marks a download in flight,
 * localFilePath marks a saved or expected file, and downloadId is what the completion receivers
 * match against. Each share tap checks storage permissions, the connectivity snapshot and the
 * beacon, then either shares the existing file at once or starts a download and registers a
 * receiver that shares when it finishes. Likes rewrite the favorites list kept in ContentStore and
 * the count on screen, and ads are shown around downloads and related-video opens through a
 * two-second delay behind a loading dialog.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.BeaconStore;
import com.alroria.videostatus.FavoriteStore;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.NetworkReceiver;
import com.alroria.videostatus.R;
import com.alroria.videostatus.VideoDatabase;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Also the click listener for the download button and the five share targets; bindViews routes all
 * six to onClick, which tells them apart by view id.
 */
public class VideoLoadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Suffixes picked by formatCount at index dotPosition - 1: values with 4 to 6 digits get 'K'
     * and values with 7 to 9 digits get 'M'. For example 4500 has 4 digits, (4 - 1) / 3 = 1, index
     * 0, so 'K'.
     */
    private static final char[] UNIT_SUFFIXES = {'K', 'M'};
    private VideoView videoView;
    private ImageView thumbnailView;
    private ImageView playIcon;
    LinearLayout favoriteButton;
    RelativeLayout shareView;
    RelativeLayout rootLayout;
    TextView viewCountText;
    /**
     * The item from the "array" extra. Its id keys the beacon, names the local file and forms the
     * video and thumbnail URLs. Its selected flag mirrors whether it is in favorites, and its
     * status string holds the like count shown on screen.
     */
    VideoItem video;
    private SharedPreferences prefs;
    private String videoTitle;
    /**
     * Opened in bindViews before any lookup. A non-empty beacon for the video id means a download
     * was started and has not been confirmed; getBeacon returning an empty string means none. The
     * share and download paths check it before starting a download, so a second one is not started
     * while it is set.
     */
    private BeaconStore downloadTracker;
    private NetworkInfo activeNetwork;
    LinearLayout dialogLayout;
    private ImageView shareButton;
    private ImageView downloadButton;
    /**
     * Target file of the last startDownload call; the receivers read its path once the system
     * reports that download finished.
     */
    private File downloadFile;
    /**
     * Id of the last enqueued download. Each startDownload overwrites it, so a receiver registered
     * for an earlier download no longer matches any broadcast.
     */
    private long downloadId;
    private String videoName;
    private ImageView likeIcon;
    TextView categoryText;
    TextView likeCountText;
    TextView titleText;
    /**
     * Prefix from the preference v_prelink, then the id with spaces escaped, then ".mp4"; built
     * once in onCreate.
     */
    private String remoteVideoUrl;
    private View headerContainer;
    CardView cardView;
    /**
     * Non-null when a file named after the video id was found at start or a download was enqueued.
     * startDownload sets it before the file exists, which is why the play path also checks the
     * beacon. A failed download, the hardware back key and the toolbar back button reset it to
     * null.
     */
    private String localFilePath = null;
    private boolean downloadStarted;
    private VideoDatabase watchLaterStore;
    /**
     * Filled on a background thread from watchLaterStore.getDownloads and read only in that task's
     * onPostExecute.
     */
    private ArrayList<VideoItem> downloadedVideos = new ArrayList<VideoItem>();
    private NativeBannerAd nativeAd;
    private AdLoadingDialog adDialog;
    private NetworkReceiver networkReceiver;
    LikeManager favoriteManager;
    /**
     * Loaded from ContentStore under the key "favriteArray" and written back whole after every
     * like or unlike.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<VideoItem>();
    /**
     * Parsed from the preference related_list. An empty or non-numeric value fails the parse and
     * leaves the default 0, which turns off the ad before opening a related video.
     */
    private int adEvery;
    private BroadcastReceiver whatsAppDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every finished download sends this broadcast. Only the one whose id equals the last
            // enqueued downloadId is handled; a broadcast without the extra reads as -1. On a
            // match whose download succeeded the beacon is cleared, the button is locked as
            // complete, and the file is shared to the fixed package.
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                // Unregistered before the outcome is checked, so a failed download also releases
                // it and a later tap registers it again. onDestroy's catch covers receivers
                // already removed this way.
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                downloadTracker.deleteBeacon(video.getId());
                localFilePath = downloadFile.getAbsolutePath();
                 downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                shareToPackage(localFilePath, "com.whatsapp");
            }
        }
    };
    /**
     * Same flow as the receiver above, registered by the img_insta case of onClick; only the
     * package the saved file is sent to differs.
     */
    private BroadcastReceiver instagramDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                downloadTracker.deleteBeacon(video.getId());
                localFilePath = downloadFile.getAbsolutePath();
                 downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                shareToPackage(localFilePath, "com.instagram.android");
            }
        }
    };
    /**
     * Same flow again, registered by the img_fbmsg case and sending to its own fixed package.
     */
    private BroadcastReceiver messengerDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                downloadTracker.deleteBeacon(video.getId());
                localFilePath = downloadFile.getAbsolutePath();
                 downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                shareToPackage(localFilePath, "com.facebook.orca");
            }
        }
    };
    /**
     * Same flow, registered by the img_fb case and sending to its own fixed package.
     */
    private BroadcastReceiver facebookDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                downloadTracker.deleteBeacon(video.getId());
                localFilePath = downloadFile.getAbsolutePath();
                 downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                shareToPackage(localFilePath, "com.facebook.katana");
            }
        }
    };
    /**
     * Registered by the "Share" launch path in onCreate. On success it opens the share panel and
     * slides up its target row instead of sending to one app, so the user picks where the saved
     * file goes.
     */
    private BroadcastReceiver slideUpDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                localFilePath = downloadFile.getAbsolutePath();
                downloadTracker.deleteBeacon(video.getId());
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                shareView.setVisibility(View.VISIBLE);
                dialogLayout.setVisibility(View.VISIBLE);
                slideUp(dialogLayout);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Registered by the img_sharevid case. On success the file is scanned and handed to the system
     * chooser instead of a fixed package.
     */
    private BroadcastReceiver shareDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == downloadID) {
                unregisterReceiver(this);
                if (!downloadSaved(downloadID)) {
                    return;
                }
                downloadTracker.deleteBeacon(video.getId());
                localFilePath = downloadFile.getAbsolutePath();
                 downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(VideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanThenShare(localFilePath);
            }
        }
    };

    /**
     * Whether the download that a receiver waited for saved its file. A failed one is forgotten:
     * its beacon is cleared and the path dropped, so play streams and a later tap downloads again.
     */
    private boolean downloadSaved(long id) {
        if (NetworkReceiver.isDownloadSuccessful(this, id)) {
            return true;
        }
        downloadTracker.deleteBeacon(video.getId());
        localFilePath = null;
        return false;
    }

    /**
     * Requests one native banner. When it loads, the placeholder view space_ad is hidden and the
     * rendered banner is added to layad. On error only a log line is written and the placeholder
     * stays; the remaining callbacks do nothing.
     */
    private void loadNativeAd() {
        nativeAd = new NativeBannerAd(this, getString(R.string.fb_nativ_banner));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                findViewById(R.id.space_ad).setVisibility(View.GONE);
                View adView = NativeBannerAdView.render(VideoLoadActivity.this, nativeAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = findViewById(R.id.layad);

                nativeAdContainer.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("nativeerror", adError.getErrorMessage() + adError.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        });
        nativeAd.loadAd();
    }
    /**
     * Public helper with the same toast text the download button shows when the file already
     * exists.
     */
    public void showDownloadedToast() {
        Toast.makeText(VideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint({"WrongConstant", "StaticFieldLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the first
        // layout is drawn without the status bar. On rotation, onConfigurationChanged swaps it
        // with the force-not-fullscreen flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_load);

        // Shows a non-cancelable dialog only when offline. The rest of onCreate still runs, and
        // onResume checks again.
        checkNetworkDialog();
        loadNativeAd();

        // UnityAds is initialized with a listener whose callbacks are all empty;
        // showInterstitialAd later asks UnityAds whether an ad is ready.
        UnityAdsListener unityAdsListener = new UnityAdsListener();
        UnityAds.initialize(this, getString(R.string.uniy_id), unityAdsListener);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        // prefs must be assigned before this read and before sendViewCount, which also reads it.
        String get_adevery = prefs.getString("related_list","");
        try {
            adEvery = Integer.parseInt(get_adevery);
        } catch(NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        // bindViews opens downloadTracker and takes the connectivity snapshot. Both are read
        // further down in onCreate, so it has to run first.
        bindViews();
        findViewById(R.id.see_more_related).setVisibility(View.GONE);
        this.shareButton.setOnClickListener(v -> showShareDialog(v));

        // The related list is shuffled in place, so the strip order changes on every open. The
        // same shuffled list is passed on when a related item opens the next screen.
        ArrayList<VideoItem> arrayList = (ArrayList<VideoItem>) getIntent().getSerializableExtra("modelarray");

        Collections.shuffle(arrayList);

        this.watchLaterStore = new VideoDatabase(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewRelated);
        // Horizontal strip that snaps items to its start edge and adds an overscroll effect.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(false);
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);
        // The adapter keeps this list itself, not a copy, and reads prefs and videoView of this
        // activity when binding and on clicks.
        VideoLoadActivity.RelatedAdapter relatedAdapter = new VideoLoadActivity.RelatedAdapter(this, arrayList);
        recyclerView.setAdapter(relatedAdapter);
        relatedAdapter.notifyDataSetChanged();
        this.favoriteManager = new LikeManager(getApplicationContext());
        // The current video is read after the adapter is set up but before sendViewCount and
        // saveWatched, since both use it.
        this.video = (VideoItem) getIntent().getSerializableExtra("array");
        sendViewCount();
        this.watchLaterStore.saveWatched(video);
        // Counts arrive as strings and are shown through formatCount; a view string "1530" shows
        // as "1.5K". The status string is the like count that toggleFavorite later changes.
        this.viewCountText.setText(formatCount(Long.parseLong(this.video.getView())));
        this.likeCountText.setText(formatCount(Long.parseLong(this.video.getStatus())));
        this.videoName = this.video.getId();
        SharedPreferences myPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        String v_preLink = myPrefs.getString("v_prelink", "");
        // Only spaces are escaped: an id "new year" gives prefix + "new%20year.mp4". The same id
        // plus ".mp4" is the local file name, so the stream and the file stay paired.
        this.remoteVideoUrl = v_preLink + this.video.getId().replace(" ", "%20") + ".mp4";
        this.playIcon.setOnClickListener(v -> playVideo(v));
        videoView.setOnErrorListener(e -> onVideoError(e));
        videoView.setOnCompletionListener(() -> onVideoCompleted());
        assert videoView.getVideoControls() != null;
        videoView.getVideoControls().setOnScreenChangeClickListener(v -> toggleOrientation(v));
        videoTitle = String.valueOf(video.getTitle());

        // Looks for an earlier saved copy named id + ".mp4" in the public "Video Status" folder.
        // The name scan repeats once per regular file but sets the same path each time. A missing
        // folder, or one with no regular files, leaves localFilePath null.
        File rawFile = Environment.getExternalStorageDirectory();
        File myFile = new File(rawFile.getAbsolutePath(), "/Video Status");
        if (myFile.listFiles() != null) {
            File[] files = myFile.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    String[] filesName = myFile.list();
                    for (String fileChild : filesName) {
                        if (fileChild.equals(videoName + ".mp4")) {
                            localFilePath = myFile + "/" + fileChild;
                        }
                    }
                }
            }
        }
        // Reads the download list off the main thread. If the current video is in it and
        // localFilePath is set by the time the list returns, the download button is locked as
        // complete and any leftover beacon for the video is deleted.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                downloadedVideos.addAll(watchLaterStore.getDownloads());
                return null;
            }

            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);
                if (downloadedVideos == null || downloadedVideos.size() == 0)
                    return;
                for (int i = 0; i < downloadedVideos.size(); i++) {
                    if (downloadedVideos.get(i).getId().equals(video.getId())) {
                        Log.e("download matched", "complete");
                        if (localFilePath != null) {
                            downloadButton.setImageResource(R.mipmap.ic_download_complete);
                            downloadButton.setClickable(false);
                            downloadTracker.deleteBeacon(video.getId());
                        }
                    }
                }
            }
        }.execute();
        // The "share" extra equal to "Share" comes from the related-video menu. With a saved file
        // the share panel opens at once. Otherwise the video is downloaded first, and
        // slideUpDownloadReceiver opens the panel once the file is saved.
        if (getIntent().getStringExtra("share") != null) {
            if ((getIntent().getStringExtra("share")).equals("Share"))
                if (localFilePath != null) {
                    shareView.setVisibility(View.VISIBLE);
                    dialogLayout.setVisibility(View.VISIBLE);
                    slideUp(dialogLayout);
                } else {
                    String beacon = downloadTracker.getBeacon(video.getId());
                    // On API 23 and later both storage permissions must already be granted. If
                    // either is missing, its request is made and nothing else happens in this
                    // launch.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (hasWritePermission() && hasReadPermission()) {
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                // A set beacon means a download for this id is still pending, so a
                                // snackbar asks the user to wait instead of starting another.
                                if (beacon.equals("")) {
                                    if (localFilePath != null) {
                                        scanThenShare(localFilePath);
                                    } else {
                                        downloadTracker.insertBeacon(video.getId());
                                        Toast.makeText(VideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                        if (!downloadStarted) {
                                            startDownload(remoteVideoUrl);
                                            registerReceiver(slideUpDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                        }
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download",
                                            Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(VideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Below API 23 the same steps run without the permission checks.
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            if (beacon.equals("")) {
                                if (localFilePath != null) {
                                    scanThenShare(localFilePath);
                                } else {
                                    downloadTracker.insertBeacon(video.getId());
                                    Toast.makeText(VideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    if (!downloadStarted) {
                                        startDownload(remoteVideoUrl);
                                        registerReceiver(slideUpDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download",
                                        Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(VideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }

        this.titleText.setText(String.valueOf(video.getTitle()));
        this.categoryText.setText(String.valueOf(video.getCategory()));
        String thumbSrc = this.video.getId().replace(" ", "%20");
        SharedPreferences myPrefs1 = getSharedPreferences("MyPref", MODE_PRIVATE);
        String t_preLink = myPrefs1.getString("t_prelink", "");

        // The thumbnail URL follows the video URL scheme, with prefix t_prelink and ".webp". The
        // placeholder shows while loading and on failure.
        Picasso.get().load(t_preLink + thumbSrc + ".webp").placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.thumbnailView);

        // A null content or a null list leaves favorites empty. The loop below then leaves the
        // like icon and the incoming selected flag unchanged.
        HomeContent hc = ContentStore.loadContent(getApplicationContext(), "favriteArray");
        if (hc != null && hc.getVideos() != null) {
            favorites.clear();
            favorites.addAll(hc.getVideos());
        }

        // Each entry with another id resets the icon and flag to not liked. An entry with this id
        // sets them from its own selected flag, and a selected match ends the loop. With [A, B]
        // and this video being a selected A, the loop stops at A as liked. If this video is B and
        // stored unselected, the final state is not liked.
        for(int i =0; i<favorites.size();i++) {
            if (!favorites.get(i).getId().equals(video.getId())) {
                video.setSelected(false);
                likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));

            }else{
                if (favorites.get(i).isSelected()) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_popular));
                    video.setSelected(true);
                    break;
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));

                    video.setSelected(false);
                }
            }
        }

        this.favoriteButton.setOnClickListener(v -> toggleFavorite(v));
    }

    /**
     * Passed to UnityAds.initialize. Every callback is empty, so showInterstitialAd polls
     * readiness through UnityAds.isReady instead.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        @Override
        public void onUnityAdsFinish(String s,UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }
    }

    /**
     * The panel background appears at once and the target row follows 500 ms later. The Handler is
     * created on the calling thread, the main thread for a click, so the sleep runs on a worker
     * thread and the view work runs back on the main thread. The row slides up from 20% of its own
     * height to its place over 500 ms, and fillAfter keeps it there.
     */
    private void showShareDialog(View v) {
        this.shareView.setVisibility(View.VISIBLE);

        Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                VideoLoadActivity.this.dialogLayout.setVisibility(View.VISIBLE);
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                VideoLoadActivity.this.dialogLayout.startAnimation(anim);
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    uiHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * isOnline only asks whether any network is active. Without one, even a saved local file is
     * not played.
     */
    private void playVideo(View playView) {
        if (!isOnline()) {
            if (this.videoView.isPlaying()) {
                videoView.pause();
            }
            Toast.makeText(this.getApplicationContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.videoView.isPlaying()) {
            videoView.pause();
        }

        // A saved local file wins over the remote URL; one still downloading (beacon set) does not.
        if(localFilePath != null && downloadTracker.getBeacon(video.getId()).equals("")){
            // reset drops the previous source before the new one is set. The thumbnail and play
            // icon are hidden, and playback starts only in the prepared callback.
            this.videoView.reset();
            this.thumbnailView.setVisibility(View.GONE);
            this.playIcon.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);
            this.videoView.setVideoURI(Uri.parse(localFilePath));
            this.videoView.setMeasureBasedOnAspectRatioEnabled(true);
            this.videoView.setScaleType(ScaleType.FIT_CENTER);
            this.videoView.setOnPreparedListener(() -> this.playLocalVideo());
        }else if(!remoteVideoUrl.equals("")) {
            this.videoView.reset();
            this.thumbnailView.setVisibility(View.GONE);
            this.playIcon.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);
            this.videoView.setVideoURI(Uri.parse(remoteVideoUrl));
            this.videoView.setMeasureBasedOnAspectRatioEnabled(true);
            this.videoView.setScaleType(ScaleType.FIT_CENTER);
            this.videoView.setOnPreparedListener(() -> this.playRemoteVideo());
        }
    }

    /**
     * Called from the prepared callback, so start runs only once the source is ready;
     * playRemoteVideo does the same for the stream.
     */
    private void playLocalVideo() {
        videoView.start();
    }

    private void playRemoteVideo() {
            videoView.start();
    }

    /**
     * On a playback error the stack trace is printed and the screen returns to the thumbnail with
     * the play icon, so a tap retries through playVideo.
     */
    private boolean onVideoError(Exception e) {
        e.printStackTrace();
        if (this.videoView.isPlaying()) {
            videoView.pause();
        }
        this.thumbnailView.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.VISIBLE);
        this.videoView.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * At the end of playback the thumbnail and play icon come back, and a tap replays from the
     * start through playVideo's reset.
     */
    private void onVideoCompleted() {
        this.thumbnailView.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.VISIBLE);
        this.videoView.setVisibility(View.INVISIBLE);
    }

    /**
     * From portrait it requests landscape, from landscape portrait. Any other reported orientation
     * changes nothing. The layout changes follow in onConfigurationChanged.
     */
    private void toggleOrientation(View toggleView) {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Flips the like state of the current video. The count on screen changes only when its text is
     * plain digits. Formatted text such as "1.5K" fails the pattern and is redrawn unchanged from
     * the stored status. The favorites list is then saved whole under "favriteArray".
     */
    private void toggleFavorite(View favView) {
        if (this.video.isSelected()) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));
            this.video.setSelected(false);
            this.favoriteManager.unlikeVideo(this.video, rootLayout);
            String loaded = this.likeCountText.getText().toString();
            if (loaded.matches("[0-9.]*")) {
                // Unlike example: "5" becomes 4, while "0" would become -1 and is clamped to 0.
                int like = Integer.parseInt(loaded) - 1;
                if (like == -1)
                    like = 0;
                this.video.setStatus(String.valueOf(like));
                likeCountText.setText(String.valueOf(like));
            } else {
                this.likeCountText.setText(formatCount(Long.parseLong(this.video.getStatus())));
            }
            // Entries with this id are removed as the loop walks the list, so the saved list no
            // longer holds the unliked video.
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getId().equals(video.getId())) {
                    favorites.remove(i);
                }
            }
            HomeContent dc = new HomeContent();
            dc.setVideos(favorites);
            ContentStore.saveContent(dc, getApplicationContext(), "favriteArray");

        } else {
            final String loaded = this.likeCountText.getText().toString();
            if (loaded.matches("[0-9.]*")) {
                // Like example: "7" becomes 8. The new value is stored in the video's status, so a
                // later redraw from status shows it.
                int like = Integer.parseInt(loaded) + 1;
                this.video.setStatus(String.valueOf(like));
                this.likeCountText.setText(String.valueOf(like));
            } else {
                this.likeCountText.setText(formatCount(Long.parseLong(this.video.getStatus())));
            }
            // The flag is set before the video is added, so the saved entry is marked selected and
            // the onCreate scan finds it liked next time.
            this.video.setSelected(true);
            this.favoriteManager.likeVideo(this.video, rootLayout);
            favorites.add(this.video);
            likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_popular));

            HomeContent dc = new HomeContent();
            dc.setVideos(favorites);
            ContentStore.saveContent(dc, getApplicationContext(), "favriteArray");

        }

    }

    /**
     * The scan registers the file with the media store, and its callback supplies the content URI
     * that sendVideoIntent attaches.
     */
    @SuppressLint("WrongConstant")
    private void scanThenShare(String videoPaths) {
        MediaScannerConnection.scanFile(this, new String[] {videoPaths}, null, (path, uri) -> sendVideoIntent(path, uri));
    }

    /**
     * Builds a video send intent with a fixed promotional text, empty subject and title, and the
     * scanned URI as the stream. It is shown through the system chooser titled "Share Video".
     */
    private void sendVideoIntent(String path, Uri uri) {
        Intent videoShareIntent = new Intent(Intent.ACTION_SEND);
        videoShareIntent.setType("video/*");
        final String appLink = "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.statusvideos";
        videoShareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        videoShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        videoShareIntent.putExtra(Intent.EXTRA_TITLE, "");
        videoShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        videoShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(videoShareIntent, "Share Video"));
    }

    /**
     * Worked examples: 999 returns "999". 1530 has 4 digits, so unit index 1 and one leading
     * digit, and '5' adds ".5" for "1.5K". 25000 gives two leading digits and no fraction, "25K".
     * 1000000 gives "1M" because the second digit is '0'. Digits are cut, not rounded: 1999 gives
     * "1.9K".
     */
    public static String formatCount(long value) {
        // Values below 1000, negative ones included, are returned as plain digits.
        if (value < 1000) return String.valueOf(value);
        String string = String.valueOf(value);
        char[] chars = string.toCharArray();
        String out = "";
        final int truncator = 3;
        int dotPosition = (chars.length - 1) / truncator; // unit index, e.g. 100 -> 0, 1.4k -> 1, 4.5M -> 2
        int dotOffset =  (chars.length - 1) % truncator + 1; // 100 -> 3, 1.4k -> 1, 4.5M -> 1
        // Four chars suffice: the longest results are three digits plus a suffix, as "999K", or a
        // digit, a dot, a digit and a suffix, as "1.5K".
        char[] value2 = new char[4];
        for (int i = 0; i < dotOffset; i++) { // copy the digits left of '.', including the last one
            value2[i] = chars[i];
        }
        if (dotOffset == 1 && chars[1] != '0') { // need to show one fractional...
            value2[dotOffset++] = '.'; // add the '.'
            value2[dotOffset++] = chars[1]; // follow with the first fractional
        }
        value2[dotOffset++] = UNIT_SUFFIXES[(dotPosition - 1)]; // add the unit suffix
        out = new String(value2, 0, dotOffset);
        return out;
    }

    /**
     * Unlike the activeNetwork checks elsewhere, this reads the current state and counts any
     * active network, connected or not.
     */
    @SuppressLint("WrongConstant")
    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Scans the file first, so the target app receives a content URI rather than a file path;
     * sendVideoToPackage runs from the scan callback.
     */
    @SuppressLint("WrongConstant")
    private void shareToPackage(String path, String package3) {
        try {
            MediaScannerConnection.scanFile(this, new String[] {path}, null , (path3, uri) -> sendVideoToPackage(package3, path3, uri));
        } catch(Exception e) {
            Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same payload as sendVideoIntent, but setPackage sends it straight to one app without a
     * chooser. onClick checks that the package is installed before starting any share that ends
     * here.
     */
    private void sendVideoToPackage(String package2, String path2, Uri uri) {

        Intent videoShareIntent = new Intent(Intent.ACTION_SEND);
        videoShareIntent.setType("video/*");
        videoShareIntent.setPackage(package2);
        final String appLink = "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.statusvideos";
        videoShareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        videoShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        videoShareIntent.putExtra(Intent.EXTRA_TITLE, "");
        videoShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        videoShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(videoShareIntent);
    }

    /**
     * Binds views and wires clicks, opens downloadTracker, sets a black status bar from Lollipop
     * on, and takes the first connectivity snapshot. onCreate calls it before any code that reads
     * these fields.
     */
    private void bindViews() {
        ImageView whatsAppImage = findViewById(R.id.img_whatsapp);
        ImageView facebookImage = findViewById(R.id.img_fb);
        ImageView instaGramImage = findViewById(R.id.img_insta);
        ImageView messengerImage = findViewById(R.id.img_fbmsg);
        ImageView shareVideoImage = findViewById(R.id.img_sharevid);
        cardView = findViewById(R.id.cardview_viewpager);
        rootLayout = findViewById(R.id.relative);
        videoView = findViewById(R.id.video_view);
        headerContainer = findViewById(R.id.layoutHeaderContainer);
        // The store is opened once, here; every later getBeacon, insertBeacon and deleteBeacon
        // call in this activity uses it.
        this.downloadTracker = new BeaconStore(getApplicationContext());
        this.downloadTracker.open();
        this.shareView = findViewById(R.id.share_view);
        this.dialogLayout = findViewById(R.id.dialog);
        this.playIcon = findViewById(R.id.imgPlayIco);
        this.shareButton = findViewById(R.id.img_share);
        findViewById(R.id.mainshare).setOnClickListener(v -> hideShareView(v));
        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.home).setOnClickListener(v -> onHomeClick(v));
        this.thumbnailView = findViewById(R.id.imgThumbVideo);
        this.likeIcon = findViewById(R.id.img_like);
        this.favoriteButton = findViewById(R.id.imgFavrite);
        this.titleText = findViewById(R.id.txtVideoTitle);
        this.categoryText = findViewById(R.id.txtCatName);
        this.viewCountText = findViewById(R.id.txtview);
        this.likeCountText = findViewById(R.id.txtlike);
        this.downloadButton = findViewById(R.id.img_download);

        // These six views route to onClick, which tells them apart by view id.
        whatsAppImage.setOnClickListener(this);
        facebookImage.setOnClickListener(this);
        instaGramImage.setOnClickListener(this);
        messengerImage.setOnClickListener(this);
        shareVideoImage.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is read here, when the views are bound, and again in onResume. Every "no
        // Internet" check in the share and download paths reads this snapshot, not the current
        // state.
        this.activeNetwork = manager.getActiveNetworkInfo();
        // A permit-all thread policy means disk or network work on this thread is no longer
        // flagged by StrictMode.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }


    /**
     * A tap on the panel background closes the share panel.
     */
    private void hideShareView(View v) {
        this.shareView.setVisibility(View.GONE);
    }

    /**
     * The toolbar back button clears the path, releases the player and calls the base back
     * handling directly. Unlike the hardware back key, it neither closes the share panel nor
     * leaves landscape first.
     */
    private void onBackClick(View v) {
        this.localFilePath = null;
        if (this.videoView != null) {
            this.videoView.release();
        }
        super.onBackPressed();
    }

    /**
     * Pauses playback and starts SplashActivity without finishing this screen.
     */
    private void onHomeClick(View v) {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    /**
     * Slides the view from its own height, in pixels, to 0.2 px over 300 ms and keeps the end
     * state. When called from onCreate before layout, getHeight is 0 and the view just appears in
     * place.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0.0f,0.0f, view.getHeight(), 0.2f);
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }


    /**
     * Back works in stages. An open share panel closes first; in landscape the request switches to
     * portrait; only then is the path cleared, the player released and the screen left. From
     * landscape with the panel open, it takes three presses.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (this.shareView.getVisibility() == View.VISIBLE) {
            this.shareView.setVisibility(View.GONE);
            return;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        this.localFilePath = null;
        if (this.videoView != null) {
            this.videoView.release();
        }
        super.onBackPressed();
    }

    /**
     * Portrait and landscape swap the full-screen window flags, show or hide the toolbar and scroll
     * area, and set or clear the card's margins and radius. The two branches mirror each other, so
     * repeated rotation returns to the same state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollrel).setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            // Margins and radius are given in raw pixels, not dp.
            params.setMargins(15, 15, 15, 15);
            cardView.setRadius(15.0f);
            cardView.requestLayout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            // The header height keeps a 1.78 width-to-height ratio: a screen 1080 px wide gives
            // 1080 / 1.78 = 606.7, stored as 606 px.
            params1.height = (int) (((double) displayMetrics.widthPixels) / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.scrollrel).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            cardView.setRadius(0.0f);
            cardView.requestLayout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            // In landscape the header fills its parent both ways, and setLayoutParams applies the
            // change.
            params1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            headerContainer.setLayoutParams(params1);
        }
    }

    /**
     * Sends one view for the current video to v_catpre + "/api/Views_Likes_post.php" with vimageID
     * and views=1. A success only logs the response bytes; a failure is ignored and nothing is
     * retried.
     */
    private void sendViewCount() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("vimageID", this.video.getId());
        params.put("views", "1");
        String baseUrl = prefs.getString("v_catpre", "");
        String url = baseUrl + "/api/Views_Likes_post.php";
        client.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.i("Success View", Arrays.toString(response) + "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * When NetworkHelper reports no network, shows a dialog that cannot be cancelled, whose OK
     * button opens the system settings. Any throwable from the check or the dialog is printed and
     * swallowed.
     */
    private void checkNetworkDialog() {
        try {
            if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert.setTitle("Network Unavailable!");
                alert.setMessage("Internet is not available, Please check your internet connectivity and Try again");
                alert.setPositiveButton("OK", (dialog, which1) -> onSettingsDialogOk(dialog, which1));
                alert.setCancelable(false);
                alert.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onSettingsDialogOk(DialogInterface dialog, int which1) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Each resume takes a new connectivity snapshot and registers a fresh NetworkReceiver for
     * download completion. onPause unregisters that same instance, so the two calls must stay
     * paired.
     */
    @Override
    protected void onResume() {
        checkNetworkDialog();
        this.activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(this.networkReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing stops playback and releases the receiver registered in onResume.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        unregisterReceiver(this.networkReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is also paused when the screen is no longer visible; the log line is the only
        // other effect.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        Log.e("onstop","onstop");
    }

    /**
     * Dismisses adDialog if one was created for a delayed download or related-video open, and
     * releases the download receivers still waiting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        Log.e("ondestroy","ondestry");

        if (adDialog != null) {
            adDialog.dismiss();
        }
        // A download still pending when the screen goes leaves its receiver registered.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{whatsAppDownloadReceiver, instagramDownloadReceiver, messengerDownloadReceiver, facebookDownloadReceiver, slideUpDownloadReceiver, shareDownloadReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // its download has finished, or none was started
            }
        }
    }

    /**
     * Each share case pauses playback and reads the beacon, then passes the permission checks on
     * API 23 and later. It then either shares an existing file, or records a beacon, starts a
     * download and registers the matching receiver. Below API 23 a missing connection returns
     * instead of breaking, with the same effect, since nothing follows the switch.
     */
    @Override
    public void onClick(View v) {
        String beacon;
        switch (v.getId()) {
            // The download button starts no share and registers no receiver of its own. With no
            // beacon, permissions and a connection in place and no local file, an ad dialog shows
            // and startDownloadAfterAd runs 2000 ms later. With a file present, only a toast
            // shows.
            case R.id.img_download:
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (!beacon.equals(""))
                {
                    Snackbar.make(this.rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!hasWritePermission())
                            break;
                        if (!hasReadPermission())
                            break;
                        if (this.activeNetwork == null || !this.activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if(localFilePath == null) {

                            adDialog = new AdLoadingDialog(this, "Showing Ad...");
                            adDialog.show();
                            new Handler().postDelayed(this::startDownloadAfterAd, 2000);
                            // If the interstitial held by MainApp is not loaded yet, MainApp
                            // reinitializes and is asked to show it. showInterstitialAd tries
                            // again when the delayed download starts.
                            if (!MainApp.adMobInterstitial.isLoaded()) {
                                Log.e("failadmob", " Admob Load Fail");
                                MainApp.initAdMobAds(getApplicationContext());
                                MainApp.showAdMobAd();
                            }
                        } else{
                            Toast.makeText(VideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        // Below API 23 the same steps run without permission checks and end in
                        // startDownloadAfterInterstitial.
                        if (this.activeNetwork == null || !this.activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if(localFilePath == null) {

                            adDialog = new AdLoadingDialog(this, "Showing Ad...");
                            adDialog.show();
                        new Handler().postDelayed(this::startDownloadAfterInterstitial, 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(getApplicationContext());
                            MainApp.showAdMobAd();
                        }
                        } else{
                            Toast.makeText(VideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // First fixed-package target. The package must be installed; then a saved file is sent
            // directly, or a download starts and facebookDownloadReceiver sends the file once it
            // is saved.
            case R.id.img_fb:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasWritePermission())
                        break;
                    if (!hasReadPermission())
                        break;
                    if (isPackageInstalled("com.facebook.katana")) {
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // An empty beacon means no pending download; with a set beacon, the
                        // snackbar asks the user to wait.
                        if (beacon.equals("")) {
                            if (localFilePath != null) {
                                shareToPackage(localFilePath, "com.facebook.katana");
                            } else {
                                this.downloadTracker.insertBeacon(video.getId());
                                Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                startDownload(remoteVideoUrl);
                                registerReceiver(facebookDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            } break;
                        }
                        Snackbar.make(this.rootLayout, "Please wait until video download",
                                Snackbar.LENGTH_LONG).show();
                        break;
                    }
                    Snackbar.make(this.rootLayout, "Facebook is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else if (isPackageInstalled("com.facebook.katana")) {
                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                        Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (beacon.equals("")) {
                        if (localFilePath != null) {
                            shareToPackage(localFilePath, "com.facebook.katana");
                        } else {
                            this.downloadTracker.insertBeacon(video.getId());
                            Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                            startDownload(remoteVideoUrl);
                            registerReceiver(facebookDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        } break;
                    }
                    Snackbar.make(this.rootLayout, "Please wait until video download",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else {
                    Snackbar.make(this.rootLayout, "Facebook is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                }
            // Same sequence as img_fb with its own package and whatsAppDownloadReceiver; the path
            // is logged before the choice.
            case R.id.img_whatsapp:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasWritePermission())
                        break;
                    if (!hasReadPermission())
                        break;
                    if (isPackageInstalled("com.whatsapp")) {
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (beacon.equals("")) {
                            Log.e("filepathwhats",""+localFilePath);
                            if (localFilePath != null) {
                                shareToPackage(localFilePath, "com.whatsapp");
                            } else {
                                this.downloadTracker.insertBeacon(video.getId());
                                Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                startDownload(remoteVideoUrl);
                                registerReceiver(whatsAppDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                            break;
                        } else {
                            Snackbar.make(this.rootLayout, "Please wait until video download",
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "WhatsApp is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else if (isPackageInstalled("com.whatsapp")) {
                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                        Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (beacon.equals("")) {
                        Log.e("filepathwhats",""+localFilePath);
                        if (localFilePath != null) {
                            shareToPackage(localFilePath, "com.whatsapp");
                        } else {
                            this.downloadTracker.insertBeacon(video.getId());
                            Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                            startDownload(remoteVideoUrl);
                            registerReceiver(whatsAppDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "Please wait until video download",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else {
                    Snackbar.make(this.rootLayout, "WhatsApp is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                }
            // Same sequence with its own package and instagramDownloadReceiver.
            case R.id.img_insta:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasWritePermission())
                        break;
                    if (!hasReadPermission())
                        break;
                    if (isPackageInstalled("com.instagram.android")) {
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (beacon.equals("")) {
                            if (localFilePath != null) {
                                shareToPackage(localFilePath, "com.instagram.android");
                            } else {
                                this.downloadTracker.insertBeacon(video.getId());
                                Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                startDownload(remoteVideoUrl);
                                registerReceiver(instagramDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                            break;
                        } else {
                            Snackbar.make(this.rootLayout, "Please wait until video download",
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "InstaGram is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else if (isPackageInstalled("com.instagram.android")) {
                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                        Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (beacon.equals("")) {
                        if (localFilePath != null) {
                            shareToPackage(localFilePath, "com.instagram.android");
                        } else {
                            this.downloadTracker.insertBeacon(video.getId());
                            Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                            startDownload(remoteVideoUrl);
                            registerReceiver(instagramDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "Please wait until video download",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else {
                    Snackbar.make(this.rootLayout, "InstaGram is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                }
            // Same sequence with its own package and messengerDownloadReceiver.
            case R.id.img_fbmsg:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasWritePermission())
                        break;
                    if (!hasReadPermission())
                        break;
                    if (isPackageInstalled("com.facebook.orca")) {
                        if (activeNetwork == null || !activeNetwork.isConnected()) {
                            Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (beacon.equals("")) {
                            if (localFilePath != null) {
                                shareToPackage(localFilePath, "com.facebook.orca");
                            } else {
                                this.downloadTracker.insertBeacon(video.getId());
                                Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                startDownload(remoteVideoUrl);
                                registerReceiver(messengerDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                            break;
                        } else {
                            Snackbar.make(this.rootLayout, "Please wait until video download",
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "FBMessenger is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else if (isPackageInstalled("com.facebook.orca")) {
                    if (activeNetwork == null || !activeNetwork.isConnected()) {
                        Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (beacon.equals("")) {
                        if (localFilePath != null) {
                            shareToPackage(localFilePath, "com.facebook.orca");
                        } else {
                            this.downloadTracker.insertBeacon(video.getId());
                            Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                            startDownload(remoteVideoUrl);
                            registerReceiver(messengerDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                        }
                        break;
                    }
                    Snackbar.make(this.rootLayout, "Please wait until video download",
                            Snackbar.LENGTH_LONG).show();
                    break;
                } else {
                    Snackbar.make(this.rootLayout, "FBMessenger is not Installed",
                            Snackbar.LENGTH_LONG).show();
                    break;
                }
            // General share with no install check. The file goes to the system chooser through
            // scanThenShare, either directly or through shareDownloadReceiver after the download.
            // Missing permissions return, which ends onClick just as break would.
            case R.id.img_sharevid:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                beacon = this.downloadTracker.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasWritePermission())
                        return;
                    if (!hasReadPermission())
                        return;
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        if (beacon.equals("")) {
                            if (localFilePath != null) {
                                scanThenShare(localFilePath);
                            } else {
                                this.downloadTracker.insertBeacon(video.getId());
                                Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                                startDownload(remoteVideoUrl);
                                registerReceiver(shareDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                        } else {
                            Snackbar.make(this.rootLayout, "Please wait until video download",
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                    Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                    break;
                } else if (activeNetwork == null || !activeNetwork.isConnected()) {
                    Toast.makeText(this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                    break;
                } else if (beacon.equals("")) {
                    if (localFilePath != null) {
                        scanThenShare(localFilePath);
                    } else {
                        this.downloadTracker.insertBeacon(video.getId());
                        Toast.makeText(this, "Video Share after Download", Toast.LENGTH_SHORT).show();

                        startDownload(remoteVideoUrl);
                        registerReceiver(shareDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }
                } else {
                    Snackbar.make(this.rootLayout, "Please wait until video download",
                            Snackbar.LENGTH_LONG).show();
                    break;
                }
        }
    }
    /**
     * Runs 2000 ms after the ad dialog appeared. It dismisses the dialog, marks the download as
     * pending with a beacon, starts the download, then tries an interstitial.
     */
    private void startDownloadAfterAd() {

        adDialog.dismiss();
        downloadTracker.insertBeacon(video.getId());
        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();

        startDownload(remoteVideoUrl);
        showInterstitialAd();

    }
    /**
     * Used by the pre-API-23 path of the download button, with the same steps as
     * startDownloadAfterAd.
     */
    private void startDownloadAfterInterstitial() {

        adDialog.dismiss();
        downloadTracker.insertBeacon(video.getId());
        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();

        startDownload(remoteVideoUrl);
        showInterstitialAd();

    }

    /**
     * Enqueues the video over Wi-Fi or mobile data into the public "Video Status" folder as id +
     * ".mp4", the same name the onCreate scan looks for. localFilePath is set now, before the file
     * exists, and downloadId keeps the enqueued id for the receivers.
     */
    private void startDownload(String getUrl) {
        DownloadManager download = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(getUrl));
        request.setTitle(videoTitle);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        request.setDescription("Download Started");
        String nameOfFile = videoName + ".mp4";

        String localVideoPath = "/Video Status";
        File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + localVideoPath);
        // The folder is created if missing, so downloadFile points inside an existing directory.
        if (!sdCard.exists())
            sdCard.mkdirs();

        // downloadFile names the same location that setDestinationInExternalPublicDir writes to:
        // the external root plus "Video Status". This lets the receivers read the saved path back
        // from it.
        downloadFile = new File(sdCard, videoName + ".mp4");
        localFilePath = downloadFile.getAbsolutePath();
        Log.e("filewhats",downloadFile.getAbsolutePath());
        request.setDestinationInExternalPublicDir("Video Status", nameOfFile);

        // The system notification stays visible after completion, and the file is listed in the
        // downloads UI.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        downloadId = download.enqueue(request);
        // Only the latest id is kept, under savedDownloadIds in the DownloadIDS preferences; each
        // call replaces it.
        SharedPreferences shr = getSharedPreferences("DownloadIDS", MODE_PRIVATE);
        SharedPreferences.Editor ed = shr.edit();
        ed.putLong("savedDownloadIds", downloadId);
        ed.apply();

        // The video is recorded through FavoriteStore as soon as the download is enqueued, not
        // when it completes.
        new FavoriteStore().addFavorite(this, video);
    }


    /**
     * Tries the interstitial held by MainApp first, when it is loaded and admob_status is "true"
     * (the default when unset). Otherwise it uses the UnityAds placement "video" when ready and
     * unity_status is "true"; otherwise nothing is shown.
     */
    public void showInterstitialAd() {

        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status","true").equals("true")) {
            MainApp.adMobInterstitial.show();
        }
        else if(UnityAds.isReady() && MainApp.prefs.getString("unity_status","true").equals("true")){
            UnityAds.show(VideoLoadActivity.this, "video");
        }
    }
    /**
     * getApplicationInfo throws NameNotFoundException for a package not on the device, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getApplicationContext().getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Returns true below API 23 or when the permission is granted. Otherwise it asks for the
     * permission with request code 1; when no rationale is due (before the first request or after a
     * permanent denial) it also shows a snackbar that leads to the app's settings. Both cases
     * return false, so the tap that called it has to be repeated after granting.
     */
    private boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            requestPermissions(new  String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return false;
        }
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        Snackbar.make(this.rootLayout,
                getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.settings), view-> openAppSettingsWrite(view)).show();
        return false;
    }

    // Open App Settings
    private void openAppSettingsWrite(View view) {
        if (getApplicationContext() == null) {
            return;
        }
        Intent appSettings = new Intent();
        appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appSettings);
    }

    /**
     * Mirrors hasWritePermission for read access, with request code 0. Callers check write first,
     * so with both missing: one tap requests write, a second tap after granting requests read, and
     * only a third tap goes on.
     */
    private boolean hasReadPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
            return false;
        }
        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
        Snackbar.make(this.rootLayout,
                getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.settings), view-> openAppSettingsRead(view)).show();
        return false;
    }

    // Open App Settings
    private void openAppSettingsRead(View view) {
        if (getApplicationContext() == null) {
            return;
        }
        Intent appSettings = new Intent();
        appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appSettings);
    }


    /**
     * Feeds the horizontal related strip from the shuffled list. A tap opens another instance of
     * this activity and finishes the current one.
     */
    public class RelatedAdapter extends RecyclerView.Adapter {
        /**
         * Overwritten on every bind, so it holds the title of the item bound last; the click
         * handlers pass that value as textname.
         */
        private String title;
        final Activity activity;
        private ArrayList<VideoItem> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The cast holds because every holder comes from createItemViewHolder.
            bindItem((RelatedBaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        RelatedAdapter(Context context, ArrayList<VideoItem> arrayList) {
            this.activity = (Activity) context;
            this.items = arrayList;
        }

        /**
         * The thumbnail URL uses the same t_prelink, escaped id and ".webp" scheme as the main
         * thumbnail, here without a placeholder.
         */
        public void bindItem(RelatedBaseViewHolder holder, @SuppressLint("RecyclerView") final int posi) {
            VideoItem videoItemModel = this.items.get(posi);
            VideoLoadActivity.RelatedAdapter.RelatedViewHolder relatedViewHolder = (VideoLoadActivity.RelatedAdapter.RelatedViewHolder) holder;
            relatedViewHolder.titleText.setText(String.valueOf(videoItemModel.getTitle()));

            String thumbSrc = videoItemModel.getId().replace(" ", "%20");
            this.title = String.valueOf(videoItemModel.getTitle());
            relatedViewHolder.categoryText.setText(String.valueOf(videoItemModel.getCategory()));
            String t_preLink = VideoLoadActivity.this.prefs.getString("t_prelink", "");

            Picasso.get().load(t_preLink + thumbSrc + ".webp").into(relatedViewHolder.thumbnail);
        }

        /**
         * Caps the strip: 20 or more items show 20, 10 to 19 show 10, and fewer show all. For
         * example, 15 items show the first 10 of the shuffled list.
         */
        @Override
        public int getItemCount() {
            if (this.items.size() >= 20) {
                return 20;
            } else if (this.items.size() >= 10) {
                return 10;
            } else {
                return this.items.size();
            }

        }

        public VideoLoadActivity.RelatedAdapter.RelatedBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new VideoLoadActivity.RelatedAdapter.RelatedViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.list_item_grid_video, parent, false));
        }

        /**
         * A single view type; createItemViewHolder does not read viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Base type for the cast in onBindViewHolder; RelatedViewHolder extends it.
         */
        class RelatedBaseViewHolder extends RecyclerView.ViewHolder {
            RelatedBaseViewHolder(View v) {
                super(v);
            }
        }

        class RelatedViewHolder extends VideoLoadActivity.RelatedAdapter.RelatedBaseViewHolder {
            final TextView titleText;
            final ImageView thumbnail;
            final TextView categoryText;
            final LinearLayout itemLayout;
            final LinearLayout moreButton;
            /**
             * Looks up the item views and wires the thumbnail to open the video and the more
             * button to the popup menu.
             */
            RelatedViewHolder(View view) {
                super(view);
                this.titleText = view.findViewById(R.id.txtVideoTitle);
                this.thumbnail = view.findViewById(R.id.imgThumbVideo);
                this.categoryText = view.findViewById(R.id.txtCatNamerel);
                this.itemLayout = view.findViewById(R.id.layoutItemClicked);
                this.moreButton = view.findViewById(R.id.lin_more);

                this.thumbnail.setOnClickListener(view1 -> onThumbnailClick(view1));
                this.moreButton.setOnClickListener(view12 -> onMoreClick(view12));
            }

            /**
             * LikeManager.adCounter is a static count, raised on every tap and shared across
             * screens, so the ad cadence carries over from one opened video to the next. The
             * position is read with getAdapterPosition at tap time.
             */
            private void onThumbnailClick(View view) {
                LikeManager.adCounter++;
                if (VideoLoadActivity.this.videoView.isPlaying()) {
                    VideoLoadActivity.this.videoView.pause();
                }
                // Any exception while building or starting the next screen is logged, and the tap
                // does nothing more.
                try {
                        // Every adEvery-th tap on a related video shows an ad first: with adEvery
                        // 3, taps 3, 6 and 9 do. When adEvery is 0 no ad is shown, and the tap
                        // opens the video at once.
                        if(adEvery > 0 && (LikeManager.adCounter % adEvery) == 0){

                            // On an ad tap the intent is prepared now but started only in
                            // openVideoAfterAd, 2000 ms later, behind the loading dialog.
                            // onDestroy dismisses that dialog if this screen goes first.
                            adDialog = new AdLoadingDialog(VideoLoadActivity.this, "Showing Ad...");
                            Intent intent = new Intent(RelatedAdapter.this.activity, VideoLoadActivity.class);
                            if (RelatedAdapter.this.items != null && RelatedAdapter.this.items.size() != 0) {
                                intent.putExtra("array", RelatedAdapter.this.items.get(getAdapterPosition()));
                                intent.putExtra("modelarray", RelatedAdapter.this.items);
                                intent.putExtra("textname", RelatedAdapter.this.title);
                            }
                            adDialog.show();
                            new Handler().postDelayed(() -> openVideoAfterAd(intent), 2000);
                            if (!MainApp.adMobInterstitial.isLoaded()) {
                                Log.e("failadmob", " Admob Load Fail");
                                MainApp.initAdMobAds(getApplicationContext());
                                MainApp.showAdMobAd();
                            }

                        }else{
                            // Without an ad, the next screen opens at once and this one finishes,
                            // so the new screen replaces this one rather than stacking on it.
                            Intent intent = new Intent(RelatedAdapter.this.activity, VideoLoadActivity.class);
                            if (RelatedAdapter.this.items != null && RelatedAdapter.this.items.size() != 0) {
                                intent.putExtra("array", RelatedAdapter.this.items.get(getAdapterPosition()));
                                intent.putExtra("modelarray", RelatedAdapter.this.items);
                                intent.putExtra("textname", RelatedAdapter.this.title);
                                RelatedAdapter.this.activity.startActivity(intent);
                                RelatedAdapter.this.activity.overridePendingTransition(-300, -300);
                                RelatedAdapter.this.activity.finish();
                            }

                        }
                   } catch (Exception e) {
                    Log.e("exception", "", e);
                }
            }

            /**
             * Dismisses the dialog, replaces this screen with the prepared one when the list is
             * non-empty, then tries an interstitial.
             */
            private void openVideoAfterAd(Intent intent){
                adDialog.dismiss();
                if (RelatedAdapter.this.items != null && RelatedAdapter.this.items.size() != 0) {
                    RelatedAdapter.this.activity.startActivity(intent);
                    RelatedAdapter.this.activity.overridePendingTransition(-300, -300);
                    RelatedAdapter.this.activity.finish();
                }
                showInterstitialAd();
            }

            /**
             * Pauses playback and shows the watch-later menu, anchored to the more button at its
             * end edge.
             */
            private void onMoreClick(View view) {
                if (VideoLoadActivity.this.videoView.isPlaying()) {
                    VideoLoadActivity.this.videoView.pause();
                }
                PopupMenu popup = new PopupMenu(VideoLoadActivity.this, this.moreButton);
                popup.setGravity(Gravity.END);
                popup.inflate(R.menu.watch_later_menu);
                popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
                popup.show();
            }

            /**
             * Watch later saves the tapped item through saveFavorite and confirms with a snackbar.
             * Share reopens this activity for that item with "share" set to "Share", which makes
             * onCreate open or prepare the share panel. Every path returns false.
             */
            private boolean onMenuItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_item_watch_later:
                        VideoLoadActivity.this.watchLaterStore.saveFavorite(RelatedAdapter.this.items.get(getAdapterPosition()));
                        Snackbar.make(VideoLoadActivity.this.rootLayout, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                        break;
                    case R.id.share:
                        if (VideoLoadActivity.this.videoView.isPlaying()) {
                            VideoLoadActivity.this.videoView.pause();
                        }
                        try {
                            Intent intent = new Intent(RelatedAdapter.this.activity, VideoLoadActivity.class);
                            if(RelatedAdapter.this.items == null || RelatedAdapter.this.items.size() == 0) return false;
                            intent.putExtra("array", RelatedAdapter.this.items.get(getAdapterPosition()));
                            intent.putExtra("share", "Share");
                            intent.putExtra("textname", RelatedAdapter.this.title);
                            intent.putExtra("modelarray", RelatedAdapter.this.items);
                            RelatedAdapter.this.activity.startActivity(intent);
                            RelatedAdapter.this.activity.overridePendingTransition(-300, -300);
                            RelatedAdapter.this.activity.finish();
                            break;
                        } catch (Exception e) {
                            Log.e("exception", "", e);
                            break;
                        }
                }
                return false;
            }
        }
    }
}
