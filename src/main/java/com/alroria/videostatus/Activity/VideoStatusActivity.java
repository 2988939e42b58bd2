/*
 * Hosts the main browsing screen: a navigation drawer, a search button and a MainTabFragment
 * placed in R.id.container_frame. Some drawer items open share, store or developer-page intents
 * directly. The rest store their target in nextIntent and go through showAdThenOpen, which shows a
 * loading dialog, waits 2000 ms, starts nextIntent and then shows an interstitial chosen by the
 * ADS value in SettingsStore. The two show methods write that value back (2 or 1), so successive
 * ad-gated opens alternate networks. Startup also initializes Unity Ads, checks the network and
 * may reveal the update menu item.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.features.MainTabFragment;
import com.alroria.videostatus.network.NetworkHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class VideoStatusActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Public and static, so code holding no instance can reach the header text; each onCreate
     * points it at the newest instance's view.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView headerTitle;
    private NavigationView navigationView;
    private SharedPreferences preferences;
    /**
     * Set by handleMenuItem just before showAdThenOpen and read by the delayed callbacks 2000 ms
     * later; a second selection inside that window replaces the target.
     */
    Intent nextIntent;
    private AdLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_statuss);

        UnityAdsListener listener = new UnityAdsListener();
        UnityAds.initialize(this, VideoStatusActivity.this.getString(R.string.uniy_id), listener);
        checkNetwork();
        // Only "versioncode" is read from this file.
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        ImageView menuButton = findViewById(R.id.header_navigation);
        menuButton.setOnClickListener(v -> toggleDrawer(v));
        View searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(view -> openSearch(view));
        headerTitle = findViewById(R.id.headertitle);
        navigationView = findViewById(R.id.nav_view);
        // Has to come after navigationView is assigned, because checkAppVersion reads its menu.
        checkAppVersion();
        View headerView = navigationView.getHeaderView(0);
        ImageView closeButton = headerView.findViewById(R.id.cancel);
        closeButton.setOnClickListener(view -> closeDrawer(view));
        navigationView.setNavigationItemSelectedListener(this);
        MainTabFragment mainTabFragment = new MainTabFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tab fragment is added, not replaced, and no back-stack entry is made for it.
        transaction.add(R.id.container_frame, mainTabFragment);
        transaction.commit();
    }

    /**
     * isDrawerVisible is true even while the drawer is partly slid out, so a tap during the
     * opening slide closes it again.
     */
    private void toggleDrawer(View v) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    private void openSearch(View view) {
        Intent intent = new Intent(VideoStatusActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    private void closeDrawer(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Order matters: an open drawer closes first, then the platform FragmentManager's back stack
     * (not the support manager used in onCreate) is popped, and only then does the activity
     * finish.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        checkNetwork();
        super.onResume();
    }

    private void checkNetwork() {
        try {

            if (!NetworkHelper.getInstance().isNetworkAvailable(VideoStatusActivity.this)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoStatusActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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

    private void openSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Compares the installed versionCode with the stored string. For example, stored "12" against
     * installed 10 makes the update item visible. An empty or non-numeric value makes parseInt
     * throw NumberFormatException, which is caught, so the menu stays as defined.
     */
    private void checkAppVersion() {
        String versioncode = preferences.getString("versioncode", "");
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert pInfo != null;
        int version = pInfo.versionCode;

        try {
            assert versioncode != null;
            if (version < Integer.parseInt(versioncode)) {
                MenuItem updateItem = navigationView.getMenu().findItem(R.id.update);
                updateItem.setVisible(true);
            }
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
    }

    /**
     * Returning true tells NavigationView to show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        handleMenuItem(id);
        return true;
    }

    /**
     * Watch later, history, downloads and submit go through the ad flow. Update, share, rate and
     * more-apps open their intents at once. Any other id only closes the drawer.
     */
    private void handleMenuItem(int id) {

        if (id == R.id.watch_later) {
            nextIntent = new Intent(VideoStatusActivity.this, WatchLaterActivity.class);
            showAdThenOpen();

        } else if (id == R.id.watch_history) {
            nextIntent = new Intent(VideoStatusActivity.this, WatchHistoryActivity.class);
            showAdThenOpen();
        } else if (id == R.id.menu_download) {
            nextIntent = new Intent(VideoStatusActivity.this, DownloadedVideoStatusActivity.class);
            showAdThenOpen();
        } else if (id == R.id.update) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } else if (id == R.id.menu_share_app) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.videostatus");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));

        } else if (id == R.id.menu_rate_app) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } else if (id == R.id.menu_more_app) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } else if (id == R.id.menu_submit_video) {
            nextIntent = new Intent(VideoStatusActivity.this, SubmitVideoActivity.class);
            showAdThenOpen();
        }

        // Reached for every id, so the drawer always closes after a selection.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    // The stored ADS flag alternates between the Facebook and AdMob interstitials.
    private void showAdThenOpen() {
        loadingDialog = new AdLoadingDialog(VideoStatusActivity.this,"Showing Ad...");
        loadingDialog.show();
        // Only a stored 1 takes this branch; any other value goes to AdMob.
        if(SettingsStore.getInt(ConfigKey.ADS) == 1){
            Log.e("FBLoaded", " FB Loaded");
            loadingDialog.show();
            new Handler().postDelayed(() -> startAfterFbAd(),2000);
            // Runs right away while the 2000 ms timer is pending: an unloaded interstitial is
            // re-initialized and asked to show.
            if (!MainApp.interstitialAd.isAdLoaded()) {
                Log.e("failfb", " FB Load Fail");
                MainApp.initFacebookAds(this);
                MainApp.showFacebookAd();
            }
        }else {
            Log.e("ADMLoaded", " Ad Mob Loaded");
            loadingDialog.show();
            new Handler().postDelayed(() -> startAfterAdmobAd(),2000);
            if (!MainApp.adMobInterstitial.isLoaded()) {
                Log.e("failadmob", " Admob Load Fail");
                MainApp.initAdMobAds(this);
                MainApp.showAdMobAd();
            }
        }
    }

    /**
     * Ends with showFbOrUnityAd, which stores 2, so the next ad-gated open takes the AdMob branch.
     */
    private void startAfterFbAd() {
        loadingDialog.dismiss();
        startActivity(nextIntent);
        showFbOrUnityAd();
    }

    /**
     * Ends with showAdmobOrUnityAd, which stores 1, flipping the next open back to the Facebook
     * branch.
     */
    private void startAfterAdmobAd() {
        loadingDialog.dismiss();
        startActivity(nextIntent);
        showAdmobOrUnityAd();
    }

    /**
     * Uses interstitialAd when it is non-null, loaded and "fb_status" reads "true" (a missing pref
     * counts as "true"); otherwise it uses Unity "video" if ready and allowed by "unity_status".
     */
    public void showFbOrUnityAd() {

        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {

            UnityAds.show(this, "video");
        }
        // Stored whether or not any ad appeared, so the alternation advances on every call.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Same selection as showFbOrUnityAd, but it uses adMobInterstitial and the "admob_status"
     * pref.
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
}
