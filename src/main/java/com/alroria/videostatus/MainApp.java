/*
 * At start-up, sets up a disk cache for ExoMedia video playback and decrypts a request address
 * from string resources. It also configures Firebase Remote Config and starts loading Facebook and
 * AdMob interstitials when their status flags in the "MyPref" preferences equal "true". A
 * background thread then fetches Remote Config and calls the server at the decrypted address, and
 * each answer is written back into "MyPref". The ad flags read in onCreate therefore come from
 * values stored on an earlier launch. prepareFirebaseConfigs and the prefs assignment must both
 * run before that thread starts, because its callbacks use firebaseRemoteConfig and prefs.
 */
package com.alroria.videostatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.devbrackets.android.exomedia.ExoMedia;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alroria.videostatus.network.ApiClient;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.ads.SettingsStore;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This application class will initialize firebase remote configs parameters.
 */

public class MainApp extends MultiDexApplication {

    /**
     * Assigned in onCreate after the config decryption, so it is null while initVideoCache and
     * decryptConfig run.
     */
    public static Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Created only by initFacebookAds, so it stays null when the stored Facebook flag is not
     * "true", and showFacebookAd then does nothing.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Created only by initAdMobAds; null when the stored AdMob flag is not "true", which makes
     * showAdMobAd a no-op.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * These fields hold the values from whichever source answered last; each callback overwrites
     * them just before copying them into "MyPref".
     */
    private String apiUrl;
    private String videoPreLink;
    private String thumbPreLink;
    private String videoCategoryPrefix;
    private String fbStatus;
    private String admobStatus;
    private String unityStatus;
    private String versionCode;
    private String mainList;
    private String relatedList;
    /**
     * Filled only from the server response; Remote Config never sets it.
     */
    private String accLink;
    /**
     * Public so other classes can read the same "MyPref" file; assigned in onCreate.
     */
    public static SharedPreferences prefs;
    /**
     * Stays "" when decryptConfig throws, and that value is then passed unchanged to the server
     * request.
     */
    private String decryptedConfig = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers a fixed device id with Facebook Audience Network as a test device.
        AdSettings.addTestDevice("14b05298-e0d2-4b87-b993-851df72e41b2");

        // Registered before anything else so the cache provider is in place before any player asks
        // for a data source.
        initVideoCache();
        // A decryption failure is only logged; start-up continues with an empty address.
        try {
            decryptedConfig = decryptConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        appContext = this;
        prepareFirebaseConfigs();
        SettingsStore.init(MainApp.this);
        // Must be assigned before the background thread starts, because onConfigFetched writes
        // through this field.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        
        // A missing flag defaults to "true", so on a first launch both ad networks start. Flags
        // fetched later in this launch take effect only on the next one.
        if (prefs.getString(getString(R.string.fb_status), "true").equals("true")) {
            Log.e("inside fb", "");
            initFacebookAds(MainApp.this);
            // This only starts loading the interstitial; nothing in this class displays it.
            showFacebookAd();
        }
        
        if (prefs.getString(getString(R.string.admob_status), "true").equals("true")) {
            Log.e("inside google", "");
            initAdMobAds(MainApp.this);
            showAdMobAd();
        }
        
        
        // Network work runs on a new thread so onCreate returns without waiting for either
        // request.
        new Thread(this::loadRemoteConfig).start();
    }
    
    
    /**
     * fetch(0L) uses a cache expiration of zero, so each launch asks Remote Config for fresh
     * values instead of reusing cached ones.
     */
    private void loadRemoteConfig() {
        firebaseRemoteConfig.getInfo()
                .getConfigSettings()
                .isDeveloperModeEnabled();
        // Fetch the remote config values, then request the server config.
        firebaseRemoteConfig.fetch(0L)
                .addOnCompleteListener(this::onConfigFetched);
        // Sent right away without waiting for the Remote Config fetch. Both callbacks write the
        // same keys, so whichever finishes last decides the stored values.
        ApiClient.getInstance()
                .get(decryptedConfig, this::onServerResponse);
    }
    
