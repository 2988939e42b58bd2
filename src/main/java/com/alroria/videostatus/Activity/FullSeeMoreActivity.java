/*
 * Shows a paged two-column grid of videos for the URL given in the "seemoreurl" extra. onCreate
 * builds the grid, wraps RelativeVideoAdapter in a NativeAdAdapter and attaches an
 * EndlessScrollListener. loadVideos fetches one page through QuickApiClient; onVideosLoaded parses
 * it, marks items whose ID is among the saved favourites and appends them to loadedItems, the list
 * the adapter was given. currentPage, recordsPerPage and totalRecords come from each response and
 * decide whether scrolling asks for another page. A button scrolls back to the top and is shown
 * while the first visible item is index 3 or later.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.alroria.videostatus.R;
import com.alroria.videostatus.adapter.NativeAdAdapter;
import com.alroria.videostatus.adapter.RelativeVideoAdapter;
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

public class FullSeeMoreActivity extends AppCompatActivity {
    /**
     * baseUrl stays the unpaged URL; currentUrl becomes baseUrl plus "?currentpage=N" for every
     * later page.
     */
    private String baseUrl;
    private String currentUrl;
    private RelativeVideoAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The adapter is built with this list, so items are appended here and then announced with
     * notifyDataSetChanged. The list is cleared once, just before the first load.
     */
    private ArrayList<VideoItem> loadedItems = new ArrayList<>();
    /**
     * Refilled from the "favriteArray" content on every loadVideos call. If nothing is stored, it
     * keeps its previous contents.
     */
    private ArrayList<VideoItem> favriteArrayList = new ArrayList<>();

    /**
     * All three fields start at 0. Until the first response arrives, the scroll check reads 0 > 0
     * and requests nothing.
     */
    private int currentPage = 0;
    private int recordsPerPage = 0;
    private int totalRecords = 0;

    RelativeLayout popularLayout;
    RelativeLayout loaderLayout;
    LottieAnimationView scrollToTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        //Initializing UnityAds SDK
        UnityAdsListener unityAdsListener = new UnityAdsListener();
        UnityAds.initialize(this, getString(R.string.uniy_id), unityAdsListener);

        // The offline dialog does not stop onCreate; loadVideos itself skips the request when no
        // network is available.
        showNetworkDialog();

        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        // Starts SplashActivity on top without finishing this activity.
        findViewById(R.id.home).setOnClickListener(v -> openSplash(v));

        String url = getIntent().getStringExtra("seemoreurl");

        loaderLayout = findViewById(R.id.rel_screen_loder);
        popularLayout = findViewById(R.id.fragment_popularmain);
        findViewById(R.id.linear).setVisibility(View.GONE);

        // Both URLs start out equal, so the first request fetches the unpaged URL.
        currentUrl = baseUrl = url;

        RecyclerView popularRecycler = findViewById(R.id.popular_recycler_view);
        popularRecycler.setHasFixedSize(false);
        layoutManager = new GridLayoutManager(this, 2);
        popularRecycler.setLayoutManager(layoutManager);
        adapter = new RelativeVideoAdapter(this, loadedItems, popularLayout, url);
        // The RecyclerView gets the wrapper built from the fb_nativ string resource, with
        // RelativeVideoAdapter as the wrapped adapter.
        NativeAdAdapter adAdapter = NativeAdAdapter.NativeAdAdapterBuilder
                .create(getString(R.string.fb_nativ), adapter)
                .build();
        popularRecycler.setAdapter(adAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(popularRecycler, 0);

        scrollToTopButton = findViewById(R.id.fabGoToToppopular);
        scrollToTopButton.setVisibility(View.GONE);
        // One scroller instance is reused for every tap. Its snap-preference callback hides the
        // button as a side effect, and SNAP_TO_START aligns item 0 with the top of the grid.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                scrollToTopButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scrollToTopButton.setOnClickListener(v -> scrollToTop(smoothScroller, v));

        popularRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                // The listener's page argument is ignored; the next page number comes from the
                // last response. Example: 45 total records, 20 per page and current page 2 give 45
                // > 40, so page 3 is requested. After page 3, 45 > 60 is false, and loading stops.
                if (totalRecords > (recordsPerPage * currentPage)) {
                    int nextPageNumber = currentPage + 1;
                    currentUrl = baseUrl + "?currentpage=" + nextPageNumber;
                    loadVideos(currentUrl);
                }
            }

            @Override
            public void onFirstVisibleChanged(int firstVisibleItem) {
                if (firstVisibleItem >= 3) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollToTopButton.setVisibility(View.GONE);
                }
            }
        });

        // Empties the list before the first request, so the loader condition in loadVideos sees an
        // empty grid.
        loadedItems.clear();
        loadVideos(currentUrl);
    }

    private void onBackClicked(View v) {
        super.onBackPressed();
    }

    private void openSplash(View view) {
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    private void scrollToTop(RecyclerView.SmoothScroller smoothScroller, View v) {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Re-reads favourites on every call, so each page is matched against the latest saved set. An
     * empty URL or no network sends no request. The full-screen loader appears only while the grid
     * is still empty, which means only for the first page.
     */
    @SuppressLint("WrongConstant")
    public void loadVideos(String url) {

        HomeContent favrite = ContentStore.loadContent(this, "favriteArray");
        if (favrite != null && favrite.getVideos() != null) {
            favriteArrayList.clear();
            favriteArrayList.addAll(favrite.getVideos());
        }

        if (!url.isEmpty()) {
            try {
                NetworkHelper.getInstance().logDebug("FullSeeMoreactivity", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(this)) {
                    if (loadedItems.size() == 0) {
                        loaderLayout.setVisibility(View.VISIBLE);
                    }

                    // The lambda hands every response to onVideosLoaded, whatever its result code.
                    QuickApiClient.getInstance().get(url, (resultCode, headers, response) -> onVideosLoaded(resultCode, headers, response));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void onVideosLoaded(int resultCode, Header[] headers, String response) {

        // The first response hides the loader. Later pages are appended after the entries
        // already in loadedItems (RelativeVideoAdapter has no loading row to remove).
        if (loadedItems.size() == 0) {
            loaderLayout.setVisibility(View.GONE);
        }

        try {
            NetworkHelper.getInstance().logDebug("FullSeeMoreactivity Res ", response);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // An empty response leaves the list and all page fields unchanged.
        if (!response.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                // The keys contain spaces and a slash, and the values are strings parsed to int. A
                // missing key throws JSONException, caught below, so that page is not appended.
                // The page fields are set before Data is checked, so a response without Data still
                // updates the paging.
                currentPage = Integer.parseInt(jsonObj.getString("Current Page"));
                totalRecords = Integer.parseInt(jsonObj.getString("Total Records"));
                recordsPerPage = Integer.parseInt(jsonObj.getString("Records/page"));
                if (jsonObj.has("Data")) {
                    JSONArray dataArray = new JSONArray();
                    if (jsonObj.has("Data"))
                        dataArray = jsonObj.getJSONArray("Data");
                    ArrayList<VideoItem> newItems = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        VideoItem videoItem = new VideoItem();
                        JSONObject item = dataArray.getJSONObject(i);
                        String id = "";
                        String title = "";
                        String category = "";
                        String view = "";
                        String status ="";

                        // Each field stays "" when its key is absent. The "likes" value is stored
                        // through setStatus.
                        if (item.has("ID")) {
                            id = item.getString("ID");
                        }
                        if (item.has("Title")) {
                            title = item.getString("Title");
                        }
                        if (item.has("Category")) {
                            category = item.getString("Category");
                        }
                        if (item.has("views")) {
                            view = item.getString("views");
                        }
                        if (item.has("likes")) {
                            status = item.getString("likes");
                        }

                        videoItem.setId(id);
                        videoItem.setTitle(title);
                        videoItem.setCategory(category);
                        videoItem.setView(view);
                        videoItem.setStatus(status);

                        newItems.add(videoItem);

                    }

                    // Matching for Favrite
                    for (int j = 0; j < newItems.size(); j++) {
                        // Compares every new item with every favourite by ID, for example 20 new
                        // items and 50 favourites make 1000 comparisons. A match sets selected to
                        // true; other items keep the default.
                        for (int k = 0; k < favriteArrayList.size(); k++) {
                            VideoItem videoItem = favriteArrayList.get(k);
                            if (videoItem.getId().equals(newItems.get(j).getId())) {
                                newItems.get(j).setSelected(true);
                            }
                        }
                    }

                    // Appends the whole page, then refreshes the entire dataset rather than the
                    // inserted range.
                    loadedItems.addAll(newItems);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Rebinds the rows on return. Favourites are not re-read here, only in loadVideos.
        adapter.notifyDataSetChanged();
        showNetworkDialog();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Non-cancelable offline dialog whose only button opens the system Settings. Any Throwable
     * from the helper is logged and ignored, and a new dialog appears on each resume while the
     * device is still offline.
     */
    private void showNetworkDialog() {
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


    /**
     * All callbacks are empty, so Unity initialization events have no effect on this screen.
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
