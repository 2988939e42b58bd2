/*
 * Shows one video passed in the intent, plays it by streaming or from a saved copy, and offers
 * download, like and share actions for it. onCreate reads the "array" video and the "modelarray"
 * list, fills the related-video strip, records the view, and looks for a file already saved under
 * "Video Status". Downloads go through DownloadManager, and BeaconStore keeps a per-video beacon
 * that marks one as in progress. The fields downloadId, downloadFile and downloadPath hold the
 * latest download, and the completion receiver each action registers clears the beacon and shares
 * the file. Interstitial or Unity Ads are shown around downloads and on every adInterval-th
 * related tap.
 */
package com.alroria.videostatus.Activity;

import android.Manifest;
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
import android.content.pm.PackageManager;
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
 * Implements OnClickListener so that a single onClick switch serves the download button and the
 * five share buttons that bindViews wires to this instance.
 */
public class FullVideoLoadActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView shareButton, playIcon, downloadButton;
    LinearLayout favoriteButton, shareDialogLayout;
    TextView viewsText, likesText, titleText, categoryText;
    RelativeLayout shareView;
    CardView cardView;
    /**
     * Id returned by the most recent enqueue. Every completion receiver compares a broadcast's
     * EXTRA_DOWNLOAD_ID against it, so a later enqueue replaces the id and only that newer
     * download is acted on.
     */
    private long downloadId;
    SharedPreferences prefs;
    private int pageNumber = 1;
    /**
     * Parsed from the "related_list" preference in onCreate. It stays 0 when the key is missing or
     * not a whole number, and 0 turns off ads for related-video taps.
     */
    private int adInterval;
    /**
     * Target file of the last queued download, set by startDownload or downloadWithNotification
     * before the download finishes. The receivers read its absolute path once DownloadManager
     * reports success.
     */
    private File downloadFile;
    private VideoDatabase watchLaterStore;
    private ImageView likeIcon;
    /**
     * videoName holds the video id, which is used as the file name ("<id>.mp4"), while title is
     * used as the download notification title.
     */
    private String videoUrl, title, videoName;
    private ImageView thumbView;
    private VideoView videoView = null;
    VideoItem video;
    LikeManager favoriteHelper;
    /**
     * In-memory copy of the list stored under "favriteArray". toggleFavorite edits it and writes
     * the whole list back each time.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<>();
    /**
     * Filled off the main thread from watchLaterStore.getDownloads() and read afterwards in
     * onPostExecute on the main thread.
     */
    private ArrayList<VideoItem> downloadedVideos = new ArrayList<>();
    /**
     * Null means no local copy is known. It is set by the directory scan in onCreate and set ahead
     * of completion when a download is queued. It is reset to null by a failed download and by
     * leaving the screen, and playVideo trusts it only while the beacon is empty.
     */
    private String downloadPath = null;
    /**
     * Snapshot of the active network, taken in bindViews and again in each onResume. The click
     * handlers test this snapshot instead of asking the system again.
     */
    private NetworkInfo networkInfo;
    /**
     * Opened in bindViews before any use. Each action reads the beacon for the current video id,
     * and a non-empty value means a download of that video is in progress.
     */
    private BeaconStore downloadHelper;
    private RelativeLayout rootLayout;
    /**
     * Last ad-wait dialog shown by this activity or by a related-row holder. The same field is
     * shared, so a newer dialog replaces the reference to an older one, and onDestroy dismisses
     * whichever is current.
     */
    private AdLoadingDialog dialog;
    /**
     * A new instance is registered in every onResume and unregistered in onPause, so each
     * registration is paired with exactly one removal.
     */
    private NetworkReceiver mReceiver;
    /**
     * formatCount indexes this with base - 1, so only base 1 (thousands) and base 2 (millions) are
     * covered. Its input range is therefore below 1,000,000,000.
     */
    private static final char[] suffixes = {'K', 'M'};
    /**
     * Kept as a field because onAdLoaded renders this same object once the asynchronous load
     * finishes.
     */
    private NativeBannerAd nativeAd;


    /**
     * The interstitial comes first when MainApp.adMobInterstitial.isLoaded() is true and
     * "admob_status" is "true". Otherwise Unity Ads is used when it is ready and "unity_status" is
     * "true". A missing status key counts as "true", and any other value turns that network off.
     */
    public void showAd() {

        // The null check runs first, so isLoaded is only called on an interstitial that exists.
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            // "video" is the placement id passed to Unity Ads. Nothing is shown when neither
            // branch matches.
            UnityAds.show(FullVideoLoadActivity.this, "video");
        }
    }

    /**
     * Requests a native banner using the id from the fb_nativ_banner string resource. On success
     * the rendered view is appended to R.id.layad; on error the code only logs, so the container
     * keeps its layout default.
     */
    private void loadNativeAd() {
        nativeAd = new NativeBannerAd(this, getString(R.string.fb_nativ_banner));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("nativeerror", error.getErrorMessage() + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rendering waits for the load callback because the ad has no content before then.
                // HEIGHT_100 selects the fixed-height banner template.
                View adView = NativeBannerAdView.render(FullVideoLoadActivity.this, nativeAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = findViewById(R.id.layad);

                // addView appends, so every successful load of this ad object adds one more child
                // to the container.
                nativeAdContainer.addView(adView);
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
        // The listener is attached before loadAd so that no callback is missed.
        nativeAd.loadAd();
    }

    /**
     * Public helper that shows the same success toast the download path uses.
     */
    public void showDownloadSuccess() {
        Toast.makeText(this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The fullscreen flags are set before super.onCreate and setContentView so the first
        // layout pass already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video_load);

        // Unity Ads is initialized on every creation of this screen. The listener ignores all of
        // its callbacks, so showAd depends only on UnityAds.isReady.
        UnityAds.initialize(FullVideoLoadActivity.this, getString(R.string.uniy_id), new FullVideoLoadActivity.UnityAdsListener());

        // Shows a blocking dialog when no network is available. onResume runs the same check
        // again.
        checkNetworkDialog();


        loadNativeAd();
        // "MyPref" holds server-supplied settings read across this class: related_list, v_prelink
        // (video URL prefix), t_prelink (thumbnail prefix) and v_catpre (API base).
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        String disPlayRelated = prefs.getString("related_list", "");

        try {
            // For example "3" gives an ad on every third related tap. An empty or non-numeric
            // value throws, is logged, and leaves adInterval at 0.
            adInterval = Integer.parseInt(disPlayRelated);
            // is an integer!
        } catch (NumberFormatException e) {
            // not an integer!
            System.out.println("Could not parse " + e);
        }


        // Must run before any view field or downloadHelper is touched. It also takes the first
        // network snapshot that the share branch below reads.
        bindViews();
        // This is the img_share button held in the field, not the img_sharevid button that
        // bindViews wires to onClick.
        shareButton.setOnClickListener(v -> showShareLayer(v));
        // The "modelarray" extra is required. Without it, selectedList is null and the size check
        // throws.
        ArrayList<VideoItem> selectedList = (ArrayList<VideoItem>) this.getIntent().getSerializableExtra("modelarray");


        // The "see more" link is hidden when fewer than 15 related items arrived.
        if (selectedList.size() < 15) {
            findViewById(R.id.see_more_related).setVisibility(View.GONE);
        }
        // The shuffle reorders the list in place. The adapter and the intents it builds share this
        // same list, so the next screen receives it in the shuffled order.
        Collections.shuffle(selectedList);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewRelated);
        // A horizontal strip whose items snap to the start edge after a fling.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(false);
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);


        FullVideoLoadActivity.VideoAdapter adapter = new FullVideoLoadActivity.VideoAdapter(FullVideoLoadActivity.this, selectedList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        favoriteHelper = new LikeManager(getApplicationContext());


        watchLaterStore = new VideoDatabase(this);
        // The "array" extra is required. Every later step reads fields of this video.
        video = (VideoItem) getIntent().getSerializableExtra("array");

        // Posts one view to the server without waiting for the answer, then records the video in
        // local watch history.
        sendViewCount();
        watchLaterStore.saveWatched(video);


        // Counts arrive as strings and are parsed as long values, so a non-numeric value throws
        // here. For example "1500" displays as "1.5K" and "15300" as "15K". Likes are stored in
        // the status field.
        viewsText.setText(formatCount(Long.parseLong(video.getView())));
        likesText.setText(formatCount(Long.parseLong(video.getStatus())));

        // The file name and the stream URL both come from the id. For example, id "my clip" gives
        // v_prelink + "my%20clip.mp4". Only spaces are escaped.
        videoName = video.getId();
        videoUrl = prefs.getString("v_prelink", "") + video.getId().replace(" ", "%20") + ".mp4";


        // These listeners rely on bindViews having already assigned videoView.
        playIcon.setOnClickListener(v -> playVideo(v));
        videoView.setOnErrorListener((e) -> onPlaybackError(e));
        videoView.setOnCompletionListener(() -> onPlaybackComplete());
        // A Java assert runs only when assertions are enabled, so at run time this line normally
        // checks nothing before show() is called.
        assert videoView.getVideoControls() != null;
        videoView.getVideoControls().show();

        title = String.valueOf(video.getTitle());
        // Looks for an existing "<id>.mp4" under the "Video Status" folder at the external storage
        // root. That folder is the same one the download methods write to.
        File directory = Environment.getExternalStorageDirectory();
        File videoStatusDirectory = new File(directory.getAbsolutePath(), "/Video Status");
        // listFiles returns null when the folder is missing or cannot be read. In that case
        // downloadPath stays null and the video counts as not downloaded.
        if (videoStatusDirectory.listFiles() != null) {

            File[] listFile = videoStatusDirectory.listFiles();
            // The inner name scan repeats once for each regular file and gives the same answer
            // each time. downloadPath is set when any entry has the matching name and the folder
            // holds at least one regular file.
            for (File file : listFile) {
                if (file.isFile()) {

                    for (String fileName : videoStatusDirectory.list()) {
                        if (fileName.equals(videoName + ".mp4")) {
                            downloadPath = videoStatusDirectory + "/" + fileName;

                        }
                    }

                }
            }
        }
        // The download list is read from the database on a background thread. The UI is only
        // changed in onPostExecute, which runs back on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                downloadedVideos.addAll(watchLaterStore.getDownloads());
                return null;
            }

            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (downloadedVideos != null && downloadedVideos.size() != 0) {
                    for (int i = 0; i < downloadedVideos.size(); i++) {
                        // A match needs both a download record for this id and a file found by the
                        // folder scan. Only then is the button shown as complete and made
                        // unclickable.
                        if (downloadedVideos.get(i).getId().equals(video.getId())) {
                            Log.e("download matched", "complete");
                            if (downloadPath != null) {
                                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                                downloadButton.setClickable(false);
                                // Clears a beacon left behind by a download that finished while
                                // this screen was not listening, so the actions stop waiting on
                                // it.
                                downloadHelper.deleteBeacon(video.getId());
                            }
                        }
                    }
                }


            }
        }.execute();


        // The "share" extra is set to "Share" by the related-row menu's share item. It opens the
        // share sheet at once when a file exists; otherwise it queues a download whose
        // shareReceiver opens the sheet when the download completes.
        if (getIntent().getStringExtra("share") != null) {
            if (getIntent().getStringExtra("share").equals("Share")) {
                if (downloadPath != null) {
                    shareView.setVisibility(View.VISIBLE);
                    shareDialogLayout.setVisibility(View.VISIBLE);
                    // The share sheet is forced visible before slideUp runs, so it shows even if
                    // the animation does not move it.
                    slideUp(shareDialogLayout);

                } else {
                    // An empty string from getBeacon means no download of this video is
                    // marked as in progress. A non-empty value makes every action show the wait
                    // snackbar instead.
                    String listData = downloadHelper.getBeacon(video.getId());

                    // On API 23 and above both storage permissions must already be granted. A
                    // missing one triggers a prompt and returns false, so this launch shares
                    // nothing. The && means the read permission is checked only once write is
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkWriteStoragePermission() && checkReadStoragePermission()) {

                            // networkInfo is a snapshot taken in bindViews (and again on each
                            // resume), so it is the state of the last resume, not of the tap.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (downloadPath != null) {
                                    scanAndShare(downloadPath);
                                } else {
                                    if (listData.equals("")) {
                                        if (downloadPath != null) {
                                            scanAndShare(downloadPath);
                                        } else {
                                            // The download is marked as in progress before it is
                                            // queued, so a second tap sees a non-empty
                                            // getBeacon value and waits instead of queuing
                                            // again.
                                            downloadHelper.insertBeacon(video.getId());
                                            Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                            // downloadWithNotification registers shareReceiver
                                            // itself, which is why no receiver is registered on
                                            // this line.
                                            downloadWithNotification(videoUrl);

                                        }
                                    } else {
                                        Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                                    }
                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (downloadPath != null) {
                                scanAndShare(downloadPath);
                            } else {
                                if (listData.equals("")) {
                                    if (downloadPath != null) {
                                        scanAndShare(downloadPath);
                                    } else {
                                        downloadHelper.insertBeacon(video.getId());
                                        Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        downloadWithNotification(videoUrl);

                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                                }
                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            }
        }


        titleText.setText(String.valueOf(video.getTitle()));
        categoryText.setText(String.valueOf(video.getCategory()));
        // The thumbnail URL follows the video URL rule: t_prelink + id with spaces as %20 +
        // ".webp". The placeholder is shown while loading and again if loading fails.
        String videoImagePath = video.getId().replace(" ", "%20");
        String imagePath = prefs.getString("t_prelink", "");
        Picasso.get().load(imagePath + videoImagePath + ".webp")
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(thumbView);

        // Missing or empty stored content leaves favorites empty. The loop below then never runs,
        // so the like icon keeps its layout default and video keeps the selected flag it arrived
        // with.
        HomeContent tempContent = ContentStore.loadContent(getApplicationContext(), "favriteArray");
        if (tempContent != null && tempContent.getVideos() != null) {
            favorites.clear();
            favorites.addAll(tempContent.getVideos());

        }

        // Stops at the first stored entry with this id that is selected. Any other entry resets
        // the icon and the flag. For example, with favorites [A (selected), B (selected)] and
        // video B: j=0 resets to not liked, j=1 matches and breaks with the liked icon.
        for (int j = 0; j < favorites.size(); j++) {
            if (!favorites.get(j).getId().equals(
                    video.getId())) {
                video.setSelected(false);
                likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));

            } else {
                if (favorites.get(j).isSelected()) {
                    likeIcon.setImageDrawable(getResources().getDrawable(
                            R.mipmap.ic_popular));
                    video.setSelected(true);

                    break;
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(
                            R.mipmap.ic_img_like));
                    video.setSelected(false);
                }

            }
        }


        favoriteButton.setOnClickListener(v -> toggleFavorite(v));

    }

    /**
     * Shows the dimmed overlay at once and brings in the share sheet 500 ms later. The sheet
     * starts 20% of its own height below its place and slides up over 500 ms, and fill-after keeps
     * the end position.
     */
    private void showShareLayer(View view) {
        shareView.setVisibility(View.VISIBLE);
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. handleMessage can therefore touch views, which the timer thread cannot.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                shareDialogLayout.setVisibility(View.VISIBLE);
                Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                shareDialogLayout.startAnimation(animation);
            }
        };


        // The background thread only sleeps and then posts message 0. An interrupt or other
        // exception is swallowed and the sheet never appears.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(500);

                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                }
            }
        };
        timer.start();


    }

    /**
     * Each share case runs the same checks in order: pause playback, read the beacon, storage
     * permissions (API 23+), target app installed, network snapshot. Then it shares an existing
     * file, or sets the beacon, queues a download and registers that target's completion receiver.
     * A non-empty beacon gives the wait snackbar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_download:

                // Read once per tap. An empty string is the only value that lets a new download
                // start.
                String listData = downloadHelper.getBeacon(video.getId());
                if (listData.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkWriteStoragePermission() && checkReadStoragePermission()) {

                            if (networkInfo != null && networkInfo.isConnected()) {
                                // A known local file turns the tap into a toast and nothing is
                                // queued. Otherwise the ad dialog is shown and the download starts
                                // after 2000 ms.
                                if (downloadPath == null) {

                                    dialog = new AdLoadingDialog(FullVideoLoadActivity.this, "Showing Ad...");

                                    dialog.show();

                                    // downloadAfterAd sets the beacon, queues the download and
                                    // then calls showAd. It registers none of the six receivers,
                                    // so mReceiver from onResume is the only listener left for
                                    // this download.
                                    new Handler().postDelayed(() -> downloadAfterAd(), 2000);


                                    // When isLoaded() is false the interstitial is rebuilt and
                                    // reloaded right away, inside the 2000 ms window before
                                    // downloadAfterAd calls showAd.
                                    if (!MainApp.adMobInterstitial.isLoaded()) {
                                        Log.e("failadmob", " Admob Load Fail");
                                        MainApp.initAdMobAds(getApplicationContext());
                                        MainApp.showAdMobAd();
                                    }
                                } else {
                                    Toast.makeText(FullVideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Below API 23 the flow is the same without the permission checks.
                        // downloadAfterAdDelayed has the same body as downloadAfterAd.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (downloadPath == null) {
                                dialog = new AdLoadingDialog(FullVideoLoadActivity.this, "Showing Ad...");

                                dialog.show();

                                new Handler().postDelayed(() -> downloadAfterAdDelayed(), 2000);


                                if (!MainApp.adMobInterstitial.isLoaded()) {
                                    Log.e("failadmob", " Admob Load Fail");
                                    MainApp.initAdMobAds(getApplicationContext());
                                    MainApp.showAdMobAd();
                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();


                }
                break;
            case R.id.img_whatsapp:
                // Playback is paused before the share app takes the foreground.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String listDatas = downloadHelper.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWriteStoragePermission() && checkReadStoragePermission()) {
                        // The target is the package named in each case. isPackageInstalled looks
                        // it up by name and returns false when it is not found.
                        if (isPackageInstalled("com.whatsapp")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (listDatas.equals("")) {
                                    Log.e("filepathwhats", downloadPath + "");
                                    if (downloadPath != null) {
                                        scanAndShareTo(downloadPath, "com.whatsapp");
                                    } else {
                                        // The beacon is set before enqueueing, so repeat taps get
                                        // the wait snackbar. The receiver registered next removes
                                        // itself when this download's id arrives, and onDestroy
                                        // removes it if it is still registered.
                                        downloadHelper.insertBeacon(video.getId());
                                        Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(whatsappReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "WhatsApp is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isPackageInstalled("com.whatsapp")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (listDatas.equals("")) {
                                Log.e("filepathwhats", downloadPath + "");
                                if (downloadPath != null) {
                                    scanAndShareTo(downloadPath, "com.whatsapp");
                                } else {
                                    downloadHelper.insertBeacon(video.getId());
                                    Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(whatsappReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "WhatsApp is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same flow as the case above, with "com.facebook.katana" as the target and
            // facebookReceiver sharing the file once it is saved.
            case R.id.img_fb:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String listDatasFb = downloadHelper.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWriteStoragePermission() && checkReadStoragePermission()) {
                        if (isPackageInstalled("com.facebook.katana")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (listDatasFb.equals("")) {
                                    if (downloadPath != null) {
                                        scanAndShareTo(downloadPath, "com.facebook.katana");
                                    } else {
                                        downloadHelper.insertBeacon(video.getId());
                                        Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(facebookReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "Facebook is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isPackageInstalled("com.facebook.katana")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (listDatasFb.equals("")) {
                                if (downloadPath != null) {
                                    scanAndShareTo(downloadPath, "com.facebook.katana");
                                } else {
                                    downloadHelper.insertBeacon(video.getId());
                                    Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(facebookReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "Facebook is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same flow with "com.instagram.android" as the target and instagramReceiver as the
            // completion listener.
            case R.id.img_insta:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String listDatasInsta = downloadHelper.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWriteStoragePermission() && checkReadStoragePermission()) {
                        if (isPackageInstalled("com.instagram.android")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (listDatasInsta.equals("")) {
                                    if (downloadPath != null) {
                                        scanAndShareTo(downloadPath, "com.instagram.android");
                                    } else {
                                        downloadHelper.insertBeacon(video.getId());
                                        Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(instagramReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "InstaGram is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isPackageInstalled("com.instagram.android")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (listDatasInsta.equals("")) {
                                if (downloadPath != null) {
                                    scanAndShareTo(downloadPath, "com.instagram.android");
                                } else {
                                    downloadHelper.insertBeacon(video.getId());
                                    Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(instagramReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "InstaGram is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same flow with "com.facebook.orca" as the target and messengerReceiver as the
            // completion listener.
            case R.id.img_fbmsg:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String listDatasmsg = downloadHelper.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWriteStoragePermission() && checkReadStoragePermission()) {
                        if (isPackageInstalled("com.facebook.orca")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (listDatasmsg.equals("")) {
                                    if (downloadPath != null) {
                                        scanAndShareTo(downloadPath, "com.facebook.orca");
                                    } else {
                                        downloadHelper.insertBeacon(video.getId());
                                        Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(messengerReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "FBMessenger is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isPackageInstalled("com.facebook.orca")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (listDatasmsg.equals("")) {
                                if (downloadPath != null) {
                                    scanAndShareTo(downloadPath, "com.facebook.orca");
                                } else {
                                    downloadHelper.insertBeacon(video.getId());
                                    Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(messengerReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "FBMessenger is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Generic share: there is no package check, and the file goes through the system
            // chooser. downloadCompleteReceiver shares it the same way after a download.
            case R.id.img_sharevid:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String listDatasOther = downloadHelper.getBeacon(video.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWriteStoragePermission() && checkReadStoragePermission()) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (listDatasOther.equals("")) {
                                if (downloadPath != null) {
                                    scanAndShare(downloadPath);
                                } else {
                                    downloadHelper.insertBeacon(video.getId());
                                    Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (listDatasOther.equals("")) {
                            if (downloadPath != null) {
                                scanAndShare(downloadPath);
                            } else {
                                downloadHelper.insertBeacon(video.getId());
                                Toast.makeText(FullVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                startDownload(videoUrl);
                                registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                            }
                        } else {
                            Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(FullVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Plays the local copy when one exists and is not still downloading (beacon set), and streams
     * videoUrl otherwise. Both paths still need isOnline to be true, and an empty videoUrl does
     * nothing.
     */
    private void playVideo(View view) {

        // isOnline asks the system at tap time and only checks that some active network exists. It
        // differs from the networkInfo snapshot, which the share actions use.
        if (isOnline()) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // A local file being written shows a non-empty beacon, so in that case the video
            // streams instead of playing a partial file.
            if (downloadPath != null && downloadHelper.getBeacon(video.getId()).equals("")) {
                // reset drops the previous source, so a second tap loads the video from the
                // beginning.
                videoView.reset();
                thumbView.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(downloadPath));
                videoView.setMeasureBasedOnAspectRatioEnabled(true);
                videoView.setScaleType(ScaleType.FIT_CENTER);
                // start waits for the prepared callback, so playback begins only after the source
                // is ready.
                videoView.setOnPreparedListener(() -> startLocalPlayback());

            } else {
                if (!videoUrl.equals("")) {
                    videoView.reset();
                    thumbView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(() -> startRemotePlayback());

                }

            }
        } else {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            Toast.makeText(getApplicationContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Called only from the prepared listener set in playVideo, for a local file;
     * startRemotePlayback is its counterpart for the stream.
     */
    private void startLocalPlayback() {
        videoView.start();


    }

    private void startRemotePlayback() {
        videoView.start();


    }

    /**
     * Logs the error and returns the screen to its poster state so the play icon can retry.
     * Returning false reports the error as not consumed by this listener.
     */
    private boolean onPlaybackError(Exception e) {
        e.printStackTrace();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        thumbView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);


        return false;
    }

    /**
     * Returns to the poster state when playback ends, so the play icon can start it again.
     */
    private void onPlaybackComplete() {

        thumbView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);

    }

    /**
     * Unlike path: reset the icon and flag, tell LikeManager, lower the shown count, remove the
     * stored entry and save. Like path: raise the count, set the flag, tell LikeManager, append
     * the video and save. The early return keeps the two paths apart.
     */
    private void toggleFavorite(View view) {
        if (this.video.isSelected()) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));
            this.video.setSelected(false);
            favoriteHelper.unlikeVideo(this.video, rootLayout);


            String strCountLike = likesText.getText().toString();

            // Plain digits are adjusted directly. For example "12" becomes 11, and "0" would
            // become -1, which is clamped to 0. Text with a suffix such as "1.5K" fails the
            // pattern, so the stored status is formatted and shown unchanged.
            if (strCountLike.matches("[0-9.]*")) {
                int cntLike = Integer.parseInt(strCountLike) - 1;
                if (cntLike == -1) {
                    cntLike = 0;
                }


                this.video.setStatus(String.valueOf(cntLike));
                likesText.setText(String.valueOf(cntLike));
            } else {
                likesText.setText(formatCount(Long.parseLong(this.video.getStatus())));

            }


            // Drops each stored entry with this video's id. The shrunken list is then saved whole
            // under "favriteArray".
            for (int j = 0; j < favorites.size(); j++) {
                if (favorites.get(j).getId().equals(
                        this.video.getId())) {

                    favorites.remove(j);

                }

            }
            HomeContent content = new HomeContent();
            content.setVideos(favorites);
            ContentStore.saveContent(content, getApplicationContext(), "favriteArray");


            return;
        }
        String strCountLike = likesText.getText().toString();

        if (strCountLike.matches("[0-9.]*")) {
            // For example "7" becomes 8, and the new value is written to both the model's status
            // and the label.
            int cntLike = Integer.parseInt(strCountLike) + 1;

            this.video.setStatus(String.valueOf(cntLike));
            likesText.setText(String.valueOf(cntLike));
        } else {
            likesText.setText(formatCount(Long.parseLong(this.video.getStatus())));
        }

        this.video.setSelected(true);
        favoriteHelper.likeVideo(this.video, rootLayout);




        // The appended object is already marked selected, so the scan in onCreate shows it as
        // liked on the next visit.
        favorites.add(this.video);
        likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_popular));
        HomeContent content = new HomeContent();
        content.setVideos(favorites);
        ContentStore.saveContent(content, getApplicationContext(), "favriteArray");


    }

    /**
     * Passed to UnityAds.initialize. Each callback, including each finish-state branch, leaves the
     * screen unchanged.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        public UnityAdsListener() {

        }

        @Override
        public void onUnityAdsReady(String zoneId) {

        }


        @Override
        public void onUnityAdsStart(String zoneId) {

        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            if (result == UnityAds.FinishState.SKIPPED) {

            } else if (result == UnityAds.FinishState.COMPLETED) {

            } else {

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }

    /**
     * Feeds the related strip from the same list this activity received. Adapter positions map
     * directly to indexes in that list.
     */
    public class VideoAdapter extends RecyclerView.Adapter {
        /**
         * Shadows the activity's videoName. Here it holds the title of the row bound most
         * recently, and that title is what the click intents send as "textname".
         */
        private String videoName;
        final Activity activity;
        private ArrayList<VideoItem> videos;

        VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.activity = (Activity) context;
            this.videos = videos;
        }

        @Override
        public int getItemCount() {

            // Caps the rows shown. 20 or more items show 20, 10 to 19 show 10, and fewer show all.
            // For example 15 items show 10 and 7 items show 7.
            if (videos.size() >= 20)
                return 20;
            else if (videos.size() >= 10)
                return 10;
            else
                return videos.size();

        }

        public void bindItem(BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final VideoItem item = videos.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;

            videoHolder.titleText.setText(String.valueOf(item.getTitle()));
            // Fixes each card at 150 dp converted to pixels. For example density 2.0 gives 300 px.
            videoHolder.cardView.getLayoutParams().width = (int) (getResources().getDisplayMetrics().density * 150.0f);

            String videoImagePath = item.getId().replace(" ", "%20");
            videoName = String.valueOf(item.getTitle());
            videoHolder.categoryText.setText(String.valueOf(item.getCategory()));
            // Thumbnails use the same t_prelink + escaped id + ".webp" rule as the main poster,
            // without a placeholder.
            String imagePath = prefs.getString("t_prelink", "");
            Picasso.get()
                    .load(imagePath + videoImagePath + ".webp")
                    .into(videoHolder.thumbnail);

        }

        public BaseViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_recycl_full_video, parent, false);
            return new FullVideoLoadActivity.VideoAdapter.VideoViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the one holder type that inflateHolder builds, so a single constant
            // is enough.
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindItem((BaseViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Click listeners are attached once per holder in the constructor. getAdapterPosition is
         * read at click time, so a recycled holder acts on its current row.
         */
        class VideoViewHolder extends FullVideoLoadActivity.VideoAdapter.BaseViewHolder {
            final TextView titleText;
            final ImageView thumbnail;
            final TextView categoryText;
            final LinearLayout itemLayout;
            final LinearLayout moreButton;
            CardView cardView;

            VideoViewHolder(View itemView) {
                super(itemView);
                this.titleText = itemView.findViewById(R.id.txtVideoTitle);
                this.thumbnail = itemView.findViewById(R.id.imgThumbVideo);
                categoryText = itemView.findViewById(R.id.txtCatNamerel);
                this.itemLayout = itemView.findViewById(R.id.layoutItemClicked);
                moreButton = itemView.findViewById(R.id.lin_more);
                cardView = itemView.findViewById(R.id.cardview_viewpager);
                thumbnail.setOnClickListener(v -> onThumbClick(v));
                moreButton.setOnClickListener(v -> showMoreMenu(v));
            }

            private void onThumbClick(View view) {
                // The static counter is raised before the check, so the first tap counts as 1.
                LikeManager.relatedTapCount++;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                try {
                    // Counts taps across every instance through the static
                    // LikeManager.relatedTapCount. With adInterval 3, taps 3, 6 and 9 go through the
                    // ad path. A zero adInterval means no ad, and the tap opens the video at once.
                    if (adInterval > 0 && LikeManager.relatedTapCount % adInterval == 0) {
                        dialog = new AdLoadingDialog(FullVideoLoadActivity.this, "Showing Ad...");
                        Intent i = new Intent(activity, FullVideoLoadActivity.class);
                        if (videos != null && videos.size() != 0) {
                            // The intent carries the tapped video, the whole list for the next
                            // strip, and the current title.
                            i.putExtra("array", videos.get(this.getAdapterPosition()));
                            i.putExtra("modelarray", videos);
                            i.putExtra("textname", videoName);
                        }

                        dialog.show();

                        // The next screen opens after the 2000 ms ad-wait window through
                        // launchAfterAd.
                        new Handler().postDelayed(() -> launchAfterAd(i), 2000);


                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(getApplicationContext());
                            MainApp.showAdMobAd();
                        }
                    } else {

                        Intent i = new Intent(activity, FullVideoLoadActivity.class);

                        if (videos != null && videos.size() != 0) {
                            i.putExtra("array", videos.get(this.getAdapterPosition()));
                            i.putExtra("modelarray", videos);
                            i.putExtra("textname", videoName);
                            activity.startActivity(i);
                            activity.overridePendingTransition(-300, -300);
                            // This screen finishes after starting the next one, so tapping through
                            // related videos keeps a single player screen on the stack.
                            activity.finish();
                        }
                    }
                } catch (Exception e) {
                    Log.e("exception", "", e);
                }


            }

            /**
             * Dismisses the wait dialog, starts the next screen, finishes this one, and only then
             * calls showAd, so the ad appears over the newly launched screen.
             */
            private void launchAfterAd(Intent i) {
                dialog.dismiss();


                if (videos != null && videos.size() != 0) {

                    activity.startActivity(i);
                    activity.overridePendingTransition(-300, -300);
                    activity.finish();

                }
                showAd();


            }

            /**
             * Opens the watch-later/share menu aligned to the end edge of the row's more button,
             * pausing playback first.
             */
            private void showMoreMenu(View v) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                PopupMenu popup = new PopupMenu(FullVideoLoadActivity.this, moreButton);

                popup.setGravity(Gravity.END);
                popup.inflate(R.menu.watch_later_menu);
                popup.setOnMenuItemClickListener(item -> onMoreMenuItem(item));

                popup.show();
            }

            private boolean onMoreMenuItem(MenuItem item) {
                switch (item.getItemId()) {


                    case R.id.menu_item_watch_later:
                        // Stores the row's video in the watch-later list through
                        // VideoDatabase.saveFavorite.
                        watchLaterStore.saveFavorite(videos.get(this.getAdapterPosition()));
                        Snackbar.make(rootLayout, "Added to Watch Later", Snackbar.LENGTH_LONG).show();

                        return false;

                    case R.id.share:

                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        Intent intent = new Intent(activity, FullVideoLoadActivity.class);

                        intent.putExtra("array", videos.get(this.getAdapterPosition()));
                        // Relaunches this screen for the row's video with "share" set to "Share",
                        // which onCreate turns into the share sheet or a download followed by it.
                        intent.putExtra("share", "Share");
                        intent.putExtra("textname", videoName);
                        intent.putExtra("modelarray", videos);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(-300, -300);
                        activity.finish();
                }


                return false;
            }
        }

        class BaseViewHolder extends RecyclerView.ViewHolder {
            BaseViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // The first back press only closes an open share overlay. A later press releases the
        // player and leaves.
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
        } else {
            // Clearing downloadPath keeps the released player from being pointed at the file again
            // as this screen closes.
            downloadPath = null;
            if (videoView != null) {
                videoView.release();
            }
            super.onBackPressed();
        }


    }

    // Reports one view of the current video to the server
    private void sendViewCount() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The server is sent the video id and a view increment of "1". The endpoint is v_catpre +
        // "/api/Views_Likes_post.php". A success is only logged and a failure is ignored.
        params.put("vimageID", video.getId());
        params.put("views", "1");
        String url = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("Success View", "" + Arrays.toString(responseBody));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void scanAndShare(String path) {


        // The file is scanned into the media store first, and shareVideo runs from the scan
        // callback with the resulting content Uri. A failed scan hands it a null Uri.
        MediaScannerConnection.scanFile(FullVideoLoadActivity.this, new String[]
                {path}, null, (path1, uri) -> shareVideo(path1, uri));
    }

    /**
     * Sends the video through the system chooser with a fixed promotional text and empty subject
     * and title.
     */
    private void shareVideo(String path, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.statusapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the share target's screen be cleared when the
        // user later returns to this task from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(shareIntent, "Share Video"));


    }

    /**
     * Shortens a count to at most four characters by truncating, not rounding. For example 999 →
     * "999", 1050 → "1K", 1999 → "1.9K", 15300 → "15K", 2000000 → "2M". The input must be below
     * one billion, as the suffixes field only has two entries.
     */
    public static String formatCount(final long value) {
        if (value < 1000) return String.valueOf(value);

        final String string = String.valueOf(value);

        // base counts the groups of three digits after the first one. decimalPoint is how many
        // leading digits come before the suffix. For 15300 (5 digits): base = 4/3 = 1 and
        // decimalPoint = 4%3+1 = 2.
        final int base = (string.length() - 1) / 3;
        final int decimalPoint = (string.length() - 1) % 3 + 1;

        // Four chars fit the longest forms: three digits plus a suffix, or one digit, a point, one
        // digit and a suffix.
        final char[] chars = new char[4];
        int count = 0;

        // Add the first characters (before the decimal point)
        for (; count < decimalPoint; count++) {
            chars[count] = string.charAt(count);
        }

        // Add the decimal point
        if (count == 1 && string.charAt(1) != '0') {
            chars[count++] = '.';
            chars[count++] = string.charAt(1);
        }

        // Add the letter representing the power
        chars[count++] = suffixes[base - 1];

        return new String(chars, 0, count);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the network snapshot reflects the latest resume.
        checkNetworkDialog();
        networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        super.onResume();
        mReceiver = new NetworkReceiver(FullVideoLoadActivity.this);
        // mReceiver listens for every DownloadManager completion while this screen is in the
        // foreground. onPause removes it.
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // This unregister has a matching registration from onResume. Without it, the second call
        // would throw IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        // Pausing here as well stops playback when another screen fully covers this one.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // The dialog may still be showing if the screen closes within its 2000 ms window. It is
        // dismissed before the window goes away.
        if (dialog != null) {
            dialog.dismiss();
        }

        // A download still pending when the screen goes leaves its receiver registered.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{downloadCompleteReceiver, facebookReceiver, shareReceiver, messengerReceiver, instagramReceiver, whatsappReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // its download has finished, or none was started
            }
        }
        super.onDestroy();
    }


    private void checkNetworkDialog() {
        try {
            // The dialog cannot be cancelled, so its OK button, which opens system settings, is
            // the only way to close it. Any Throwable thrown by the check is logged and skipped.
            if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setTitle("Network Unavailable!");
                alertDialogBuilder
                        .setMessage("Internet is not available, Please check your internet connectivity and Try again")
                        .setPositiveButton("OK", (dialog, which) -> openSettings(dialog, which));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void openSettings(DialogInterface dialog, int id) {
        // Opens the general system settings screen, not a network-specific page.
        startActivity(new Intent(Settings.ACTION_SETTINGS));

    }

    @SuppressLint("WrongConstant")
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True whenever an active network object exists, without checking isConnected.
        boolean isConnected = cm.getActiveNetworkInfo() != null;

        return isConnected;
    }

    @SuppressLint("WrongConstant")
    private void scanAndShareTo(String path, String share) {
        try {
            // The try only covers starting the scan. shareVideoTo runs later in the callback,
            // outside this block.
            MediaScannerConnection.scanFile(FullVideoLoadActivity.this, new String[]
                    {path}, null, (path1, uri) -> shareVideoTo(share, path1, uri));
        } catch (Exception e) {
            Toast.makeText(FullVideoLoadActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
        }
    }

    private void shareVideoTo(String packageName, String path, Uri uri) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // setPackage sends the intent straight to the target app with no chooser. The promotional
        // text and the scanned Uri are the same as in shareVideo.
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.statusapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(shareIntent);


    }


    /**
     * Finds the views, opens the download-state store, and takes the network snapshot the click
     * handlers use; onResume takes it again.
     */
    private void bindViews() {
        ImageView whatsappButton = findViewById(R.id.img_whatsapp);
        ImageView fbButton = findViewById(R.id.img_fb);
        ImageView instaButton = findViewById(R.id.img_insta);
        ImageView FbmsgButton = findViewById(R.id.img_fbmsg);
        // This local variable shadows the shareButton field. The field is set to img_share a few
        // lines below with this.shareButton.
        ImageView shareButton = findViewById(R.id.img_sharevid);
        cardView = findViewById(R.id.cardview_viewpager);
        rootLayout = findViewById(R.id.relative);
        videoView = findViewById(R.id.video_view);
        downloadHelper = new BeaconStore(getApplicationContext());
        // The store is opened here, once per creation, before onCreate or any click reads a
        // beacon.
        downloadHelper.open();
        shareView = findViewById(R.id.share_view);
        shareDialogLayout = findViewById(R.id.dialog);
        playIcon = findViewById(R.id.imgPlayIco);
        this.shareButton = findViewById(R.id.img_share);
        // Tapping the dimmed backdrop (mainshare) hides the share overlay without touching the
        // download state.
        findViewById(R.id.mainshare).setOnClickListener(v -> hideShareView(v));
        findViewById(R.id.back).setOnClickListener(v -> onBackButton(v));
        findViewById(R.id.home).setOnClickListener(v -> goHome(v));


        this.thumbView = findViewById(R.id.imgThumbVideo);
        likeIcon = findViewById(R.id.img_like);
        favoriteButton = findViewById(R.id.imgFavrite);
        this.titleText = findViewById(R.id.txtVideoTitle);


        this.categoryText = findViewById(R.id.txtCatName);

        this.viewsText = findViewById(R.id.txtview);
        this.likesText = findViewById(R.id.txtlike);
        this.downloadButton = findViewById(R.id.img_download);
        whatsappButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        FbmsgButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On API 21 and above the status bar background is drawn by the app and set to black.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));

        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // First network snapshot. onResume replaces it, and the onCreate share branch reads this
        // one.
        networkInfo = cm.getActiveNetworkInfo();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void hideShareView(View view) {
        shareView.setVisibility(View.GONE);
    }

    /**
     * Same exit as the second back press, but it skips the overlay check, so it leaves even while
     * the share sheet is open.
     */
    private void onBackButton(View v) {
        downloadPath = null;
        if (videoView != null) {
            videoView.release();
        }
        super.onBackPressed();
    }

    private void goHome(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        // Opens SplashActivity without finishing this screen, so back returns here.
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));

    }

    /**
     * Runs after the 2000 ms ad-wait window of the download button on API 23 and above: it
     * dismisses the dialog, marks the download in progress, queues it and then offers an
     * interstitial.
     */
    private void downloadAfterAd() {
        dialog.dismiss();
        downloadHelper.insertBeacon(video.getId());
        Toast.makeText(FullVideoLoadActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
        startDownload(videoUrl);
        showAd();
    }

    private void downloadAfterAdDelayed() {
        dialog.dismiss();
        downloadHelper.insertBeacon(video.getId());
        Toast.makeText(FullVideoLoadActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
        startDownload(videoUrl);
        showAd();
    }


    /**
     * Used by the generic share button. It reacts only to the latest downloadId and unregisters
     * itself first, so a failed download also stops it. On success it clears the beacon, points
     * downloadPath at the saved file, marks the button complete and opens the chooser.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadHelper.deleteBeacon(video.getId());
                downloadPath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();


                scanAndShare(downloadPath);
            }

        }
    };
    /**
     * Same steps as downloadCompleteReceiver, sharing straight to "com.facebook.katana" when the
     * download succeeds.
     */
    private BroadcastReceiver facebookReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadHelper.deleteBeacon(video.getId());
                downloadPath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();


                scanAndShareTo(downloadPath, "com.facebook.katana");
            }

        }
    };
    /**
     * Registered by downloadWithNotification for the "Share" launch. On success it reopens the
     * share overlay and slides the sheet in instead of sharing directly.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadPath = downloadFile.getAbsolutePath();
                downloadHelper.deleteBeacon(video.getId());
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);


                shareView.setVisibility(View.VISIBLE);
                shareDialogLayout.setVisibility(View.VISIBLE);
                slideUp(shareDialogLayout);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Same steps as downloadCompleteReceiver, with "com.facebook.orca" as the share target.
     */
    private BroadcastReceiver messengerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadHelper.deleteBeacon(video.getId());
                downloadPath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();


                scanAndShareTo(downloadPath, "com.facebook.orca");
            }

        }
    };
    /**
     * Same steps as downloadCompleteReceiver, with "com.instagram.android" as the share target.
     */
    private BroadcastReceiver instagramReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadHelper.deleteBeacon(video.getId());
                downloadPath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();


                scanAndShareTo(downloadPath, "com.instagram.android");
            }

        }
    };
    /**
     * Same steps as downloadCompleteReceiver, with "com.whatsapp" as the share target.
     */
    private BroadcastReceiver whatsappReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                unregisterReceiver(this);
                if (!downloadSaved(id)) {
                    return;
                }
                downloadHelper.deleteBeacon(video.getId());
                downloadPath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);

                Toast.makeText(FullVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();


                scanAndShareTo(downloadPath, "com.whatsapp");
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
        downloadHelper.deleteBeacon(video.getId());
        downloadPath = null;
        return false;
    }

    /**
     * Moves the view from its own height in absolute pixels down to 0.2 px, its rest place, over
     * 700 ms. A view not laid out yet has height 0 and does not visibly move.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0.2f);
        animate.setDuration(700);

        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    @SuppressLint("WrongConstant")
    private void downloadWithNotification(String urlVid) {

        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlVid));
        request.setTitle(title);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setDescription("Download Started");

        // Creates the "Video Status" folder at the external storage root if needed.
        // setDestinationInExternalPublicDir resolves "Video Status" against that same root, so
        // downloadFile names the file DownloadManager writes.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Status");
        if (!f.exists()) {
            f.mkdirs();
        }

        downloadFile = new File(f, videoName + ".mp4");
        // downloadPath is set at enqueue time, before the file exists. The non-empty beacon keeps
        // play and share from using it until a receiver clears the beacon.
        downloadPath = downloadFile.getAbsolutePath();
        request.setDestinationInExternalPublicDir("Video Status", videoName + ".mp4");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        // The returned id replaces downloadId. It is also saved under "savedDownloadIds" in
        // "DownloadIDS", and each new download overwrites the earlier one.
        downloadId = dm.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered right after the enqueue. It removes itself when this id's completion arrives.
        registerReceiver(shareReceiver, filter);

        SharedPreferences sharedPreferences = getSharedPreferences("DownloadIDS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("savedDownloadIds", downloadId);

        // Apply your updates
        editor.apply();

        FavoriteStore favoriteHelper = new FavoriteStore();
        // Records the video through FavoriteStore after every queued download.
        favoriteHelper.addFavorite(this, video);


    }

    /**
     * Same queuing and path rules as downloadWithNotification. No completion receiver is
     * registered here; each share path registers its own after calling this.
     */
    private void startDownload(String urlVid) {


        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlVid));
        request.setTitle(title);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setDescription("Download Started");

        // The same "<id>.mp4" name is used for downloadFile and for the DownloadManager
        // destination, so the two paths agree.
        String filenameTitle = videoName + ".mp4";
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Status");
        if (!f.exists()) {
            f.mkdirs();
        }

        downloadFile = new File(f, videoName + ".mp4");
        downloadPath = downloadFile.getAbsolutePath();
        Log.e("filewhats", downloadFile.getAbsolutePath());
        request.setDestinationInExternalPublicDir("Video Status", filenameTitle);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        // The id and the preference entry are stored exactly as in downloadWithNotification.
        downloadId = dm.enqueue(request);

        SharedPreferences sharedPreferences = getSharedPreferences("DownloadIDS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("savedDownloadIds", downloadId);

        // Apply your updates
        editor.apply();

        FavoriteStore favoriteHelper = new FavoriteStore();
        favoriteHelper.addFavorite(this, video);


    }

    private boolean isPackageInstalled(String packagename) {
        try {
            // Any installed package resolves. NameNotFoundException is the only outcome treated as
            // not installed.
            getApplicationContext().getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when the permission is held or the API is below 23. In every other case it asks
     * for the permission and returns false, so the calling action ends and the user must tap again
     * after granting.
     */
    private boolean checkWriteStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. In those cases the system prompt is asked for, and a snackbar also
        // leads to the app's settings page.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 1 marks the write request, while checkReadStoragePermission uses 0.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Snackbar snackbar = Snackbar.make(rootLayout,
                    getResources().getString(R.string.message_no_storage_permission_snackbar),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction(getResources().getString(R.string.settings),
                    view -> openWriteSettings(view));
            snackbar.show();
        }
        return false;
    }

    /**
     * Opens this app's own details page in system settings, built from a "package:" Uri with this
     * package name.
     */
    private void openWriteSettings(View v) {
        if (getApplicationContext() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Same rules as checkWriteStoragePermission, applied to READ_EXTERNAL_STORAGE with request
     * code 0.
     */
    private boolean checkReadStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            Snackbar snackbar = Snackbar.make(rootLayout,
                    getResources().getString(R.string.message_no_storage_permission_snackbar),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction(getResources().getString(R.string.settings),
                    view -> openReadSettings(view));
            snackbar.show();
        }
        return false;
    }

    /**
     * Same settings page as openWriteSettings, reached from the read-permission snackbar.
     */
    private void openReadSettings(View v) {
        if (getApplicationContext() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


}
