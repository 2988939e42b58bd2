/*
 * Runs the full-screen launch screen: it initializes Unity Ads, warns when there is no network,
 * asks for storage permissions, animates a dot-drawn text path and slides two entry buttons in.
 * Each button shows a loading dialog and waits 2000 ms. It then opens VideoStatusActivity or
 * FeaturesVideoActivity and tries an interstitial on top. The video-status path prefers
 * MainApp.interstitialAd, the features path MainApp.adMobInterstitial, and both fall back to the
 * Unity placement "video". Each show method stores ConfigKey.ADS (2 or 1), which
 * VideoStatusActivity.showAdThenOpen reads to pick its next ad.
 */
package com.alroria.videostatus.Activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;

import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.network.NetworkHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import yanzhikai.textpath.AsyncTextPathView;

public class SplashActivity extends AppCompatActivity {
    private AdLoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UnityAdsListener listener = new UnityAdsListener();
        // The listener is required by initialize; none of its callbacks change this activity's
        // state.
        UnityAds.initialize(this, SplashActivity.this.getString(R.string.uniy_id), listener);
        checkNetwork();
        requestWritePermission();
        requestReadPermission();
        AsyncTextPathView textPathView = findViewById(R.id.atpv_1);
        // Each point the view paints along the text path becomes a counter-clockwise circle of
        // radius 6, so the text appears as a dotted outline.
        textPathView.setPathPainter((x, y, path) -> drawDot(x, y, path));
        textPathView.startAnimation(0, 1);
        findViewById(R.id.video_status).setOnClickListener(view -> openVideoStatus(view));
        // Slides the button from 500 px left of its laid-out spot back to 0 over 3000 ms, bouncing
        // at the end; the features button takes 2500 ms, so it lands first.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(findViewById(R.id.video_status),"translationX",-500, 0);
        translationX.setDuration(3000);
        translationX.setInterpolator(new BounceInterpolator());
        translationX.start();
        ObjectAnimator xanimator = ObjectAnimator.ofFloat(findViewById(R.id.features_video),"translationX",-500, 0);
        xanimator.setDuration(2500);
        xanimator.setInterpolator(new BounceInterpolator());
        xanimator.start();
        findViewById(R.id.features_video).setOnClickListener(view -> openFeaturesVideo(view));
    }
    private static void drawDot(float x, float y, Path path){ path.addCircle(x, y, 6, Path.Direction.CCW); }

    /**
     * The dialog covers the 2000 ms wait; startVideoStatusAfterAd later dismisses whatever dialog
     * the loadingDialog field holds at that moment.
     */
    private void openVideoStatus(View v) {
        final Intent intent = new Intent(SplashActivity.this, VideoStatusActivity.class);
        loadingDialog = new AdLoadingDialog(SplashActivity.this,"Showing Ad...");
        loadingDialog.show();
        new Handler().postDelayed(() -> startVideoStatusAfterAd(intent),2000);
                // Runs at once, not after the delay: if the interstitial is not loaded yet,
                // MainApp is asked to init and show it while the timer is still running.
                if (!MainApp.interstitialAd.isAdLoaded()) {
                    Log.e("failfb", " FB Load Fail");
                    MainApp.initFacebookAds(getApplicationContext());
                    MainApp.showFacebookAd();
                }
    }

    /**
     * The ad is shown after startActivity, so it appears over the newly opened screen rather than
     * the splash.
     */
    private void startVideoStatusAfterAd(Intent intent) {
        loadingDialog.dismiss();
        startActivity(intent);
        showFbOrUnityAd();
    }

    /**
     * Same flow as openVideoStatus, but it checks and reloads the AdMob interstitial instead.
     */
    private void openFeaturesVideo(View v) {
        final Intent intent = new Intent(SplashActivity.this, FeaturesVideoActivity.class);
        loadingDialog = new AdLoadingDialog(SplashActivity.this,"Showing Ad...");
        loadingDialog.show();
        new Handler().postDelayed(() -> startFeaturesAfterAd(intent),2000);
                if (!MainApp.adMobInterstitial.isLoaded()) {
                    Log.e("failadmob", " Admob Load Fail");
                    MainApp.initAdMobAds(getApplicationContext());
                    MainApp.showAdMobAd();
                }
    }

    private void startFeaturesAfterAd(Intent intent) {
        loadingDialog.dismiss();
        startActivity(intent);
        showAdmobOrUnityAd();
    }

    /**
     * Prefers interstitialAd when it is non-null, isAdLoaded() passes and "fb_status" is "true"; a
     * missing pref counts as "true". Otherwise it uses the Unity placement "video" if that is ready
     * and "unity_status" allows it. If neither applies, no ad is shown.
     */
    public void showFbOrUnityAd() {

                        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
                            MainApp.interstitialAd.show();
                             } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {

                            UnityAds.show(this, "video");
                        }
                    // Written even when no ad was shown. A stored 2 makes
                    // VideoStatusActivity.showAdThenOpen take its AdMob branch next time.
                    SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Mirror of showFbOrUnityAd with the "admob_status" pref. The check is an exact match, so a
     * stored "false" or "TRUE" skips AdMob and falls through to Unity when it is ready. It stores
     * 1, which sends the next showAdThenOpen down its Facebook branch.
     */
    public void showAdmobOrUnityAd() {

                        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
                            MainApp.adMobInterstitial.show();
                        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {

                            UnityAds.show(this, "video");
                        }
                    SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Passed to UnityAds.initialize; every callback leaves the activity unchanged.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        public void onUnityAdsReady(String zoneId) {}
        public void onUnityAdsStart(String zoneId) {}
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {

            if (finishState == UnityAds.FinishState.SKIPPED){

            }
        }
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {}
    }


    /**
     * Below API 23 storage permission is granted at install, so nothing is asked. If it is already
     * granted, the method also returns early. Otherwise the system dialog is requested with
     * request code 0.
     */
    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * When no network is found, a non-cancelable dialog offers only OK, which opens the general
     * Settings screen. Any Throwable from the check is printed and the screen carries on.
     */
    private void checkNetwork() {
        try {

            if (!NetworkHelper.getInstance().isNetworkAvailable(SplashActivity.this)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialog.setTitle("Network Unavailable!");
                alertDialog.setMessage("Internet is not available, Please check your internet connectivity and Try again");

                alertDialog.setPositiveButton("OK", (dialog, which) -> openSettings(dialog, which));
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the general Settings screen. The framework dismisses the dialog only after this click
     * listener returns.
     */
    private void openSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void requestReadPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Runs again every time the screen returns to the foreground, including after coming back
        // from Settings.
        checkNetwork();
        super.onResume();
    }

    /**
     * Back never closes this screen directly. "LATER" finishes every activity in the task through
     * finishAffinity, and "Rate Now" tries the store listing.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setTitle("Thank You");
        alertDialog.setMessage("If you enjoy using this app, would you mind taking a moment to rate it? It won't take more than a minute. Thank you for your support!");
        alertDialog.setPositiveButton("LATER", (dialog, which) -> exitApp(dialog, which));
        alertDialog.setNegativeButton("Rate Now", (dialog, which) -> rateApp(dialog, which));
        alertDialog.show();
    }

    private void exitApp(DialogInterface dialog, int which) {
        finishAffinity();
    }

    private void rateApp(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // With no app for the market: scheme, nothing happens instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
