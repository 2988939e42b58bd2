/*
 * Builds a home screen of video sections: an auto-sliding pager of featured videos and five
 * horizontal lists. Each section is filled from a JSON endpoint whose address is the "vapi" base
 * stored in the "MyPref" preferences plus that section's own path. onCreateView must run first: it
 * reads the base, creates the adapters over the fragment's own lists, starts the slide timer and
 * sends one request per section, whose callback parses the "Data" array into VideoItem objects,
 * appends them and notifies the adapter. Each "see more" label shows a loading dialog for two
 * seconds, then opens a list screen for that section's address and tries to show an interstitial,
 * with Unity Ads as the fallback. The timer is cancelled in onDestroyView, and onResume redraws
 * all six adapters.
 */
package com.alroria.videostatus.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.Activity.FullSeeMoreActivity;
import com.alroria.videostatus.Activity.SeeMoreActivity;
import com.alroria.videostatus.DotIndicator.DotsIndicator;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.alroria.videostatus.adapter.CountedVideoListAdapter;
import com.alroria.videostatus.adapter.FullVideoAdapter;
import com.alroria.videostatus.adapter.PageTransformer;
import com.alroria.videostatus.adapter.RelatedVideoAdapter;
import com.alroria.videostatus.adapter.RelatedVideoListAdapter;
import com.alroria.videostatus.adapter.RelatedVideoPagerAdapter;
import com.alroria.videostatus.adapter.VideoListAdapter2;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.network.QuickApiClient;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each section keeps the same set of state: a recycler, a see-more label, a spinner, an address, a
 * list and an adapter. The list objects are handed to the adapters by reference, so callbacks
 * change them in place and then notify.
 */
public class FeaturesFragment extends Fragment {
    /**
     * One horizontal list per section; each is found in onCreateView and configured by its setup
     * method, so all are null until the view exists.
     */
    RecyclerView fullScreenRecycler;
    RecyclerView popularRecycler;
    RecyclerView trendingRecycler;
    RecyclerView loveRecycler;
    RecyclerView sadRecycler;

    /**
     * Passed to the four list adapters as a shared layout; the pager adapter does not receive it.
     */
    LinearLayout contentLayout;
    TextView seeMoreFull;
    TextView seeMorePopular;
    TextView seeMoreTrending;
    TextView seeMoreLove;
    TextView seeMoreSad;



    /*ADAPTERS*/
    private RelatedVideoPagerAdapter featuresAdapter;
    /**
     * Each adapter wraps the matching list field below, so a callback that appends to that list
     * only needs notifyDataSetChanged for the new items to appear.
     */
    private FullVideoAdapter fullScreenAdapter;
    private RelatedVideoListAdapter popularAdapter;
    private RelatedVideoAdapter trendingAdapter;
    private VideoListAdapter2 loveAdapter;
    private CountedVideoListAdapter sadAdapter;
    
    
    /*PROGRESSBAR*/
    RelativeLayout fullScreenLoader, popularLoader, trendingLoader, loveLoader, sadLoader;


    /*SECTION SOURCES*/
    private String fullScreenUrl = "";
    /**
     * Each address is the "vapi" base plus a section path and stays empty until onCreateView fills
     * it; every load method skips an address that has no dot in it.
     */
    private String popularUrl = "";
    private String trendingUrl = "";
    private String loveUrl = "";
    private String sadUrl = "";
    private String featuresUrl = "";

    /**
     * Index of the page the next timer tick moves to; it counts 0 through 4 and then wraps, as
     * traced in slideToNext.
     */
    private int pagerIndex = 0;
    /**
     * Created in onCreateView and cancelled in onDestroyView; its ticks only post work, and the
     * page change itself runs through a Handler.
     */
    private Timer slideTimer;

    /*VIDEO COLLECTION*/
    private ArrayList<VideoItem> fullScreenVideos = new ArrayList<>();
    /**
     * Owned by this fragment and shared with the adapters; each list is cleared before its first
     * request and grows as responses arrive.
     */
    private ArrayList<VideoItem> popularVideos = new ArrayList<>();
    private ArrayList<VideoItem> trendingVideos = new ArrayList<>();
    private ArrayList<VideoItem> loveVideos = new ArrayList<VideoItem>();
    private ArrayList<VideoItem> sadVideos = new ArrayList<VideoItem>();
    private ArrayList<VideoItem> featureVideos = new ArrayList<VideoItem>();