    private void onConfigFetched(Task task) {
        // If request was successful , activate the fetched data.
        if (task.isSuccessful()) {
            // Activation makes the fetched values the active ones; the getString reads below
            // return active values only.
            firebaseRemoteConfig.activateFetched();
            // getInstance() returns the same object as firebaseRemoteConfig; a key absent from
            // Remote Config reads as an empty string.
            apiUrl = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.vapi));
            videoPreLink = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.v_prelink));
            thumbPreLink = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.t_prelink));
            videoCategoryPrefix = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.v_catpre));
            fbStatus = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.fb_status));
            admobStatus = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.admob_status));
            unityStatus = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.unity_status));
            
            versionCode = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.versioncode));
            mainList = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.main_list));
            relatedList = FirebaseRemoteConfig.getInstance()
                    .getString(getString(R.string.related_list));
            
            
            // The API URL is read under the vapi key but stored under vaapi. The main and related
            // lists are stored here only, never by the server callback.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.vaapi), apiUrl);
            editor.putString(getString(R.string.v_prelink), videoPreLink);
            editor.putString(getString(R.string.t_prelink), thumbPreLink);
            editor.putString(getString(R.string.v_catpre), videoCategoryPrefix);
            editor.putString(getString(R.string.fb_status), fbStatus);
            editor.putString(getString(R.string.admob_status), admobStatus);
            editor.putString(getString(R.string.admob_status), admobStatus);
            editor.putString(getString(R.string.unity_status), unityStatus);
            editor.putString(getString(R.string.versioncode), versionCode);
            editor.putString(getString(R.string.main_list), mainList);
            editor.putString(getString(R.string.related_list), relatedList);
            // apply() writes to disk asynchronously, and the new values are visible to prefs
            // readers at once.
            editor.apply();
        }
    }
    
    /**
     * Only the response body is used; status and headers are ignored.
     */
    private void onServerResponse(int status, Header[] headers, String responseString) {
        try {
            // Logging failures are caught so they cannot stop the parsing below.
            NetworkHelper.getInstance()
                    .logDebug("Res ", responseString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty body leaves every stored value unchanged.
        if (!responseString.equals("")) {
            try {
                // A malformed body or any missing key throws before the editor is created, so no
                // partial set of values is ever stored.
                JSONObject jsonObject = new JSONObject(responseString);
                // An empty Data array, like a missing one, leaves all stored values unchanged.
                if (jsonObject.has("Data") && jsonObject.getJSONArray("Data").length() > 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // One Data entry is picked at random, so separate launches may use different
                    // entries.
                    JSONObject dataJsonObject = jsonArray.getJSONObject(new Random().nextInt(jsonArray.length()));
                    // For example, with three Data entries nextInt(3) yields 0, 1 or 2, and every
                    // field here comes from that one entry.
                    apiUrl = dataJsonObject.getString(getString(R.string.vapi));
                    videoPreLink = dataJsonObject.getString(getString(R.string.v_prelink));
                    thumbPreLink = dataJsonObject.getString(getString(R.string.t_prelink));
                    videoCategoryPrefix = dataJsonObject.getString(getString(R.string.v_catpre));
                    fbStatus = dataJsonObject.getString(getString(R.string.fb_status));
                    admobStatus = dataJsonObject.getString(getString(R.string.admob_status));
                    unityStatus = dataJsonObject.getString(getString(R.string.unity_status));
                    versionCode = dataJsonObject.getString(getString(R.string.versioncode));
                    
                    accLink = dataJsonObject.getString(getString(R.string.acc_link));
                    
                    // This is the same "MyPref" file that the static prefs field reads.
                    SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                    editor.putString(getString(R.string.vaapi), apiUrl);
                    editor.putString(getString(R.string.v_prelink), videoPreLink);
                    editor.putString(getString(R.string.t_prelink), thumbPreLink);
                    editor.putString(getString(R.string.v_catpre), videoCategoryPrefix);
                    editor.putString(getString(R.string.fb_status), fbStatus);
                    editor.putString(getString(R.string.admob_status), admobStatus);
                    editor.putString(getString(R.string.unity_status), unityStatus);
                    editor.putString(getString(R.string.versioncode), versionCode);
                    editor.putString(getString(R.string.acc_link), accLink);
                    
                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Each call builds a new instance and replaces the static one; the placement id comes from a
     * string resource.
     */
    public static void initFacebookAds(Context mContext) {
        // Create an interstitial ad instance.
        interstitialAd = new InterstitialAd(mContext, mContext.getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // A failed load is only logged; no reload is scheduled here.
                Log.e("FB", error.getErrorMessage() + "");
            }
            
            @Override
            public void onAdLoaded(Ad ad) {
            
            }
            
            @Override
            public void onAdClicked(Ad ad) {
            
            }
            
            @Override
            public void onLoggingImpression(Ad ad) {
            
            }
            
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            
            }
            
            // This callback calls showFacebookAd, which calls loadAd() on the same instance again,
            // so the cycle repeats each time this callback fires.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                showFacebookAd();
            }
        });
    }
    
    /**
     * The null check covers the case where the Facebook flag was off and no instance was created.
     */
    public static void showFacebookAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }
    
    public static void initAdMobAds(Context mContext) {
        // Each call replaces the static instance; the ad unit id comes from a string resource.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(mContext);
        adMobInterstitial.setAdUnitId(mContext.getString(R.string.interstitial_full_screen));
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void e() {
                super.e();
            }
            
            // onAdClosed calls showAdMobAd, so each time it fires, loadAd is called again with a
            // newly built request.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showAdMobAd();
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is passed to the superclass only; nothing retries it.
                super.onAdFailedToLoad(errorCode);
            }
            
            @Override
            public void f() {
                super.f();
            }
            
            @Override
            public void d() {
                super.d();
            }
            
            @Override
            public void a() {
                super.a();
            }
            
            @Override
            public void b() {
                super.b();
            }
        });
    }
    
    /**
     * This only requests an ad with a new, empty AdRequest each time; it does not display one.
     */
    public static void showAdMobAd() {
        if (adMobInterstitial != null) {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }
    
    
    /**
     * Base64-decodes the resource string and decrypts it with the key from buildAesKey, then
     * builds a String using the platform default charset. Cipher.getInstance("AES") leaves mode
     * and padding to the provider's default, and a wrong key or bad padding makes doFinal throw.
     */
    private String decryptConfig() throws Exception {
        SecretKeySpec key = buildAesKey();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal(Base64.decode(getString(R.string.dec), Base64.DEFAULT));
        return new String(decrypted);
    }
    
    /**
     * Hashes the bytes of one resource string, using a charset and digest algorithm named by other
     * resources, and uses the whole digest as the key. The key length therefore equals the digest
     * length, which must be an AES size of 16, 24 or 32 bytes.
     */
    private SecretKeySpec buildAesKey() throws Exception {
        MessageDigest digest = MessageDigest.getInstance(getString(R.string.sh));
        byte[] keyBytes = getString(R.string.pw).getBytes(getString(R.string.ut));
        digest.update(keyBytes, 0, keyBytes.length);
        byte[] finalKey = digest.digest();
        return new SecretKeySpec(finalKey, getString(R.string.ae));
    }
    
    /**
     * This method will configure all firebase remote configs properties.
     */
    private void prepareFirebaseConfigs() {
        
        // Get Remote Config instance.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is off, so the library's normal fetch rules apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        
    }
    
    /**
     * The provider builds its cache factory on the first call and returns the same one afterwards,
     * so the userAgent and listener from that first call are kept for every later player.
     */
    private void initVideoCache() {
        // Sets up the ExoPlayer cache so that video items are cached on disk.
        ExoMedia.setDataSourceFactoryProvider(new ExoMedia.DataSourceFactoryProvider() {
            private CacheDataSourceFactory cacheFactory;
            
            @Override
            public DataSource.Factory provide(String userAgent, TransferListener listener) {
                if (cacheFactory == null) {
                    OkHttpDataSourceFactory upstreamFactory = new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, listener);
                    // A single SimpleCache over the "ExoMediaCache" folder, capped at 52428800
                    // bytes (50 MiB), evicts the least recently used data first.
                    SimpleCache simpleCache = new SimpleCache(new File(getCacheDir(), "ExoMediaCache"), new LeastRecentlyUsedCacheEvictor(52428800L));
                    // Flag value 2 is CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, so a cache read
                    // error falls back to the OkHttp network source.
                    cacheFactory = new CacheDataSourceFactory(simpleCache, upstreamFactory, 2);
                }
                return cacheFactory;
            }
        });
    }
    
}
