/*
 * Hosts the main features screen. On creation it warns when offline, starts the Unity Ads SDK,
 * wires the toolbar and navigation drawer, shows the update menu entry when a stored version code
 * is higher than the installed one, and adds FeaturesFragment to the container. Some drawer picks
 * open a store, share or web intent directly. Others store their target in nextIntent and go
 * through showInterstitialAd, which waits two seconds, starts nextIntent and tries an interstitial
 * from the network picked by the ConfigKey.ADS setting. Each show call flips that setting between
 * 1 and 2, so Facebook and AdMob take turns.
 */
package com.alroria.videostatus.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.features.FeaturesFragment;
import com.alroria.videostatus.network.NetworkHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Also acts as the drawer's item listener, so every menu pick reaches onNavigationItemSelected.
 */
public class FeaturesVideoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    /**
     * Set by handleMenuItem before showInterstitialAd, and read only when a delayed proceed
     * callback runs. If a second pick comes within the two-second delay, it overwrites the field,
     * and both pending callbacks start the newer target.
     */
    Intent nextIntent;
    /**
     * Replaced on every showInterstitialAd call. The proceed callbacks dismiss whichever dialog
     * the field holds when they run.
     */
    private AdLoadingDialog loadingDialog;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_video);

        // Only shows a non-cancelable dialog when offline; the rest of onCreate still runs.
        checkNetwork();

        //Initializing UnityAds SDK
        UnityAdsListener unityAdsListener = new UnityAdsListener();
        // The listener's callbacks are all empty, so the result of initialization never changes
        // the flow here. Unity is only used as a fallback inside showFbInterstitial and
        // showAdmobInterstitial.
        UnityAds.initialize(this, getString(R.string.uniy_id), unityAdsListener);

        // Same "MyPref" file that checkForUpdate reads through its own getSharedPreferences call.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        findViewById(R.id.navigation).setOnClickListener(v -> toggleDrawer(v));
        findViewById(R.id.search).setOnClickListener(v -> openSearch(v));

        //Init nav_view
        navigationView = findViewById(R.id.nav_view);

        // checking if new version of app Available
        checkForUpdate();
        // A null tint list keeps each menu icon in its own drawn colors instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        // Header view 0 holds the cancel button, which closes the drawer.
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.cancel).setOnClickListener(v -> closeDrawer(v));

        navigationView.setNavigationItemSelectedListener(this);

        FeaturesFragment fragment = new FeaturesFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_frame, fragment);
        transaction.commit();
    }

    /**
     * isDrawerVisible is true even while the drawer is only partly slid out, so a tap during the
     * slide animation closes it.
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
        startActivity(new Intent(this, SearchActivity.class));
    }

    private void closeDrawer(View v) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares the installed versionCode with the "versioncode" string stored in MyPref, which
     * defaults to "". For example, installed 12 with stored "15" shows the update item, while
     * stored "10" does nothing. With stored "" parseInt throws NumberFormatException, which is
     * caught and logged, so the item keeps its layout visibility.
     */
    private void checkForUpdate() {
        String storedVersionCode = getSharedPreferences("MyPref", MODE_PRIVATE).getString("versioncode", "");
        PackageInfo pInfo = null;
        try {
            // Flags 0 is enough, since only versionCode is needed.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert pInfo != null;
        int currentVersion = pInfo.versionCode;
        try {
            assert storedVersionCode != null;
            if (currentVersion < Integer.parseInt(storedVersionCode)) {
                navigationView.getMenu().findItem(R.id.update).setVisible(true);
            }
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
    }

    /**
     * Called from onCreate and onResume, so connectivity is checked again after the user returns
     * from Settings. The dialog can only be closed with OK, which opens the system Settings
     * screen. Any Throwable from the helper is caught and only logged.
     */
    private void checkNetwork() {
        try {
            if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("Network Unavailable!");
                builder.setMessage("Internet is not available, Please check your internet connectivity and Try again");
                builder.setPositiveButton("OK", (dialog, whichButton) -> openSettings(dialog, whichButton));
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openSettings(DialogInterface dialog, int whichButton) {
        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so a new dialog appears each time the device is
        // still offline.
        checkNetwork();
        super.onResume();
    }

    /**
     * Returning true marks the pick as handled, so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        handleMenuItem(item.getItemId());
        return true;
    }

    /**
     * Four entries (watch history, watch later, downloads, submit) go through the interstitial
     * flow. Update and rate both open the store listing for this package, share opens a chooser,
     * and more apps opens a web page. Any unmatched id only closes the drawer, and the drawer is
     * closed after every pick.
     */
    private void handleMenuItem(int id) {
        switch (id) {
            case R.id.update:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                break;
            case R.id.watch_history:
                nextIntent = new Intent(this, WatchHistoryActivity.class);
                showInterstitialAd();
                break;
            case R.id.watch_later:
                nextIntent = new Intent(this, WatchLaterActivity.class);
                showInterstitialAd();
                break;
            case R.id.menu_download:
                nextIntent = new Intent(this, DownloadedVideoStatusActivity.class);
                showInterstitialAd();
                break;
            case R.id.menu_submit_video:
                nextIntent = new Intent(this, SubmitVideoActivity.class);
                showInterstitialAd();
                break;
            case R.id.menu_rate_app:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            case R.id.menu_share_app:
                // Reuses the intent variable declared in the rate case. A variable declared in a
                // switch case stays in scope for later cases but is not initialized there, so it
                // must be assigned here. The same applies to uri in the next case.
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.videostatus");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share Using"));
                break;
            case R.id.menu_more_app:
                uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }


    /**
     * ADS equal to 1 takes the Facebook path; any other value, including the default, takes the
     * AdMob path. The delayed step runs after 2000 ms whether or not an ad has loaded. When the
     * chosen ad is not loaded, MainApp's init and show methods for that network are called
     * straight away.
     */
    private void showInterstitialAd() {
        loadingDialog = new AdLoadingDialog(FeaturesVideoActivity.this, "Showing Ad...");
        loadingDialog.show();

        if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
            Log.e("FBLoaded", " FB Loaded");

            loadingDialog.show();
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // callback runs on the UI thread.
            new Handler().postDelayed(() -> proceedAfterFbAd(), 2000);

            if (!MainApp.interstitialAd.isAdLoaded()) {
                Log.e("failfb", " FB Load Fail");

                MainApp.initFacebookAds(FeaturesVideoActivity.this);
                MainApp.showFacebookAd();
            }
        } else {
            Log.e("ADMLoaded", " Ad Mob Loaded");

            loadingDialog.show();
            new Handler().postDelayed(() -> proceedAfterAdmobAd(), 2000);

            if (!MainApp.adMobInterstitial.isLoaded()) {
                Log.e("failadmob", " Admob Load Fail");

                MainApp.initAdMobAds(FeaturesVideoActivity.this);
                MainApp.showAdMobAd();
            }
        }
    }

    /**
     * The next screen is started before the interstitial is requested, so the ad step never holds
     * back navigation.
     */
    private void proceedAfterFbAd() {
        loadingDialog.dismiss();
        startActivity(nextIntent);
        showFbInterstitial();
    }


    /**
     * Dismisses the dialog, starts nextIntent and requests the AdMob interstitial or the Unity
     * fallback.
     */
    private void proceedAfterAdmobAd() {
        loadingDialog.dismiss();
        startActivity(nextIntent);
        showAdmobInterstitial();
    }


    /**
     * Shows the Facebook interstitial only if it exists, is loaded and the "fb_status" pref equals
     * "true". A missing pref counts as "true" through the default. Otherwise it falls back to the
     * Unity "video" placement when Unity is ready and "unity_status" is "true". ADS is set to 2
     * even when nothing was shown, so the next pick uses AdMob.
     */
    public void showFbInterstitial() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(FeaturesVideoActivity.this, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }


    /**
     * Mirror of showFbInterstitial, gated on "admob_status", with the same Unity fallback. It sets
     * ADS back to 1, so the following pick uses Facebook.
     */
    public void showAdmobInterstitial() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(FeaturesVideoActivity.this, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }


    /**
     * Every callback is empty, and the switch in onUnityAdsFinish only breaks, so Unity events
     * never change this activity's state.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            switch (finishState) {
                case ERROR:
                    break;
                case COMPLETED:
                    break;
                case SKIPPED:
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }
    }
}