    /**
     * Read from the activity in onCreateView; every section address, and the "related/" base given
     * to three adapters, comes from its "vapi" string.
     */
    private SharedPreferences preferences;
    /**
     * Holds only the most recently created dialog; each see-more handler replaces it, and the
     * matching launch method dismisses whichever dialog it points to two seconds later.
     */
    private AdLoadingDialog loadingDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below; a missing id yields a null view and a
        // crash when that view is used.
        View v = inflater.inflate(R.layout.fragment_featureshome, container, false);

        // Bound to the pager further down, once the pager has its adapter and transformer.
        DotsIndicator dotsIndicator = v.findViewById(R.id.dots_indicator);

        preferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        ViewPager viewPager = v.findViewById(R.id.view_pager);

        // If a non-string value is stored under "vapi", getString throws and the catch leaves the
        // address empty, so loadFeatures then sends nothing.
        try {
            featuresUrl = preferences.getString("vapi", "") + "features";
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The pager adapter receives the same list object that onFeaturesLoaded appends to, plus
        // the base address followed by "related/".
        featuresAdapter = new RelatedVideoPagerAdapter(getActivity(),
                featureVideos, (preferences.getString("vapi","") + "related/"));
        viewPager.setAdapter(featuresAdapter);
        // Clearing before the request makes a recreated view start from an empty list instead of
        // keeping pages from an earlier load; the notify after it redraws that empty pager.
        featureVideos.clear();
        loadFeatures(featuresUrl);
        featuresAdapter.notifyDataSetChanged();

        // The true argument asks the pager to draw its pages in reverse order while the custom
        // transformer animates them.
        viewPager.setPageTransformer(true, new PageTransformer());


        //Auto-slide the pager, starting from the current page
        pagerIndex = viewPager.getCurrentItem();
        // onCreateView runs on the main thread, so this Handler posts there and the runnable may
        // touch the pager.
        final Handler handler = new Handler();
        // The lambda keeps a reference to this view's pager, which is why the timer has to stop
        // before the view is gone.
        final Runnable runnable = () -> slideToNext(viewPager);

        // The first slide comes after 500 ms, then one every 4000 ms. The Timer runs on its own
        // background thread, which is why the work is posted rather than run here. It is
        // cancelled when this view is destroyed.
        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick only queues the runnable; ticks that arrive while the main thread is
                // busy run later in the order they were posted.
                handler.post(runnable);
            }
        }, 500, 4000);


        //Set the indicator
        dotsIndicator.setViewPager(viewPager);



        // These views must be found before the setup methods run, because each setup reads its
        // recycler and each load method may show its spinner.
        contentLayout = v.findViewById(R.id.linear);
        seeMoreFull = v.findViewById(R.id.see_more_full);
        seeMorePopular = v.findViewById(R.id.see_more_popular);
        seeMoreTrending = v.findViewById(R.id.see_more_trending);
        seeMoreLove = v.findViewById(R.id.see_more_love);
        seeMoreSad = v.findViewById(R.id.see_more_sad);

        fullScreenRecycler = v.findViewById(R.id.recycler_full_screen);
        popularRecycler = v.findViewById(R.id.recycler_popular);
        trendingRecycler = v.findViewById(R.id.recycler_trending);
        loveRecycler = v.findViewById(R.id.recycler_love);
        sadRecycler = v.findViewById(R.id.recycler_sad);

        fullScreenLoader = v.findViewById(R.id.full_screen_loader);
        popularLoader = v.findViewById(R.id.popular_loader);
        trendingLoader = v.findViewById(R.id.trending_loader);
        loveLoader = v.findViewById(R.id.love_loader);
        sadLoader = v.findViewById(R.id.sad_loader);

        try {
            // Same guarded read as the features address; on failure the section address stays
            // empty and its loader sends no request.
            fullScreenUrl = preferences.getString("vapi","") + "videos/fullscreen";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            popularUrl = preferences.getString("vapi","") + "popular";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            trendingUrl = preferences.getString("vapi","") + "trending";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loveUrl = preferences.getString("vapi","") + "videos/love";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sadUrl = preferences.getString("vapi","") + "videos/sad";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Method references route each label to its own handler; the handlers differ in the target
        // screen, the address passed on and which ad network they use.
        seeMoreFull.setOnClickListener(this::openFullSeeMore);
        seeMorePopular.setOnClickListener(this::openPopularSeeMore);
        seeMoreTrending.setOnClickListener(this::openTrendingSeeMore);
        seeMoreLove.setOnClickListener(this::openLoveSeeMore);
        seeMoreSad.setOnClickListener(this::openSadSeeMore);

        // The addresses above must be set before these calls; each setup configures its list,
        // clears it and sends its request.
        setupFullScreen();
        setupPopular();
        setupTrending();
        setupLove();
        setupSad();
        return v;
    }

    @Override
    public void onDestroyView() {
        // onCreateView always creates slideTimer before this can run; cancelling stops further
        // ticks, though a runnable that is already posted still runs.
        slideTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Sets the host activity's title each time the view is created.
        getActivity().setTitle("Features Video");
    }



    /**
     * Post-increment shows the page at the current index and then advances. Starting from 0, the
     * ticks show pages 0, 1, 2, 3 and 4; on the next tick the index is 5, so it is reset and page
     * 0 is shown again. The first tick shows the page that is already on screen.
     */
    private void slideToNext(ViewPager viewPager){
        //Wrap back to the first page after the fifth one
        if (pagerIndex == 5) {pagerIndex = 0;}
        viewPager.setCurrentItem(pagerIndex++, true);
    }

    /**
     * Opens the full-screen list through the AdMob path: the dialog covers a two-second wait,
     * after which launchFullAfterAd starts the screen and tries to show an ad.
     */
    private void openFullSeeMore(View v) {
        Intent i = new Intent(getActivity(), FullSeeMoreActivity.class);

        // The address travels under the "seemoreurl" extra key, which all five handlers share.
        i.putExtra("seemoreurl", fullScreenUrl);

        loadingDialog = new AdLoadingDialog(getActivity(), "Showing Ad...");
        loadingDialog.show();

        // The delayed launch is scheduled before the load check below, so the two-second wait
        // starts at the click whether or not an ad is ready.
        new Handler().postDelayed(() -> launchFullAfterAd(i), 2000);

        //If the ad has not loaded yet, set it up again
        if (!MainApp.adMobInterstitial.isLoaded()){
            Log.e("failadmob", " Admob Load Fail");

            // When the AdMob interstitial is not loaded, MainApp is asked to set it up again and
            // to show an ad at once, before the delayed launch runs.
            MainApp.initAdMobAds(getActivity());
            MainApp.showAdMobAd();
        }

    }

    //Start the activity, then show the ad
    private void launchFullAfterAd(Intent i){
        // Runs two seconds after the click on the main thread, dismissing whatever dialog
        // loadingDialog holds at that moment.
        loadingDialog.dismiss();
        startActivity(i);

        showAdmobAd();
    }

    /**
     * Same flow as the full-screen handler, but it opens SeeMoreActivity and checks the Facebook
     * interstitial instead of AdMob.
     */
    private void openPopularSeeMore(View v) {

        Intent i = new Intent(getActivity(), SeeMoreActivity.class);

        i.putExtra("seemoreurl", popularUrl);

        loadingDialog = new AdLoadingDialog(getActivity(), "Showing Ad...");
        loadingDialog.show();

        new Handler().postDelayed(() -> launchPopularAfterAd(i), 2000);

        //If the ad has not loaded yet, set it up again
        if (!MainApp.interstitialAd.isAdLoaded()){
            Log.e("failfb", " FB Load Fail");

            // If the Facebook interstitial is not loaded, it is set up again and MainApp is asked
            // to show it at once.
            MainApp.initFacebookAds(getActivity());
            MainApp.showFacebookAd();
        }
    }

    //Start the activity, then show the ad
    private void launchPopularAfterAd(Intent i){
        // Ends the popular path through showFacebookAd, which records 2 under ConfigKey.ADS.
        loadingDialog.dismiss();
        startActivity(i);

        showFacebookAd();
    }
    
    /**
     * Uses the AdMob path like the full-screen handler, with the trending address and
     * SeeMoreActivity.
     */
    private void openTrendingSeeMore(View v) {
        Intent i = new Intent(getActivity(), SeeMoreActivity.class);

        i.putExtra("seemoreurl", trendingUrl);

        loadingDialog = new AdLoadingDialog(getActivity(), "Showing Ad...");
        loadingDialog.show();

        new Handler().postDelayed(() -> launchTrendingAfterAd(i), 2000);

        //If the ad has not loaded yet, set it up again
        if (!MainApp.adMobInterstitial.isLoaded()){
            Log.e("failadmob", " Admob Load Fail");

            MainApp.initAdMobAds(getActivity());
            MainApp.showAdMobAd();
        }
    }

    //Start the activity, then show the ad
    private void launchTrendingAfterAd(Intent i){
        // Ends the trending path through showAdmobAd, which records 1 under ConfigKey.ADS.
        loadingDialog.dismiss();
        startActivity(i);

        showAdmobAd();
    }

    /**
     * Uses the Facebook path like the popular handler, with the love address.
     */
    private void openLoveSeeMore(View v) {
        Intent i = new Intent(getActivity(), SeeMoreActivity.class);

        i.putExtra("seemoreurl", loveUrl);

        loadingDialog = new AdLoadingDialog(getActivity(), "Showing Ad...");
        loadingDialog.show();

        new Handler().postDelayed(() -> launchLoveAfterAd(i), 2000);

        //If the ad has not loaded yet, set it up again
        if (!MainApp.interstitialAd.isAdLoaded()){
            Log.e("failfb", " FB Load Fail");

            MainApp.initFacebookAds(getActivity());
            MainApp.showFacebookAd();
        }
    }

    //Start the activity, then show the ad
    private void launchLoveAfterAd(Intent i){
        loadingDialog.dismiss();
        startActivity(i);

        showFacebookAd();
    }
    
    /**
     * Unlike the other four handlers, this one does nothing unless the sad address contains a dot,
     * so no dialog, screen or ad follows a click when the address was never built.
     */
    private void openSadSeeMore(View v) {
        if (sadUrl.contains(".")) {
            Intent i = new Intent(getActivity(), SeeMoreActivity.class);

            i.putExtra("seemoreurl", sadUrl);

            loadingDialog = new AdLoadingDialog(getActivity(), "Showing Ad...");
            loadingDialog.show();

            new Handler().postDelayed(() -> launchSadAfterAd(i), 2000);

            //If the ad has not loaded yet, set it up again
            if (!MainApp.adMobInterstitial.isLoaded()){
                Log.e("failadmob", " Admob Load Fail");

                MainApp.initAdMobAds(getActivity());
                MainApp.showAdMobAd();
            }
        }
    }

    //Start the activity, then show the ad
    private void launchSadAfterAd(Intent i){
        loadingDialog.dismiss();
        startActivity(i);

        showAdmobAd();
    }


    /**
     * Horizontal list that snaps its first visible item to the start edge and adds overscroll. It
     * is the only section marked as fixed size, which tells the RecyclerView that adapter changes
     * do not change its own size.
     */
    private void setupFullScreen() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fullScreenRecycler.setLayoutManager(layoutManager);
        fullScreenRecycler.setHasFixedSize(true);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(fullScreenRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(fullScreenRecycler, 1);


        // The full-screen adapter receives its own list address, while the popular and trending
        // adapters get the "related/" base.
        fullScreenAdapter = new FullVideoAdapter(getActivity(), fullScreenVideos, contentLayout, fullScreenUrl);
        fullScreenRecycler.setAdapter(fullScreenAdapter);

        fullScreenVideos.clear();
        // The notify after the request redraws the just-cleared list; items appear once
        // onFullScreenLoaded appends them and notifies again.
        loadFullScreen(fullScreenUrl);
        fullScreenAdapter.notifyDataSetChanged();
    }

    //Show FB Ads
    public void showFacebookAd(){

        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded()){
            if (MainApp.prefs.getString("fb_status", "true").equals("true")) {
                MainApp.interstitialAd.show();

            }else{
                if (UnityAds.isReady() && MainApp.prefs.getString("unity_status","true").equals("true")){
                    UnityAds.show(getActivity(), "video");

                }
            }
        }else{
            //Fall back to Unity Ads
            if (UnityAds.isReady() && MainApp.prefs.getString("unity_status","true").equals("true")){
                UnityAds.show(getActivity(), "video");
            }
        }
        // Written on every call, even when no ad was shown, so it records which path ran rather
        // than that an ad appeared.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    //show AdMob Ads
    public void showAdmobAd(){

        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded()) {
            if (MainApp.prefs.getString("admob_status", "true").equals("true")) {
                MainApp.adMobInterstitial.show();

            } else {
                if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
                    UnityAds.show(getActivity(), "video");

                }
            }
        }else{
            //Fall back to Unity Ads
            if (UnityAds.isReady() && MainApp.prefs.getString("unity_status","true").equals("true")){
                UnityAds.show(getActivity(), "video");
            }
        }

        // Written on every call, like the 2 in showFacebookAd, so the stored value tells which of
        // the two paths ran last.
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Same as the full-screen setup, except that setHasFixedSize is false and the adapter gets the
     * "related/" base.
     */
    private void setupPopular() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularRecycler.setLayoutManager(layoutManager);
        popularRecycler.setHasFixedSize(false);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(popularRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(popularRecycler, 1);

        popularAdapter = new RelatedVideoListAdapter(getActivity(), popularVideos, contentLayout,
                (preferences.getString("vapi","") + "related/"));
        popularRecycler.setAdapter(popularAdapter);

        popularVideos.clear();
        loadPopular(popularUrl);
        popularAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors setupPopular with the trending list, its address and a RelatedVideoAdapter.
     */
    private void setupTrending() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trendingRecycler.setLayoutManager(layoutManager);
        trendingRecycler.setHasFixedSize(false);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(trendingRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(trendingRecycler, 1);

        trendingAdapter = new RelatedVideoAdapter(getActivity(), trendingVideos, contentLayout,
                (preferences.getString("vapi", "") + "related/"));
        trendingRecycler.setAdapter(trendingAdapter);

        trendingVideos.clear();
        loadTrending(trendingUrl);
        trendingAdapter.notifyDataSetChanged();
    }
    
    /**
     * Mirrors setupPopular, but the adapter gets the love list address instead of the "related/"
     * base.
     */
    private void setupLove() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loveRecycler.setLayoutManager(layoutManager);
        loveRecycler.setHasFixedSize(false);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(loveRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(loveRecycler, 1);

        loveAdapter = new VideoListAdapter2(getActivity(), loveVideos, contentLayout,
                loveUrl);
        loveRecycler.setAdapter(loveAdapter);

        loveVideos.clear();
        loadLove(loveUrl);
        loveAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors setupLove for the sad list, using a CountedVideoListAdapter.
     */
    private void setupSad() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sadRecycler.setLayoutManager(layoutManager);
        sadRecycler.setHasFixedSize(false);
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(sadRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(sadRecycler, 1);

        sadAdapter = new CountedVideoListAdapter(getActivity(), sadVideos, contentLayout,
                sadUrl);
        sadRecycler.setAdapter(sadAdapter);

        sadVideos.clear();
        loadSad(sadUrl);
        sadAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one GET for the pager when the address contains a dot and the network check passes;
     * this section has no spinner. Logging sits in its own try so a logging failure cannot stop
     * the request, and any Throwable from the check or the request is printed and swallowed, which
     * leaves the pager empty.
     */
    @SuppressLint("WrongConstant")
    public void loadFeatures(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Full Screen", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    // Redraws the pager before the request; the data itself only changes in
                    // onFeaturesLoaded.
                    featuresAdapter.notifyDataSetChanged();

                    // The callback receives the status code, headers and body, but only the body
                    // is read, so a body that comes with an error status is parsed like any other.
                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onFeaturesLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Drops the last featured item if the list is not empty, then appends every entry of the
     * response's "Data" array. Example: with 5 items already present and 3 entries in the
     * response, the list ends with 4 + 3 = 7 items. An empty body still removes that one item.
     */
    private void onFeaturesLoaded(int statusCode, Header[] headers, String response) {
        if (featureVideos.size() != 0) {
            featureVideos.remove(featureVideos.size() - 1);
        }

        // An empty body skips parsing. A body that is not a JSON object, or a "Data" value that is
        // not an array, throws JSONException, and nothing is appended.
        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    // Entries are collected into a local list first, so an entry that is not an
                    // object aborts the whole batch instead of leaving half of it appended.
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);

                        // Every field is optional: a missing key leaves its setter uncalled, so
                        // the item keeps whatever default VideoItem gives it. The "likes" value
                        // goes into the status field and "cApi" into the tag.
                        if (objV.has("ID")) {
                            item.setId(objV.getString("ID"));
                        }
                        if (objV.has("Title")) {
                            item.setTitle(objV.getString("Title"));
                        }
                        if (objV.has("Category")) {
                            item.setCategory(objV.getString("Category"));
                        }
                        if (objV.has("views")) {
                            item.setView(objV.getString("views"));
                        }
                        if (objV.has("likes")) {
                            item.setStatus(objV.getString("likes"));
                        }
                        if (objV.has("cApi")) {
                            item.setTag(objV.getString("cApi"));
                        }
                        fullVideos.add(item);
                    }

                    featureVideos.addAll(fullVideos);
                    featuresAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like loadFeatures, but it shows the section spinner while the list is still empty, so
     * only a first load displays it.
     */
    @SuppressLint("WrongConstant")
    public void loadFullScreen(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Full Screen", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    // The spinner is tied to the first load by this size check; the callback
                    // repeats the same check to decide whether to hide it, so the two checks must
                    // stay in step.
                    if (fullScreenVideos.size() == 0) {
                        fullScreenLoader.setVisibility(View.VISIBLE);
                    }

                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onFullScreenLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * On a first load the list is empty, so the spinner is hidden and nothing is removed. On later
     * loads the spinner was never shown, so the last item is dropped instead. The new batch is
     * appended after either case.
     */
    private void onFullScreenLoaded(int statusCode, Header[] headers, String response) {
        if (fullScreenVideos.size() == 0) {
            fullScreenLoader.setVisibility(View.GONE);
        } else {
            fullScreenVideos.remove(fullScreenVideos.size() - 1);
        }

        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);
                        // Unlike the other parsers, this one sets every field explicitly, using an
                        // empty string when a key is missing, and it reads no tag.
                        String videoId = "";
                        String videoTitle = "";
                        String videoCategory = "";
                        String videoViews = "";
                        String videoLikes = "";

                        if (objV.has("ID")) {
                            videoId = objV.getString("ID");
                        }
                        if (objV.has("Title")) {
                            videoTitle = objV.getString("Title");
                        }
                        if (objV.has("Category")) {
                            videoCategory = objV.getString("Category");
                        }
                        if (objV.has("views")) {
                            videoViews = objV.getString("views");
                        }
                        if (objV.has("likes")) {
                            videoLikes = objV.getString("likes");
                        }

                        item.setId(videoId);
                        item.setTitle(videoTitle);
                        item.setCategory(videoCategory);
                        item.setView(videoViews);
                        item.setStatus(videoLikes);
                        fullVideos.add(item);
                    }

                    fullScreenVideos.addAll(fullVideos);
                    fullScreenAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as loadFullScreen, applied to the popular list and its spinner.
     */
    @SuppressLint("WrongConstant")
    public void loadPopular(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Popular", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    if (popularVideos.size() == 0) {
                        popularLoader.setVisibility(View.VISIBLE);
                    }

                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onPopularLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Parses like onFeaturesLoaded, including the "cApi" tag, and handles the spinner like
     * onFullScreenLoaded.
     */
    private void onPopularLoaded(int statusCode, Header[] headers, String response) {
        if (popularVideos.size() == 0) {
            popularLoader.setVisibility(View.GONE);
        } else {
            popularVideos.remove(popularVideos.size() - 1);
        }

        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);

                        if (objV.has("ID")) {
                            item.setId(objV.getString("ID"));
                        }
                        if (objV.has("Title")) {
                            item.setTitle(objV.getString("Title"));
                        }
                        if (objV.has("Category")) {
                            item.setCategory(objV.getString("Category"));
                        }
                        if (objV.has("views")) {
                            item.setView(objV.getString("views"));
                        }
                        if (objV.has("likes")) {
                            item.setStatus(objV.getString("likes"));
                        }
                        if (objV.has("cApi")) {
                            item.setTag(objV.getString("cApi"));
                        }
                        fullVideos.add(item);
                    }

                    popularVideos.addAll(fullVideos);
                    popularAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as loadFullScreen, applied to the trending list and its spinner.
     */
    @SuppressLint("WrongConstant")

    public void loadTrending(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Trending", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    if (trendingVideos.size() == 0) {
                        trendingLoader.setVisibility(View.VISIBLE);
                    }

                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onTrendingLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Same handling as onPopularLoaded, applied to the trending list, its spinner and its adapter.
     */
    private void onTrendingLoaded(int statusCode, Header[] headers, String response) {
        if (trendingVideos.size() == 0) {
            trendingLoader.setVisibility(View.GONE);
        } else {
            trendingVideos.remove(trendingVideos.size() - 1);
        }

        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);

                        if (objV.has("ID")) {
                            item.setId(objV.getString("ID"));
                        }
                        if (objV.has("Title")) {
                            item.setTitle(objV.getString("Title"));
                        }
                        if (objV.has("Category")) {
                            item.setCategory(objV.getString("Category"));
                        }
                        if (objV.has("views")) {
                            item.setView(objV.getString("views"));
                        }
                        if (objV.has("likes")) {
                            item.setStatus(objV.getString("likes"));
                        }
                        if (objV.has("cApi")) {
                            item.setTag(objV.getString("cApi"));
                        }
                        fullVideos.add(item);
                    }

                    trendingVideos.addAll(fullVideos);
                    trendingAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the love list; its debug log reuses the "Trending" tag.
     */
    @SuppressLint("WrongConstant")
    public void loadLove(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Trending", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    if (loveVideos.size() == 0) {
                        loveLoader.setVisibility(View.VISIBLE);
                    }

                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onLoveLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Parses like onPopularLoaded but reads no "cApi" tag, so love items keep the default tag.
     */
    private void onLoveLoaded(int statusCode, Header[] headers, String response) {
        if (loveVideos.size() == 0) {
            loveLoader.setVisibility(View.GONE);
        } else {
            loveVideos.remove(loveVideos.size() - 1);
        }

        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);

                        if (objV.has("ID")) {
                            item.setId(objV.getString("ID"));
                        }
                        if (objV.has("Title")) {
                            item.setTitle(objV.getString("Title"));
                        }
                        if (objV.has("Category")) {
                            item.setCategory(objV.getString("Category"));
                        }
                        if (objV.has("views")) {
                            item.setView(objV.getString("views"));
                        }
                        if (objV.has("likes")) {
                            item.setStatus(objV.getString("likes"));
                        }
                        fullVideos.add(item);
                    }

                    loveVideos.addAll(fullVideos);
                    loveAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the sad list, also logged under the "Trending" tag.
     */
    @SuppressLint("WrongConstant")
    public void loadSad(String url) {
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Trending", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    if (sadVideos.size() == 0) {
                        sadLoader.setVisibility(View.VISIBLE);
                    }

                    QuickApiClient.getInstance().get(url, (code, headers, body) -> onSadLoaded(code, headers, body));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Same handling as onLoveLoaded, applied to the sad list, its spinner and its adapter.
     */
    private void onSadLoaded(int statusCode, Header[] headers, String response) {
        if (sadVideos.size() == 0) {
            sadLoader.setVisibility(View.GONE);
        } else {
            sadVideos.remove(sadVideos.size() - 1);
        }

        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);

                if (jObj.has("Data")) {
                    JSONArray messageVideosArray = new JSONArray();
                    if (jObj.has("Data")) {
                        messageVideosArray = jObj.getJSONArray("Data");
                    }

                    ArrayList<VideoItem> fullVideos = new ArrayList<>();
                    for (int i = 0; i < messageVideosArray.length(); i++) {
                        VideoItem item = new VideoItem();

                        JSONObject objV = messageVideosArray.getJSONObject(i);

                        if (objV.has("ID")) {
                            item.setId(objV.getString("ID"));
                        }
                        if (objV.has("Title")) {
                            item.setTitle(objV.getString("Title"));
                        }
                        if (objV.has("Category")) {
                            item.setCategory(objV.getString("Category"));
                        }
                        if (objV.has("views")) {
                            item.setView(objV.getString("views"));
                        }
                        if (objV.has("likes")) {
                            item.setStatus(objV.getString("likes"));
                        }
                        fullVideos.add(item);
                    }

                    sadVideos.addAll(fullVideos);
                    sadAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws all six adapters on every resume so each section rebinds its current items. This
     * relies on onCreateView having already created every adapter, since a null adapter would
     * throw here.
     */
    @Override
    public void onResume() {
        loveAdapter.notifyDataSetChanged();
        fullScreenAdapter.notifyDataSetChanged();
        popularAdapter.notifyDataSetChanged();
        featuresAdapter.notifyDataSetChanged();
        sadAdapter.notifyDataSetChanged();
        trendingAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
