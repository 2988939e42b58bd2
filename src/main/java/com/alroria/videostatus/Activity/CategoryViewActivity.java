/*
 * Shows one category's videos, paged from a remote API, with a sort dropdown and a go-to-top
 * button. onCreate builds the category URL, and the first page is loaded only through the
 * spinner's selection callback. Each sort choice resets the paging counters and the list and calls
 * loadVideos on its URL variant. loadVideos refreshes favoriteList from storage and sends a GET,
 * and onVideosLoaded parses the counters and items, marks favourites and appends them to
 * videoList. The scroll listener asks for the next page while totalRecords exceeds recordsPerPage
 * * currentPage, adding a null loading row that onVideosLoaded removes again.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.alroria.videostatus.R;
import com.alroria.videostatus.adapter.NativeAdAdapter;
import com.alroria.videostatus.adapter.VideoListAdapter3;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.EndlessScrollListener;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.network.QuickApiClient;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private VideoListAdapter3 videoAdapter;
    TextView headerTitle;
    RelativeLayout popularLayout;

    private LinearLayoutManager layoutManager;
    /**
     * Set from the "Records/page" field of each response and reset to 0 on every sort change;
     * loadNextPage multiplies it by currentPage to see how many records are already loaded.
     */
    private int recordsPerPage = 0;
    private ArrayList<VideoItem> videoList = new ArrayList<>();
    private ArrayList<VideoItem> favoriteList = new ArrayList<>();
    /**
     * The page number the server reported last; the next request asks for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * apiUrl is the unsorted category URL, and baseUrl is the current sort variant of it without a
     * page query.
     */
    private String baseUrl = "", apiUrl = "";
    /**
     * Example for the paging test: totalRecords 45 and recordsPerPage 20 give 45 > 20 at page 1
     * and 45 > 40 at page 2, so page 3 is requested; at page 3, 45 > 60 fails and paging stops.
     */
    private int totalRecords = 0;
    /**
     * The last URL passed to loadVideos, including any "?currentpage=N" query.
     */
    private String currentUrl;
    /**
     * The array index of each option is the switch case in onItemSelected and the value stored
     * under "selectedspinnercat".
     */
    private static final String[] sortOptions = { "New to Old", "Old to New", "Random" };
    RelativeLayout screenLoader;
    LottieAnimationView goToTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        CategoryUnityAdsListener unityAdsListener = new CategoryUnityAdsListener();
        // The listener passed here has empty callbacks, so ad events are received but not acted
        // on.
        UnityAds.initialize(this,getString(R.string.uniy_id),unityAdsListener);
        // Shows a non-cancelable dialog when offline; onResume runs the same check again.
        checkNetwork();
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Handle header back and home buttons
        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.home).setOnClickListener(view -> onHomeClick(view));
        // Handle header title
        headerTitle = findViewById(R.id.headertitle);
        String catName = getIntent().getStringExtra("catname");
        if (catName != null) {
            headerTitle.setText(catName);
        }
        // Initialize screen loader and popular layout
        screenLoader = findViewById(R.id.rel_screen_loder);
        popularLayout = findViewById(R.id.fragment_popularmain);
        // Initialize API URL
        try {
            // The stored "vapi" value is joined to "videos/" and the "catapi" extra with no
            // separator added; sort variants later append "/old" or "/random".
            apiUrl = prefs.getString("vapi", "") + "videos/" + getIntent().getStringExtra("catapi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentUrl = apiUrl;
        baseUrl = currentUrl;
        // Set up RecyclerView

        RecyclerView recyclerView = findViewById(R.id.popular_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);

        goToTopButton = findViewById(R.id.fabGoToToppopular);
        goToTopButton.setVisibility(View.GONE);
        // Load saved preference data
        int selected_spinner_cat = prefs.getInt("selectedspinnercat", 0);

        baseUrl = apiUrl;
        currentUrl = apiUrl;
        videoList.clear();
        Log.e("DataURL"," "+currentUrl);
        // Set up Spinner
        Spinner sortDropdown = findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sortOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortDropdown.setAdapter(adapter);
        // The selection is set before the listener is attached; the selection callback that
        // follows when the spinner is laid out runs the matching case and so loads the first page.
        sortDropdown.setSelection(selected_spinner_cat);
        sortDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {



            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every case stores its index, zeroes the counters, clears the list and sets both
                // URLs before loading. With totalRecords at 0, the paging test in loadNextPage (0
                // > 0) stays false until the new first page arrives.
                switch (position) {
                    case 0:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnercat", 0);
                        prefsEditor.apply();
                        currentPage = 0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl;
                        baseUrl = apiUrl;
                        loadVideos(currentUrl);
                        break;

                    case 1:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnercat", 1);
                        prefsEditor.apply();
                        currentPage = 0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl + "/old";
                        baseUrl = apiUrl + "/old";
                        loadVideos(currentUrl);
                        break;

                    case 2:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnercat", 2);
                        prefsEditor.apply();
                        currentPage = 0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl + "/random";
                        baseUrl = apiUrl + "/random";
                        loadVideos(currentUrl);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The adapter receives the baseUrl string as it is at this point, the unsorted apiUrl;
        // later reassignments of the field do not reach it.
        videoAdapter = new VideoListAdapter3(CategoryViewActivity.this, videoList, favoriteList, popularLayout, baseUrl);
        // The RecyclerView shows this wrapper, while videoAdapter still owns videoList and is the
        // one notified of changes.
        NativeAdAdapter adAdapter = NativeAdAdapter.NativeAdAdapterBuilder
                .create(getString(R.string.fb_nativ), videoAdapter)
                .build();
        recyclerView.setAdapter(adAdapter);

        // Add scroll listener for pagination
        recyclerView.addOnScrollListener(new EndlessScrollListener(this.layoutManager) {
            @Override
            public void loadNextPage(int page) {
                // Trigger next page loading if conditions are met
                if (totalRecords > recordsPerPage * currentPage) {
                    Log.e("loadmore", " " + currentPage + " " + totalRecords + " " + recordsPerPage);
                    currentUrl = baseUrl + "?currentpage=" + (currentPage + 1);
                    // A null entry stands for the loading row at the end of the list;
                    // onVideosLoaded removes the last element whenever the list is not empty.
                    videoList.add(null);
                    videoAdapter.notifyItemInserted(videoList.size() - 1);
                    loadVideos(currentUrl);
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onFirstVisibleChanged(int position) {
                // Show or hide "Go to Top" button based on the scroll position
                if (position >= 3) {
                    goToTopButton.setVisibility(View.VISIBLE);
                } else {
                    goToTopButton.setVisibility(View.GONE);
                }
            }
        });

        // Scroll to top button

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @SuppressLint("WrongConstant")
            @Override
            protected int getVerticalSnapPreference() {
                // This runs when the smooth scroll starts, so the button disappears as soon as
                // scrolling to the top begins.
                goToTopButton.setVisibility(View.GONE);
                // SNAP_TO_START aligns the target item, position 0, with the top edge.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        goToTopButton.setOnClickListener(view -> scrollToTop(smoothScroller, view));
    }

    // Helper methods
    private void onBackClick(View view) {
        super.onBackPressed();
    }

    private void onHomeClick(View view) {
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    private void scrollToTop(RecyclerView.SmoothScroller smoothScroller, View view) {
        // The same scroller object is reused, so its target is set again on every click before the
        // scroll starts.
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    private void checkNetwork() {
        try {
            if (!NetworkHelper.getInstance().isNetworkAvailable(this)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialog.setTitle("Network Unavailable!");
                alertDialog.setMessage("Internet is not available, Please check your internet connectivity and Try again");
                alertDialog.setPositiveButton("OK", (dialog, which) -> onNetworkDialogOk(dialog, which));
                // Back and outside touches cannot close the dialog, so OK, which opens the device
                // settings screen, is the only way out.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onNetworkDialogOk(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @SuppressLint("WrongConstant")
    public void loadVideos(String url) {
        // Favourites are reloaded on every request, so items favourited elsewhere show as selected
        // on the next page.
        HomeContent favoritesContent = ContentStore.loadContent(this, "favriteArray");
        if (favoritesContent != null && favoritesContent.getVideos() != null) {
            favoriteList.clear();
            favoriteList.addAll(favoritesContent.getVideos());
        }

        // A request is sent only when the URL contains a dot; otherwise only the favourites are
        // refreshed.
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("CategoryViewactivity", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(this)) {
                    // The full-screen loader is used only for a first page; later pages rely on
                    // the null loading row.
                    if (videoList.size() == 0) {
                        screenLoader.setVisibility(View.VISIBLE);
                    }
                    QuickApiClient.getInstance().get(url, (responseCode, headers, response) -> onVideosLoaded(responseCode, headers, response));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void onVideosLoaded(int responseCode, Header[] headers, String response) {
        // With a non-empty list the loading row that loadNextPage added is dropped before the new
        // page is appended.
        if (videoList.size() == 0) {
            screenLoader.setVisibility(View.GONE);
        } else {
            videoList.remove(videoList.size() - 1);
            videoAdapter.notifyItemRemoved(videoList.size());
        }
        try {
            NetworkHelper.getInstance().logDebug("CategoryViewactivity Res ", response);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // response carries the body text here; an empty string means nothing is parsed and the
        // paging counters keep their values.
        if (!response.equals("")) {
            try {
                JSONObject jObj = new JSONObject(response);
                // The three counters arrive as strings and are parsed to int; they are what
                // loadNextPage tests.
                currentPage = Integer.parseInt(jObj.getString("Current Page"));
                totalRecords = Integer.parseInt(jObj.getString("Total Records"));
                recordsPerPage = Integer.parseInt(jObj.getString("Records/page"));
                if (jObj.has("Data")) {
                    JSONArray arrVideos = new JSONArray();
                    if (jObj.has("Data")) {
                        arrVideos = jObj.getJSONArray("Data");
                    }
                    ArrayList<VideoItem> tempList = new ArrayList<>();
                    for (int i = 0; i < arrVideos.length(); i++) {
                        VideoItem video = new VideoItem();
                        JSONObject videoJson = arrVideos.getJSONObject(i);
                        // A missing key leaves its field as an empty string; the "likes" value is
                        // stored as the item's status.
                        String vId = "", vTitle = "", vCat = "", vViews = "", status = "";

                        if (videoJson.has("ID")) {
                            vId = videoJson.getString("ID");
                        }
                        if (videoJson.has("Title")) {
                            vTitle = videoJson.getString("Title");
                        }
                        if (videoJson.has("Category")) {
                            vCat = videoJson.getString("Category");
                        }
                        if (videoJson.has("views")) {
                            vViews = videoJson.getString("views");
                        }
                        if (videoJson.has("likes")) {
                            status = videoJson.getString("likes");
                        }

                        video.setId(vId);
                        video.setTitle(vTitle);
                        video.setCategory(vCat);
                        video.setView(vViews);
                        video.setStatus(status);
                        tempList.add(video);
                    }

                    // Each new item is compared by ID with every favourite and marked selected on
                    // a match; items with no match keep their default.
                    for (int i = 0; i < tempList.size(); i++) {
                        for (int j = 0; j < favoriteList.size(); j++) {
                            if (favoriteList.get(j).getId().equals(tempList.get(i).getId())) {
                                tempList.get(i).setSelected(true);
                            }
                        }
                    }
                    // New items go after the existing ones, and the loading row has already been
                    // removed, so the page order is kept.
                    videoList.addAll(tempList);
                    videoAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four callbacks are empty; the class only supplies the listener that UnityAds.initialize
     * takes.
     */
    private class CategoryUnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }

    @Override
    public void onResume() {
        // Checking on every resume shows the dialog again after the user comes back from the
        // settings screen while still offline.
        checkNetwork();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
