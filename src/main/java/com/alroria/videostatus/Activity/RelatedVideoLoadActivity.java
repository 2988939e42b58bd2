/*
 * Shows the video passed in the "array" extra with its title, counts and thumbnail, and plays it
 * from a file on disk or from a streaming URL built from preferences. It also fills a horizontal
 * carousel with related videos fetched as JSON. Downloads go through DownloadManager into the
 * external "Video Status" directory. Three pieces of state tie this together: a beacon per video
 * id in BeaconStore marks a download in progress, localFilePath marks a file as present, and
 * downloadId matches a completion broadcast to the one-shot receiver registered for the chosen
 * share target. Tapping a related item relaunches this activity for that video and finishes the
 * current one, sometimes after an ad delay counted by a static tap counter. Likes are stored as a
 * list, views are posted once per onCreate, and landscape leaves only the player.
 */
package com.alroria.videostatus.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.alroria.videostatus.network.QuickApiClient;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedVideoLoadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Videos stored under the "favriteArray" key through ContentStore. It is read twice in
     * onCreate and rewritten in full each time the like button toggles, so the stored list mirrors
     * this copy after every tap.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<>();
    /**
     * Backing list of the related carousel. The adapter holds this same list object, so
     * loadRelatedVideos fills it in place and only needs notifyDataSetChanged for the rows to
     * follow.
     */
    private ArrayList<VideoItem> relatedVideos = new ArrayList<>();
    private SharedPreferences prefs;
    TextView titleText, categoryText, viewsText, likesText;
    RelativeLayout rootLayout, shareView;
    private RelativeLayout relatedLoader;
    LinearLayout shareDialog;
    VideoItem currentVideo;
    LinearLayout favoriteButton;
    LikeManager favoriteHelper;
    /**
     * Number of related-item taps between ad detours, parsed from the "related_list" preference in
     * onCreate; it stays 0 when that value cannot be parsed.
     */
    private int adInterval;
    /**
     * Id of the latest DownloadManager request from startDownload. Each completion receiver acts
     * only on a broadcast carrying this id, so a newer download replaces the one a receiver is
     * waiting for.
     */
    private long downloadId;
    private VideoView videoView;
    private ImageView thumbnail, playIcon, downloadButton, shareButton, likeButton;
    private String downloadTitle, videoUrl, seeMoreUrl, videoId;
    /**
     * Path of the video file for currentVideo. It is set by the directory scan in onCreate, by
     * startDownload and by a successful receiver, and cleared by back navigation and by
     * downloadSaved on failure. The download and share branches test it against null to choose
     * between sharing now and downloading first.
     */
    private String localFilePath = null;
    private int page = 1;
    /**
     * Suffix per thousand-group in formatCount, indexed by group minus one: group 1 gives K and
     * group 2 gives M.
     */
    private static final char[] sizeSuffixes = {'K', 'M'};
    /**
     * Filled off the main thread by the AsyncTask in onCreate with the download records from
     * VideoDatabase, then read in onPostExecute to mark the current video as already downloaded.
     */
    private ArrayList<VideoItem> downloadedVideos = new ArrayList<>();
    private VideoGridAdapter adapter;
    private File downloadFile;
    private VideoDatabase favoritesDatabase;
    private View headerContainer;
    private NetworkInfo networkInfo;
    /**
     * Per-video beacons: a non-empty beacon for a video id means a download for it was started and
     * has not been cleared yet. It is opened in initViews, and every click path reads it before
     * starting another download.
     */
    private BeaconStore downloadStore;
    private int itemPosition;
    CardView cardView;
    private NativeBannerAd nativeAd;
    private String admobStatus, unityStatus;
    /**
     * The most recently shown ad delay dialog. The see-more, download and related-tap paths each
     * replace it, and onDestroy dismisses whichever one is held.
     */
    private AdLoadingDialog adDialog;
    /**
     * Created and registered anew in each onResume and unregistered in onPause, so its
     * registration follows the resumed period of the screen.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Completion handler for a download started from the first share-target button. It compares
     * the broadcast's EXTRA_DOWNLOAD_ID (-1 when absent) with downloadId and ignores other
     * downloads. On a match it unregisters itself first, so it runs once per registration whether
     * the download saved or failed. On success it clears the beacon, records the path, disables
     * the download button and hands the file to scanAndShareToApp for its fixed package.
     */
    private BroadcastReceiver whatsAppDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                downloadStore.deleteBeacon(currentVideo.getId());
                localFilePath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanAndShareToApp(localFilePath, "com.whatsapp");
            }

        }
    };
    /**
     * Same flow as whatsAppDownloadReceiver, ending in a share to the package named in its last
     * call; it is registered by the img_insta branch of onClick.
     */
    private BroadcastReceiver instagramDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                downloadStore.deleteBeacon(currentVideo.getId());
                localFilePath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanAndShareToApp(localFilePath, "com.instagram.android");
            }

        }
    };

    /**
     * Same flow for the img_fbmsg button's package. downloadId is compared when the broadcast
     * arrives, so a download started later from another button makes this receiver ignore its own
     * completion.
     */
    private BroadcastReceiver messengerDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                downloadStore.deleteBeacon(currentVideo.getId());
                localFilePath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanAndShareToApp(localFilePath, "com.facebook.orca");
            }

        }
    };
    /**
     * Same flow for the img_fb button's package. Like the others, it clears the beacon before the
     * success steps, so the buttons stop answering with the wait message.
     */
    private BroadcastReceiver facebookDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                downloadStore.deleteBeacon(currentVideo.getId());
                localFilePath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanAndShareToApp(localFilePath, "com.facebook.katana");
            }

        }
    };

    /**
     * Completion handler for the download started when this screen opens with the share extra and
     * no file yet. Unlike the per-target receivers, it opens the share sheet (shareView plus the
     * sliding shareDialog) instead of sending the file, so the user picks the target.
     */
    private BroadcastReceiver saveDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                localFilePath = downloadFile.getAbsolutePath();
                downloadStore.deleteBeacon(currentVideo.getId());
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                shareView.setVisibility(View.VISIBLE);
                shareDialog.setVisibility(View.VISIBLE);
                slideUp(shareDialog);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Completion handler for the img_sharevid button. After a successful download it passes the
     * file to scanAndShareFile, which opens the system chooser rather than one fixed package.
     */
    private BroadcastReceiver shareDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long bReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == bReceiver) {
                unregisterReceiver(this);
                if (!downloadSaved(bReceiver)) {
                    return;
                }
                downloadStore.deleteBeacon(currentVideo.getId());
                localFilePath = downloadFile.getAbsolutePath();
                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                downloadButton.setClickable(false);
                Toast.makeText(RelatedVideoLoadActivity.this, "Video Downloaded Completed", Toast.LENGTH_SHORT).show();
                scanAndShareFile(localFilePath);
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
        downloadStore.deleteBeacon(currentVideo.getId());
        localFilePath = null;
        return false;
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the first layout already runs without the status bar; onConfigurationChanged later swaps
        // it for FORCE_NOT_FULLSCREEN in portrait.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_load);
        // Checked before any view field is bound. The dialog is not cancelable and stays up until
        // its button sends the user to the system settings.
        showNetworkDialog();
        loadNativeAd();
        // initViews binds every view field, opens downloadStore and takes the networkInfo
        // snapshot. All later steps of onCreate read those fields, so it has to run before them.
        initViews();
        UnityAds.initialize(RelatedVideoLoadActivity.this, getString(R.string.uniy_id), new UnityAdsListener());
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Both flags default to the empty string here, so a missing key means the see-more path
        // shows no interstitial; showInterstitialAd reads the same keys through MainApp.prefs with
        // a default of "true" instead.
        admobStatus = prefs.getString("admob_status", "");
        unityStatus = prefs.getString("unity_status", "");

        String list = prefs.getString("related_list", "");

        try {
            // Integer.parseInt rejects an empty or non-numeric value, which leaves adInterval at
            // its initial 0 and disables the ad detour on related taps.
            adInterval = Integer.parseInt(list);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        // The video to show, passed as a Serializable by the launching screen. Every later step of
        // onCreate dereferences it, so the launch intent must carry it.
        currentVideo = (VideoItem) getIntent().getSerializableExtra("array");
        if (getIntent().getStringExtra("seemoreurl") != null) {
            // The related-list URL is the base URL from the extra followed directly by
            // currentVideo.getTag(), with no separator added; when the extra is absent seeMoreUrl
            // stays null.
            seeMoreUrl = getIntent().getStringExtra("seemoreurl") + currentVideo.getTag();
        }
        // Shows the dimmed shareView at once and brings in shareDialog half a second later. The
        // panel starts 20% of its own height below its place (RELATIVE_TO_SELF 0.2 to 0.0) and
        // rises over 500 ms; fillAfter keeps it at the end position.
        shareButton.setOnClickListener(view -> {
            shareView.setVisibility(View.VISIBLE);

            // A Handler made without a Looper binds to the looper of the thread that creates it,
            // here the main thread, so handleMessage may touch views even though the message is
            // sent from the timer thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    shareDialog.setVisibility(View.VISIBLE);
                    Animation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    shareDialog.startAnimation(animation);
                }
            };

            // Sleeps 500 ms off the main thread and then posts the empty message. An interrupted
            // sleep skips the message, and the panel then stays hidden behind the visible overlay.
            Thread timer = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }
                }
            };

            timer.start();

        });

        ArrayList<VideoItem> relatedVideos = (ArrayList<VideoItem>) getIntent().getSerializableExtra("modelarray");

        Collections.shuffle(relatedVideos);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewRelated);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(false);
        Collections.shuffle(this.relatedVideos);
        GravitySnapHelper touchHelper = new GravitySnapHelper(Gravity.START);
        touchHelper.attachToRecyclerView(recyclerView);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);

        // The adapter gets the field list this.relatedVideos, not the list from the "modelarray"
        // extra. It also keeps the intent's base see-more URL, without the tag, for the intents it
        // builds on taps.
        adapter = new VideoGridAdapter(this, this.relatedVideos, getIntent().getStringExtra("seemoreurl"));
        recyclerView.setAdapter(adapter);
        // The field list is emptied before the fetch so loadRelatedVideos starts from size 0. That
        // makes it show the loader and, when the response arrives, hide the loader instead of
        // dropping a last element.
        this.relatedVideos.clear();
        loadRelatedVideos(seeMoreUrl);
        adapter.notifyDataSetChanged();

        favoriteHelper = new LikeManager(getApplicationContext());
        // Loads the stored favorites; a null result or a null video list leaves favorites empty
        // rather than failing.
        HomeContent favoriteFavorites = ContentStore.loadContent(getApplicationContext(), "favriteArray");
        if (favoriteFavorites != null && favoriteFavorites.getVideos() != null) {
            favorites.clear();
            favorites.addAll(favoriteFavorites.getVideos());
        }

        favoritesDatabase = new VideoDatabase(RelatedVideoLoadActivity.this);
        // Posts one view for this video per onCreate, then records the video as watched in
        // VideoDatabase.
        sendViewCount();
        favoritesDatabase.saveWatched(currentVideo);
        // Both counts are strings parsed with Long.parseLong, so the item must carry numeric views
        // and likes. For example, "1500" is shown as 1.5K and "999" as 999.
        viewsText.setText(formatCount(Long.parseLong(currentVideo.getView())));
        likesText.setText(formatCount(Long.parseLong(currentVideo.getStatus())));
        videoId = currentVideo.getId();
        // Streaming URL: the v_prelink preference, then the id with each space replaced by %20,
        // then ".mp4". An id "a b" gives prefix + "a%20b.mp4". startDownload downloads from this
        // same URL.
        videoUrl = prefs.getString("v_prelink", "") + currentVideo.getId().replace(" ", "%20") + ".mp4";
        // The connectivity check wraps both branches, so even a local file is not played while no
        // active network is reported. Playback starts from the prepared listener. The thumbnail
        // and play icon stay hidden until the completion or error listener restores them.
        playIcon.setOnClickListener(view -> {
            if (isNetworkAvailable()) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // A file found on disk takes precedence over streaming, unless its download is still
                // pending (beacon set); videoUrl is used otherwise.
                if (localFilePath != null && downloadStore.getBeacon(currentVideo.getId()).equals("")) {
                    // reset clears the previous source before the new one is set, so a second tap
                    // on the play icon sets up playback again from the file.
                    videoView.reset();
                    thumbnail.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(localFilePath));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(() -> {
                        videoView.start();
                    });
                } else {
                    if (!videoUrl.equals("")) {
                        videoView.reset();
                        thumbnail.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        videoView.setMeasureBasedOnAspectRatioEnabled(true);
                        videoView.setScaleType(ScaleType.FIT_CENTER);
                        videoView.setOnPreparedListener(() -> {
                            videoView.start();
                        });
                    }
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                Toast.makeText(getApplicationContext(), "No Internet Connectivity", Toast.LENGTH_SHORT).show();
            }
        });

        // Restores the thumbnail state after a playback error, including a failed stream, and logs
        // the exception. It returns false to the video view.
        videoView.setOnErrorListener(e -> {
            // If the video fails to load, the original view is restored
            e.printStackTrace();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            thumbnail.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            return false;
        });

        videoView.setOnCompletionListener(() -> {
            // when completed, display original view
            thumbnail.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        });
        assert videoView.getVideoControls() != null;
        // Only requests the new orientation; the layout switch itself happens in
        // onConfigurationChanged when the new configuration arrives.
        videoView.getVideoControls().setOnScreenChangeClickListener(view -> {
            int screenOrientation = getResources().getConfiguration().orientation;
            // Toggle between portrait and landscape
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        });

        // Used as the DownloadManager notification title in startDownload.
        downloadTitle = String.valueOf(currentVideo.getTitle());

        File sdCard = Environment.getExternalStorageDirectory();
        // Looks in the "Video Status" directory that startDownload writes to for a file named
        // videoId + ".mp4". When one exists, localFilePath points at it, so play, download and
        // share use it without downloading. A missing directory makes listFiles return null and
        // skips the scan. The outer loop repeats the same name search once per regular file and
        // sets the same path each time.
        File dir = new File(sdCard.getAbsolutePath(), "/Video Status");
        if (dir.listFiles() != null) {
            for (File f : dir.listFiles()) {
                if (f.isFile()) {
                    String[] tmpname = dir.list();
                    for (int i = 0; i < tmpname.length; i++) {
                        String android = videoId + ".mp4";
                        if (tmpname[i].equals(android)) {
                            localFilePath = dir + "/" + tmpname[i];
                        }
                    }
                }
            }
        }

        // Reads the download records off the main thread. onPostExecute then runs on the main
        // thread. When the current id is among the records and the scan above found a file, it
        // shows the completed icon and clears any leftover beacon, so the buttons no longer ask
        // the user to wait.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                downloadedVideos.addAll(favoritesDatabase.getDownloads());
                return null;
            }

            @SuppressLint("WrongConstant")
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (downloadedVideos != null && downloadedVideos.size() != 0) {
                    for (int i = 0; i < downloadedVideos.size(); i++) {
                        if (downloadedVideos.get(i).getId().equals(currentVideo.getId())) {
                            Log.e("download matched", "complete");
                            if (localFilePath != null) {
                                downloadButton.setImageResource(R.mipmap.ic_download_complete);
                                downloadButton.setClickable(false);
                                downloadStore.deleteBeacon(currentVideo.getId());
                            }
                        }
                    }
                }
            }
        }.execute();

        // Pauses playback and shows the ad dialog. About 1.5 s later it opens SeeMoreActivity with
        // the full seeMoreUrl (tag included) and then tries an interstitial: the MainApp one when
        // loaded and admobStatus is "true", otherwise the Unity placement "video" when ready and
        // unityStatus is "true".
        findViewById(R.id.see_more_related).setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    adDialog.dismiss();
                    Intent intent = new Intent(RelatedVideoLoadActivity.this, SeeMoreActivity.class);
                    intent.putExtra("seemoreurl", seeMoreUrl);
                    startActivity(intent);
                    if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && admobStatus.equals("true")) {
                        MainApp.adMobInterstitial.show();
                    } else if (UnityAds.isReady() && unityStatus.equals("true")) {
                        UnityAds.show(RelatedVideoLoadActivity.this, "video");
                    }
                }
            };


            // The dialog is shown before the delay thread starts, so it covers the 1500 ms wait;
            // the Handler, created on the main thread, dismisses it and does the navigation there.
            adDialog = new AdLoadingDialog(this, "Showing Ad...");
            adDialog.show();

            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1500);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        Log.e("threadmessage", e.getMessage());
                    }
                }
            }.start();
        });

        // Runs when a related item's menu relaunched this screen with share set to "Share". A file
        // already present opens the share sheet at once. Otherwise a download is started with
        // saveDownloadReceiver, which opens the sheet on success, unless a beacon shows that a
        // download is already running.
        if (getIntent().getStringExtra("share") != null) {
            if (getIntent().getStringExtra("share").equals("Share")) {
                if (localFilePath != null) {
                    shareView.setVisibility(View.VISIBLE);
                    shareDialog.setVisibility(View.VISIBLE);
                    slideUp(shareDialog);
                } else {
                    String beacon = downloadStore.getBeacon(currentVideo.getId());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On M and later both storage permissions must already be granted. When
                        // either check returns false it has only asked for the permission, and
                        // this launch does nothing more, so sharing waits for a later tap.
                        if (checkWritePermission() && checkReadPermission()) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (localFilePath != null) {
                                    scanAndShareFile(localFilePath);
                                } else {
                                    if (beacon.equals("")) {
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        // Registered right after the enqueue. The receiver filters
                                        // by downloadId, which startDownload has just set, so
                                        // other completions are ignored.
                                        registerReceiver(saveDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    } else {
                                        Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (localFilePath != null) {
                                scanAndShareFile(localFilePath);
                            } else {
                                if (beacon.equals("")) {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(saveDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        }

        titleText.setText(String.valueOf(currentVideo.getTitle()));
        categoryText.setText(String.valueOf(currentVideo.getCategory()));
        String imgsearch = currentVideo.getId().replace(" ", "%20");
        String hello = prefs.getString("t_prelink", "");
        // Thumbnail URL: the t_prelink preference, the id with spaces as %20, then ".webp". The
        // placeholder shows both while loading and after a failed load.
        Picasso.get().load(hello + imgsearch + ".webp").placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(thumbnail);

        // Reads the stored favorites again and replaces the copy loaded earlier in onCreate, so
        // the loop below sees the stored state.
        HomeContent homeContent = ContentStore.loadContent(getApplicationContext(), "favriteArray");
        if (homeContent != null && homeContent.getVideos() != null) {
            favorites.clear();
            favorites.addAll(homeContent.getVideos());
        }
        // Decides the like state. An entry with the same id that is marked selected sets the liked
        // icon and stops the loop, so later entries cannot reset it. Entries with other ids, or a
        // same-id entry that is not selected, set the unliked icon. With favorites empty the loop
        // never runs and currentVideo keeps the selected flag it arrived with.
        for (int j = 0; j < favorites.size(); j++) {
            if (!favorites.get(j).getId().equals(currentVideo.getId())) {
                currentVideo.setSelected(false);
                likeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));

            } else {
                if (favorites.get(j).isSelected()) {
                    likeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_popular));
                    currentVideo.setSelected(true);
                    break;
                } else {
                    likeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));
                    currentVideo.setSelected(false);
                }
            }
        }
        // Toggles the like on currentVideo. It updates the displayed count, tells LikeManager,
        // then rewrites the whole stored favorites list so that the next opening's loop above sees
        // the new state.
        favoriteButton.setOnClickListener(view -> {
            if (currentVideo.isSelected()) {
                likeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_img_like));
                currentVideo.setSelected(false);
                favoriteHelper.unlikeVideo(currentVideo, rootLayout);
                String s = likesText.getText().toString();
                // The count is edited only when the label matches the digits-and-dots pattern. A
                // suffixed label such as "1.5K" does not match, so it is redrawn from the stored
                // status and left unchanged.
                if (s.matches("[0-9.]*")) {
                    int likes = Integer.parseInt(s) - 1;
                    // Clamps at zero: a label "0" gives -1 here, which becomes 0, while "12"
                    // becomes 11.
                    if (likes == -1) {
                        likes = 0;
                    }
                    currentVideo.setStatus(String.valueOf(likes));
                    likesText.setText(String.valueOf(likes));
                } else {
                    likesText.setText(formatCount(Long.parseLong(currentVideo.getStatus())));
                }


                // Removes this video's entries by id before saving, so an unliked video no longer
                // appears in the stored favorites.
                for (int j = 0; j < favorites.size(); j++) {
                    if (favorites.get(j).getId().equals(currentVideo.getId())) {
                        favorites.remove(j);
                    }
                }
                HomeContent saveFavorites = new HomeContent();
                saveFavorites.setVideos(favorites);
                ContentStore.saveContent(saveFavorites, getApplicationContext(), "favriteArray");
            } else {
                String s = likesText.getText().toString();
                if (s.matches("[0-9.]*")) {
                    // Example: a label "12" becomes 13, and the new value is written into
                    // currentVideo's status as well as the label.
                    int likes = Integer.parseInt(s);
                    likes = likes + 1;
                    currentVideo.setStatus(String.valueOf(likes));
                    likesText.setText(String.valueOf(likes));
                } else {
                    likesText.setText(formatCount(Long.parseLong(currentVideo.getStatus())));
                }
                currentVideo.setSelected(true);
                favoriteHelper.likeVideo(currentVideo, rootLayout);
                // The object whose selected flag was just set is the one stored, so the saved
                // entry passes the isSelected test in the loop above on the next opening.
                favorites.add(currentVideo);
                likeButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_popular));
                HomeContent ff = new HomeContent();
                ff.setVideos(favorites);
                ContentStore.saveContent(ff, getApplicationContext(), "favriteArray");
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "ItemPosition" and read back under the same key in onRestoreInstanceState.
        outState.putInt("ItemPosition", itemPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        itemPosition = savedInstanceState.getInt("ItemPosition");
    }

    /**
     * Tries ads in a fixed order: the MainApp interstitial when loaded and enabled, otherwise the
     * Unity placement "video" when ready and enabled. Both flags are read from MainApp.prefs with
     * "true" as the default, so a missing key allows the ad. When neither is available, nothing is
     * shown.
     */
    public void showInterstitialAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(RelatedVideoLoadActivity.this, "video");
        }
    }

    /**
     * Requests one native banner ad. On success the rendered view of type HEIGHT_100 is appended
     * to the R.id.layad container; on error only a log line is written and the container stays
     * empty. It runs after setContentView, which the findViewById in onAdLoaded needs.
     */
    private void loadNativeAd() {

        nativeAd = new NativeBannerAd(this, getString(R.string.fb_nativ_banner));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("nativeerror", adError.getErrorMessage() + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                View adView = NativeBannerAdView.render(RelatedVideoLoadActivity.this, nativeAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = findViewById(R.id.layad);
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

        nativeAd.loadAd();
    }


    /**
     * Passed to UnityAds.initialize and ignores every callback. Readiness is checked with
     * UnityAds.isReady wherever an ad is about to be shown.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }

    /**
     * Fetches related videos from url and appends them to the shared relatedVideos list. Nothing
     * happens when url has no dot or no network is available. The loader overlay is shown only
     * while the list is empty. JSON errors and any Throwable are logged, and the list is left as
     * it was.
     */
    public void loadRelatedVideos(String url) {
        if (url.contains(".")) {

            try {
                NetworkHelper.getInstance().logDebug("RelatedUrl", url);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(this)) {
                    if (relatedVideos.size() == 0) {
                        relatedLoader.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    QuickApiClient.getInstance().get(url, (statusCode, headers, response) -> {
                        // With the list empty the loader is hidden; otherwise the current last
                        // entry is removed before the new ones are appended. For example, 5
                        // entries plus a response of 8 items gives 12.
                        if (relatedVideos.size() == 0) {
                            relatedLoader.setVisibility(View.GONE);
                        } else {
                            relatedVideos.remove(relatedVideos.size() - 1);
                        }
                        if (!response.equals("")) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The response must be a JSON object with a "Data" array; each
                                // element of the array becomes one VideoItem.
                                if (json.has("Data")) {
                                    JSONArray jArray = new JSONArray();
                                    if (json.has("Data")) {
                                        jArray = json.getJSONArray("Data");
                                    }

                                    ArrayList<VideoItem> listArray = new ArrayList<>();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        VideoItem playList = new VideoItem();

                                        // Every key is optional. "ID" sets the id, "Title" and
                                        // "Category" their fields, "views" the view count, "likes"
                                        // the status that onCreate shows as the like count, and
                                        // "cApi" the tag used to build a see-more URL. A missing
                                        // key leaves the VideoItem default.
                                        JSONObject interObj = jArray.getJSONObject(i);
                                        if (interObj.has("ID")) {
                                            playList.setId(interObj.getString("ID"));
                                        }
                                        if (interObj.has("Title")) {
                                            playList.setTitle(interObj.getString("Title"));
                                        }
                                        if (interObj.has("Category")) {
                                            playList.setCategory(interObj.getString("Category"));
                                        }
                                        if (interObj.has("views")) {
                                            playList.setView(interObj.getString("views"));
                                        }
                                        if (interObj.has("likes")) {
                                            playList.setStatus(interObj.getString("likes"));
                                        }
                                        if (interObj.has("cApi")) {
                                            playList.setTag(interObj.getString("cApi"));
                                        }
                                        listArray.add(playList);
                                    }
                                    // All parsed items are added at once and the adapter is
                                    // notified once, after the loop.
                                    relatedVideos.addAll(listArray);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public void showDownloadedToast() {
        Toast.makeText(RelatedVideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    private void scanAndShareFile(String localFilePath) {
        MediaScannerConnection.scanFile(RelatedVideoLoadActivity.this, new String[]{localFilePath}, null,
                (path, uri) -> sendShareIntent(path, uri));
    }

    private void sendShareIntent(String path, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        String shareMessage = "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:-" + " " +
                "https://play.google.com/store/apps/details?id=com.alroria.videostatus";
        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(share, "Share Video"));
    }

    /**
     * Short display of a count. Below 1000 the digits are returned as they are; otherwise the
     * leading 1 to 3 digits are kept and a suffix marks thousands or millions.
     */
    public static String formatCount(long count) {
        if (count < 1000) return "" + count;
        String string = String.valueOf(count);

        // group counts the complete thousand-groups after the lead, and length is the number of
        // digits in the lead. For 1500: 4 digits, group 3/3 = 1, length 3%3+1 = 1, so the lead is
        // "1". For 25000: 5 digits, group 1, length 2, lead "25".
        int group = (string.length() - 1) / 3;
        int length = (string.length() - 1) % 3 + 1;
        char[] chars = new char[4];
        for (int i = 0; i < length; i++) {
            chars[i] = string.charAt(i);
        }
        // a single leading digit gets one decimal place, e.g. 1.5K
        if (length == 1 && string.charAt(1) != '0') {
            chars[length++] = '.';
            chars[length++] = string.charAt(1);
        }
        // Continuing: 1500 gives "1.5" then K, so "1.5K"; 25000 gives "25K". 1000000 has 7 digits,
        // group 2 and lead "1", and its second digit is 0 so no decimal is added, giving "1M". The
        // 4-char buffer holds the longest of these, e.g. "999K" or "1.5M".
        chars[length++] = sizeSuffixes[group - 1];

        return new String(chars, 0, length);
    }

    /**
     * Adapter for the horizontal related carousel. It holds the activity's list object itself,
     * uses one view type and one row layout, and its row clicks relaunch this activity.
     */
    public class VideoGridAdapter extends RecyclerView.Adapter {

        private ArrayList<VideoItem> videos;
        final Activity activity;
        private String categoryName, seeMoreUrl;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * The context must be an Activity: it is cast without a check, and row clicks call
         * startActivity and finish on it.
         */
        VideoGridAdapter(Context context, ArrayList<VideoItem> videoModels, String seeUrl) {
            activity = (Activity) context;
            videos = videoModels;
            seeMoreUrl = seeUrl;
        }

        /**
         * Fills a row with title, category and a thumbnail built from t_prelink and the id, as in
         * onCreate but without a placeholder.
         */
        public void bindItem(BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {
            VideoItem video = videos.get(position);
            VideoItemHolder itemHolder = (VideoItemHolder) holder;
            itemHolder.titleView.setText(String.valueOf(video.getTitle()));
            String imgsearch = video.getId().replace(" ", "%20");
            // categoryName is overwritten with the title of each bound item, so taps pass the
            // title of whichever row was bound last as the "textname" extra.
            categoryName = String.valueOf(video.getTitle());
            itemHolder.categoryView.setText(String.valueOf(video.getCategory()));
            String hello = prefs.getString("t_prelink", "");
            Picasso.get().load(hello + imgsearch + ".webp").into(itemHolder.thumbnailView);

        }

        @Override
        public int getItemCount() {
            if (videos.size() >= 20) {
                return 20;
            } else if (videos.size() >= 10) {
                return 10;
            } else {
                return videos.size();
            }

        }

        public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new VideoItemHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Row holder. Its constructor attaches the click handlers, which read the row's position
         * with getAdapterPosition at click time.
         */
        class VideoItemHolder extends BaseViewHolder {
            final TextView titleView;
            final ImageView thumbnailView;
            final TextView categoryView;
            final LinearLayout itemLayout, moreButton;

            VideoItemHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.txtVideoTitle);
                thumbnailView = itemView.findViewById(R.id.imgThumbVideo);
                categoryView = itemView.findViewById(R.id.txtCatNamerel);
                itemLayout = itemView.findViewById(R.id.layoutItemClicked);
                moreButton = itemView.findViewById(R.id.lin_more);
                // Counts the tap in the static LikeManager.relatedTapCount and pauses playback. It
                // then reopens this activity for the tapped video, passing the whole list, the
                // last bound title and the base see-more URL, and finishes the current screen.
                thumbnailView.setOnClickListener(view -> {
                    LikeManager.relatedTapCount++;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    try {
                        // Every adInterval-th tap across instances goes through the ad path,
                        // because LikeManager.relatedTapCount is a shared counter. With adInterval
                        // 3 that is taps 3, 6 and 9. An adInterval of 0 (related_list missing or
                        // not a number) means no ad, and the tap opens the video at once.
                        if (adInterval > 0 && LikeManager.relatedTapCount % adInterval == 0) {
                            adDialog = new AdLoadingDialog(RelatedVideoLoadActivity.this, "Showing Ad...");
                            Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                            if (videos != null && videos.size() != 0) {
                                // The position is read at tap time, before the 2 s delay, so the
                                // intent already holds the tapped video while the dialog shows.
                                intent.putExtra("array", videos.get(getAdapterPosition()));
                                intent.putExtra("modelarray", videos);
                                intent.putExtra("textname", categoryName);
                                intent.putExtra("seemoreurl", seeMoreUrl);
                            }
                            adDialog.show();

                            // After 2 s the dialog closes, the next screen starts and this one
                            // finishes, and only then is an interstitial tried. With an empty list
                            // the screen stays and only the ad attempt runs.
                            new Handler().postDelayed(() -> {
                                adDialog.dismiss();
                                if (videos != null && videos.size() != 0) {
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(-300, -300);
                                    activity.finish();
                                }
                                showInterstitialAd();
                            }, 2000);
                            // When the MainApp interstitial is not loaded at tap time, MainApp is
                            // asked to initialise and show its ad straight away, while the delay
                            // above is still running.
                            if (!MainApp.adMobInterstitial.isLoaded()) {
                                Log.e("failadmob", " Admob Load Fail");
                                MainApp.initAdMobAds(getApplicationContext());
                                MainApp.showAdMobAd();
                            }
                        } else {
                            // Without the ad detour the new screen starts at once; with an empty
                            // list the tap only pauses the video.
                            Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                            if (videos != null && videos.size() != 0) {
                                intent.putExtra("array", videos.get(getAdapterPosition()));
                                intent.putExtra("modelarray", videos);
                                intent.putExtra("textname", categoryName);
                                intent.putExtra("seemoreurl", seeMoreUrl);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(-300, -300);
                                activity.finish();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("exception", "", e);
                    }
                });
                // Opens a popup with two actions for this row: save it to watch later, or reopen
                // this screen for the row's video with the share extra so that onCreate starts the
                // share flow.
                moreButton.setOnClickListener(view -> {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    final PopupMenu menu = new PopupMenu(RelatedVideoLoadActivity.this, moreButton);
                    menu.setGravity(Gravity.END);
                    menu.inflate(R.menu.watch_later_menu);
                    menu.setOnMenuItemClickListener((Item) -> {
                        int i = Item.getItemId();
                        if (i == R.id.menu_item_watch_later) {
                            // Saves the row's video through favoritesDatabase.saveFavorite, which
                            // is separate from the "favriteArray" list used by the like button.
                            favoritesDatabase.saveFavorite(videos.get(getAdapterPosition()));
                            Snackbar.make(rootLayout, "Added to Watch Later", Snackbar.LENGTH_LONG).show();
                        } else if (i == R.id.share) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }
                            Intent intent = new Intent(activity, RelatedVideoLoadActivity.class);
                            intent.putExtra("array", videos.get(getAdapterPosition()));
                            intent.putExtra("share", "Share");
                            intent.putExtra("textname", categoryName);
                            intent.putExtra("modelarray", videos);
                            intent.putExtra("seemoreurl", seeMoreUrl);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(-300, -300);
                            activity.finish();
                        }
                        // Returning false tells the popup menu that the click was not consumed.
                        return false;
                    });
                    menu.show();

                });
            }
        }

        class BaseViewHolder extends RecyclerView.ViewHolder {

            BaseViewHolder(View itemView) {
                super(itemView);
            }

        }

    }

    @SuppressLint("WrongConstant")
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = manager.getActiveNetworkInfo();
        return nw != null;
    }

    @SuppressLint("WrongConstant")
    private void scanAndShareToApp(String localFilePath, String app) {
        try {
            MediaScannerConnection.scanFile(RelatedVideoLoadActivity.this, new String[]{localFilePath}, null,
                    (path, uri) -> {
                        shareToPackage(app, path, uri);
                    });
        } catch (Exception e) {
            Toast.makeText(RelatedVideoLoadActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same content as sendShareIntent, but the intent is bound to the given package with
     * setPackage and started directly, without a chooser.
     */
    private void shareToPackage(String app, String path, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.setPackage(app);
        String shareMessage = "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:-" + " " +
                "https://play.google.com/store/apps/details?id=com.alroria.videostatus";
        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(share);
    }

    /**
     * Binds views and click listeners, opens the beacon store, styles the status bar and takes the
     * connectivity snapshot. The download button and the five share buttons route to onClick
     * through this activity.
     */
    private void initViews() {
        ImageView fbButton = findViewById(R.id.img_whatsapp);
        ImageView facebook = findViewById(R.id.img_fb);
        ImageView instaGram = findViewById(R.id.img_insta);
        ImageView fbMessenger = findViewById(R.id.img_fbmsg);
        ImageView saveVideo = findViewById(R.id.img_sharevid);
        cardView = findViewById(R.id.cardview_viewpager);
        rootLayout = findViewById(R.id.relative);

        videoView = findViewById(R.id.video_view);

        relatedLoader = findViewById(R.id.related_loader);

        headerContainer = findViewById(R.id.layoutHeaderContainer);
        downloadStore = new BeaconStore(getApplicationContext());
        // Opened once here and read by every click path and receiver afterwards.
        downloadStore.open();
        shareView = findViewById(R.id.share_view);
        shareDialog = findViewById(R.id.dialog);

        playIcon = findViewById(R.id.imgPlayIco);
        shareButton = findViewById(R.id.img_share);
        findViewById(R.id.mainshare).setOnClickListener(view -> {
            shareView.setVisibility(View.GONE);
        });
        // The toolbar back button clears the path and releases the player, then calls the
        // framework's onBackPressed directly. This skips the staged handling in this class's
        // override (share sheet first, then landscape).
        findViewById(R.id.back).setOnClickListener(view -> {
            localFilePath = null;
            if (videoView != null) {
                videoView.release();
            }
            super.onBackPressed();
        });

        // Pauses playback and opens SplashActivity; this screen is not finished and stays on the
        // back stack.
        findViewById(R.id.home).setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            Intent video = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(video);
        });
        thumbnail = findViewById(R.id.imgThumbVideo);
        likeButton = findViewById(R.id.img_like);
        favoriteButton = findViewById(R.id.imgFavrite);
        titleText = findViewById(R.id.txtVideoTitle);
        categoryText = findViewById(R.id.txtCatName);
        viewsText = findViewById(R.id.txtview);
        likesText = findViewById(R.id.txtlike);
        downloadButton = findViewById(R.id.img_download);
        fbButton.setOnClickListener(this);
        facebook.setOnClickListener(this);
        instaGram.setOnClickListener(this);
        fbMessenger.setOnClickListener(this);
        saveVideo.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // From Lollipop on, the window draws the status bar background and paints it black; the
        // translucent flag is cleared so that the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        // networkInfo is taken here and again in onResume (e.g. back from the settings). All
        // onClick connectivity checks use this snapshot, not the state at click time.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = cm.getActiveNetworkInfo();
        // permitAll turns off StrictMode's checks for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Slides view up from its own height in pixels below to an offset of 0.2 px over 700 ms, and
     * keeps the end position. If the view has not been laid out yet, its height is 0 and it
     * appears without moving.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                view.getHeight(),  // fromYDelta
                0.2f);                // toYDelta
        animate.setDuration(700);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // Back first closes the share sheet, then leaves landscape, and only then leaves the
        // screen.
        int screenOrientation = getResources().getConfiguration().orientation;
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Leaving the screen clears the path and releases the player, as the toolbar back
            // button does.
            localFilePath = null;
            if (videoView != null) {
                videoView.release();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //If Orientation changes to landscape, hide everything except video player
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollrel).setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(15, 15, 15, 15);
            cardView.setRadius(15);
            cardView.requestLayout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            // The portrait header height is the screen width divided by 1.78, close to a 16:9
            // frame: a width of 1080 px gives 1080 / 1.78 = 606.7, truncated to 606.
            params.height = (int) (metrics.widthPixels / 1.78);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.scrollrel).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            cardView.setRadius(0);
            cardView.requestLayout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            headerContainer.setLayoutParams(params);

        }
    }

    /**
     * Posts vimageID with views=1 to the v_catpre preference plus a fixed API path. The success
     * body is only logged and a failure is ignored, so the screen never waits on this call.
     */
    private void sendViewCount() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("vimageID", currentVideo.getId());
        params.put("views", "1");

        String last = prefs.getString("v_catpre", "") + "/api/Views_Likes_post.php";
        client.post(getApplicationContext(), last, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i("Success View", "" + Arrays.toString(bytes));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Shows a blocking alert when NetworkHelper reports no network; its only button opens the
     * system settings. Any Throwable from the check is logged and no dialog appears.
     */
    private void showNetworkDialog() {
        try {
            if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Network Unavailable!");

                builder.setMessage("Internet is not available, Please check your internet connectivity and Try again");

                builder.setPositiveButton("OK", (dialog1, which) -> {
                    Intent s = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(s);
                });
                builder.setCancelable(false);
                builder.show();

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNetworkDialog();
        networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    @Override
    protected void onStop() {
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
        if (adDialog != null) {
            adDialog.dismiss();
        }
        // A download still pending when the screen goes leaves its receiver registered.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{whatsAppDownloadReceiver, instagramDownloadReceiver, messengerDownloadReceiver, facebookDownloadReceiver, saveDownloadReceiver, shareDownloadReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // its download has finished, or none was started
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_download:
                // The download button acts only when no beacon is set; with one set, the user is
                // told to wait.
                String beacon = downloadStore.getBeacon(currentVideo.getId());
                if (beacon.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkWritePermission() && checkReadPermission()) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (localFilePath == null) {
                                    // Shows the ad dialog for 2 s; only then is the beacon
                                    // written, the download enqueued and an interstitial tried.
                                    // None of the per-target receivers is registered here, so
                                    // their share steps do not run for this download.
                                    adDialog = new AdLoadingDialog(this, "Showing Ad...");
                                    adDialog.show();
                                    new Handler().postDelayed(() -> {
                                        adDialog.dismiss();
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        showInterstitialAd();
                                    }, 2000);
                                    // As in the related-tap path, a MainApp interstitial that is
                                    // not loaded triggers an immediate init and show.
                                    if (!MainApp.adMobInterstitial.isLoaded()) {
                                        Log.e("failadmob", " Admob Load Fail");
                                        MainApp.initAdMobAds(getApplicationContext());
                                        MainApp.showAdMobAd();
                                    }
                                } else {
                                    // A non-null path with no beacon means the file is on disk, so
                                    // the tap only reports it.
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Runtime permissions do not apply before M, so the same steps run without
                        // the checks.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (localFilePath == null) {
                                adDialog = new AdLoadingDialog(this, "Showing Ad...");
                                adDialog.show();
                                new Handler().postDelayed(() -> {
                                    adDialog.dismiss();
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    showInterstitialAd();
                                }, 2000);
                                if (!MainApp.adMobInterstitial.isLoaded()) {
                                    Log.e("failadmob", " Admob Load Fail");
                                    MainApp.initAdMobAds(getApplicationContext());
                                    MainApp.showAdMobAd();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                }
                break;
            // First share target. With a file present and no beacon, the file is shared to the
            // package at once. With no file, the beacon is written, the download is enqueued and
            // whatsAppDownloadReceiver is registered to share after completion. A set beacon, a
            // missing app or no connection each end in a message.
            case R.id.img_whatsapp:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String whatsbeacon = downloadStore.getBeacon(currentVideo.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWritePermission() && checkReadPermission()) {
                        if (isAppInstalled("com.whatsapp")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (whatsbeacon.equals("")) {
                                    Log.e("filepathwhats", localFilePath + "");
                                    if (localFilePath != null) {
                                        scanAndShareToApp(localFilePath, "com.whatsapp");
                                    } else {
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(whatsAppDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "WhatsApp is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isAppInstalled("com.whatsapp")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (whatsbeacon.equals("")) {
                                Log.e("filepathwhats", localFilePath + "");
                                if (localFilePath != null) {
                                    scanAndShareToApp(localFilePath, "com.whatsapp");
                                } else {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(whatsAppDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "WhatsApp is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same steps for the img_fb target, registering facebookDownloadReceiver when a
            // download is needed.
            case R.id.img_fb:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String fbbeacon = downloadStore.getBeacon(currentVideo.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWritePermission() && checkReadPermission()) {
                        if (isAppInstalled("com.facebook.katana")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (fbbeacon.equals("")) {
                                    if (localFilePath != null) {
                                        scanAndShareToApp(localFilePath, "com.facebook.katana");
                                    } else {
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(facebookDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "Facebook is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isAppInstalled("com.facebook.katana")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (fbbeacon.equals("")) {
                                if (localFilePath != null) {
                                    scanAndShareToApp(localFilePath, "com.facebook.katana");
                                } else {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(facebookDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "Facebook is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same steps for the img_insta target, with instagramDownloadReceiver.
            case R.id.img_insta:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String instabeacon = downloadStore.getBeacon(currentVideo.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWritePermission() && checkReadPermission()) {
                        if (isAppInstalled("com.instagram.android")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (instabeacon.equals("")) {
                                    if (localFilePath != null) {
                                        scanAndShareToApp(localFilePath, "com.instagram.android");
                                    } else {
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(instagramDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "InstaGram is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isAppInstalled("com.instagram.android")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (instabeacon.equals("")) {
                                if (localFilePath != null) {
                                    scanAndShareToApp(localFilePath, "com.instagram.android");
                                } else {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(instagramDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "InstaGram is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same steps for the img_fbmsg target, with messengerDownloadReceiver.
            case R.id.img_fbmsg:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String fbmsgbeacon = downloadStore.getBeacon(currentVideo.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWritePermission() && checkReadPermission()) {
                        if (isAppInstalled("com.facebook.orca")) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                if (fbmsgbeacon.equals("")) {
                                    if (localFilePath != null) {
                                        scanAndShareToApp(localFilePath, "com.facebook.orca");
                                    } else {
                                        downloadStore.insertBeacon(currentVideo.getId());
                                        Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                        startDownload(videoUrl);
                                        registerReceiver(messengerDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    }
                                } else {
                                    Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(rootLayout, "FBMessenger is not Installed", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isAppInstalled("com.facebook.orca")) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (fbmsgbeacon.equals("")) {
                                if (localFilePath != null) {
                                    scanAndShareToApp(localFilePath, "com.facebook.orca");
                                } else {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(messengerDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(rootLayout, "FBMessenger is not Installed", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            // Same steps without an app check: the file goes to the system chooser, and a needed
            // download registers shareDownloadReceiver.
            case R.id.img_sharevid:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                String dlbeacon = downloadStore.getBeacon(currentVideo.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkWritePermission() && checkReadPermission()) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            if (dlbeacon.equals("")) {
                                if (localFilePath != null) {
                                    scanAndShareFile(localFilePath);
                                } else {
                                    downloadStore.insertBeacon(currentVideo.getId());
                                    Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                    startDownload(videoUrl);
                                    registerReceiver(shareDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                }
                            } else {
                                Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (dlbeacon.equals("")) {
                            if (localFilePath != null) {
                                scanAndShareFile(localFilePath);
                            } else {
                                downloadStore.insertBeacon(currentVideo.getId());
                                Toast.makeText(RelatedVideoLoadActivity.this, "Video Share after Download", Toast.LENGTH_SHORT).show();
                                startDownload(videoUrl);
                                registerReceiver(shareDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                        } else {
                            Snackbar.make(rootLayout, "Please wait until video download", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RelatedVideoLoadActivity.this, "There is no Internet Connectivity", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Enqueues a DownloadManager request for videoUrl into the external "Video Status" directory
     * as videoId + ".mp4". It records the request id in downloadId and in the "DownloadIDS"
     * preferences, where each call overwrites the previous id.
     */
    private void startDownload(String videoUrl) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(videoUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(downloadTitle);
        // Both Wi-Fi and mobile data are allowed for the transfer.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDescription("Download Started");
        String android = videoId + ".mp4";


        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Status");
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadFile = new File(file, videoId + ".mp4");
        // From here on localFilePath is non-null although the file is still downloading, until a
        // failed download sets it back to null. Code that tests localFilePath treats the video as
        // present; only the beacon in downloadStore marks the download as still in progress.
        localFilePath = downloadFile.getAbsolutePath();
        Log.e("filewhats", downloadFile.getAbsolutePath() + "");
        // The destination is the public "Video Status" directory with the same file name as
        // downloadFile, so the path stored above and the directory scan in onCreate both match the
        // written file.
        request.setDestinationInExternalPublicDir("Video Status", android);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        // downloadId is overwritten on each enqueue, so only a receiver waiting for the latest
        // download matches its broadcast.
        downloadId = downloadManager.enqueue(request);
        SharedPreferences downloadIds = getSharedPreferences("DownloadIDS", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = downloadIds.edit();
        editor1.putLong("savedDownloadIds", downloadId);
        editor1.apply();

        // The video is also added through FavoriteStore as soon as the download is queued, before
        // it completes.
        FavoriteStore favoriteStore = new FavoriteStore();
        favoriteStore.addFavorite(RelatedVideoLoadActivity.this, currentVideo);
    }

    /**
     * True when the package manager knows the package; NameNotFoundException maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when writing is already granted or the platform is older than M. Otherwise
     * it requests the permission with code 1 and returns false, so the caller's action is dropped
     * and has to be tapped again after granting.
     */
    private boolean checkWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // runtime permissions do not exist before M
            return true;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // permission already granted
            return true;
        }

        // permission needs to be requested
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When a rationale is due, the request is made without the settings snackbar.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        } else {
            // No rationale is due before the first request or after a permanent denial: the system
            // prompt is asked for, and the snackbar leads to the settings.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Snackbar.make(rootLayout, getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG)
                    .setAction(getResources().getString(R.string.settings), this::openAppSettingsWrite)
                    .show();
        }
        return false;
    }

    /**
     * Opens this app's details page in the system settings, where the storage permission can be
     * turned on by hand.
     */
    private void openAppSettingsWrite(View view) {
        if (getApplicationContext() == null) {
            return;
        }
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    /**
     * Same as checkWritePermission but for reading, with request code 0. Callers combine the two
     * with &&, so this runs only after writing is granted.
     */
    private boolean checkReadPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // runtime permissions do not exist before M
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // permission already granted
            return true;
        }

        // permission needs to be requested
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            Snackbar.make(rootLayout, getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG)
                    .setAction(getResources().getString(R.string.settings), this::openAppSettingsRead)
                    .show();
        }
        return false;
    }

    /**
     * Same settings page as openAppSettingsWrite, reached from the read-permission snackbar.
     */
    private void openAppSettingsRead(View view) {
        if (getApplicationContext() == null) {
            return;
        }
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }
}
