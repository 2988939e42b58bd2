/*
 * Lists videos from the URL passed in the "seemoreurl" extra, page by page, inside a native-ad
 * wrapper adapter. Each page load first reloads the stored favourites, then requests the URL; the
 * response handler hides the loader or drops the null placeholder row, parses the page, flags
 * items whose ID matches a favourite and appends them. The scroll listener asks for the next page
 * while the totals show more records and toggles a go-to-top button. Unity Ads is started with a
 * listener whose callbacks do nothing, and network presence is checked on create and resume.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class SeeMoreActivity extends AppCompatActivity {

    /**
     * Full-screen loader shown only while the list is still empty.
     */
    RelativeLayout loaderLayout;
    /**
     * Passed to the list adapter together with the source URL.
     */
    RelativeLayout popularLayout;
    /**
     * The URL last passed to loadPage by paging; starts as the extra.
     */
    private String pageUrl;
    /**
     * The extra's URL; next-page URLs append "?currentpage=N" to it.
     */
    private String baseUrl;
    private LinearLayoutManager layoutManager;
    private VideoListAdapter3 adapter;
    private int recordsPerPage = 0;
    /**
     * Shared with the adapter; while a next page loads, its last entry is a null placeholder.
     */
    private ArrayList<VideoItem> videosArray = new ArrayList<>();
    /**
     * Stored favourites, reloaded before each page request and used to flag items.
     */
    private ArrayList<VideoItem> favriteArray = new ArrayList<>();
    /**
     * Paging state copied from the last response and read by the scroll listener.
     */
    private int currentPage = 0;
    private int totalRecords = 0;

    /**
     * Go-to-top button, shown only after the list scrolls past its first rows.
     */
    LottieAnimationView fabGoToTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        showNetworkAlert();

        UnityAdsCallback unityAdsCallback = new UnityAdsCallback();
        UnityAds.initialize(this, getString(R.string.uniy_id),unityAdsCallback);
        findViewById(R.id.back).setOnClickListener(v -> { onBackClicked(v); });
        findViewById(R.id.home).setOnClickListener(v -> { onHomeClicked(v); });
        String seeMoreUrl = getIntent().getStringExtra("seemoreurl");
        loaderLayout = findViewById(R.id.rel_screen_loder);
        popularLayout = findViewById(R.id.fragment_popularmain);
        pageUrl = seeMoreUrl;
        baseUrl = seeMoreUrl;
        // Hides the view with id "linear" from the shared category layout.
        findViewById(R.id.linear).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.popular_recycler_view);

        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(SeeMoreActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);

         adapter = new VideoListAdapter3(SeeMoreActivity.this, videosArray, favriteArray, popularLayout,seeMoreUrl);
        // The RecyclerView gets the ad wrapper, while item notifications in this class go to the
        // inner adapter.
        NativeAdAdapter mAdapter = NativeAdAdapter.NativeAdAdapterBuilder.create(getString(R.string.fb_nativ),adapter).build();
        recyclerView.setAdapter(mAdapter);


        fabGoToTop = findViewById(R.id.fabGoToToppopular);
        fabGoToTop.setVisibility(View.GONE);

        // Scrolls so the target row lines up with the top, and hides the go-to-top button as it
        // starts.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };



        fabGoToTop.setOnClickListener(v -> { scrollToTop(smoothScroller,v); });

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {

                // With 30 records, 10 per page and page 3 loaded, 30 > 30 fails and no further
                // request is made.
                if (totalRecords > recordsPerPage * currentPage) {
                    pageUrl = baseUrl + "?currentpage=" + (currentPage + 1);
                    // A null row acts as the loading placeholder until onPageLoaded removes it.
                    videosArray.add(null);
                    adapter.notifyItemInserted(videosArray.size() - 1);
                    loadPage(pageUrl);
                }
            }

            @Override
            public void onFirstVisibleChanged(int firstVisibleItem) {
                // The go-to-top button appears once the fourth row (index 3) or a later one is the
                // first visible row, even if only partly visible.
                if (firstVisibleItem >= 3) {

                    fabGoToTop.setVisibility(ImageView.VISIBLE);
                } else {
                    fabGoToTop.setVisibility(ImageView.GONE);
                }
            }
        });

            // Starts empty so the first load shows the full-screen loader.
            videosArray.clear();

        loadPage(pageUrl);

    }

    private void onBackClicked(View v) {
        super.onBackPressed();
    }

    /**
     * Opens SplashActivity as a new screen rather than returning to an existing one.
     */
    private void onHomeClicked(View v) {
        SeeMoreActivity.this.startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }

    /**
     * Target position 0 is the first row of the wrapper adapter.
     */
    private void scrollToTop(final RecyclerView.SmoothScroller smoothScroller, View v) {

        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }


    @SuppressLint("WrongConstant")
    public void loadPage(String url) {
        // Load favorite
        HomeContent homevdo = ContentStore.loadContent(this, "favriteArray");
        // If nothing is stored, the previous favourites stay in place.
        if (homevdo != null && homevdo.getVideos() != null) {
            favriteArray.clear();
            favriteArray.addAll(homevdo.getVideos());
        }


        if (!url.isEmpty()) {
            try {
                NetworkHelper.getInstance().logDebug("Restorent", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(this)) {
                    // An empty list means the first page, so the full-screen loader is shown
                    // instead of a placeholder row.
                    if (videosArray.size() == 0) {
                        loaderLayout.setVisibility(View.VISIBLE);

                    }
                    // The response goes to onPageLoaded; any Throwable here is printed and
                    // swallowed.
                    QuickApiClient.getInstance().get(url        , this::onPageLoaded);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    private void onPageLoaded(int httpResponseCode, Header[] headers, String response) {
        // An empty list means this was the first page, so only the loader is hidden; otherwise the
        // last row is the placeholder, and after removal the size equals its old index.
        if (this.videosArray.size() == 0) {
            loaderLayout.setVisibility(View.GONE);

        } else {
            this.videosArray.remove(this.videosArray.size() - 1);
            adapter.notifyItemRemoved(videosArray.size());


        }

        try {
            NetworkHelper.getInstance().logDebug("Res ", response);
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // An empty response leaves the list and the paging counters unchanged.
        if (!response.equals("")) {

            try {
                JSONObject jObjectData = new JSONObject(response);
                // The counts arrive as strings and are parsed into the paging fields.
                currentPage = Integer.parseInt(jObjectData.getString("Current Page"));


                totalRecords = Integer.parseInt(jObjectData.getString("Total Records"));

                recordsPerPage = Integer.parseInt(jObjectData.getString("Records/page"));


                if (jObjectData.has("Data")) {
                    JSONArray dataArray = new JSONArray();
                    if (jObjectData.has("Data"))
                        dataArray = jObjectData.getJSONArray("Data");
                    ArrayList<VideoItem> items = new ArrayList<>();

                    // Missing keys leave the field as an empty string; "likes" is stored as the
                    // item's status.
                    for (int i = 0; i < dataArray.length(); i++) {
                        VideoItem item = new VideoItem();
                        JSONObject obj = dataArray.getJSONObject(i);
                        String id = "";
                        String title = "";
                        String category = "";
                        String views = "";
                        String status = "";
                        if (obj.has("ID"))
                            id = obj.getString("ID");
                        if (obj.has("Title"))
                            title = obj.getString("Title");
                        if (obj.has("Category"))
                            category = obj.getString("Category");
                        if (obj.has("views"))
                            views = obj.getString("views");
                        if (obj.has("likes"))
                            status = obj.getString("likes");

                        item.setId(id);
                        item.setTitle(title);
                        item.setCategory(category);
                        item.setView(views);
                        item.setStatus(status);
                        items.add(item);
                    }
                    // Mark the items that are stored favourites.

                    for (int i = 0; i < items.size(); i++) {
                        // Compares every item with every favourite; a match sets the flag, and it
                        // is never cleared here.
                        for (int j = 0; j < favriteArray.size(); j++) {
                            if (favriteArray.get(j).getId().equals(items.get(i).getId())) {
                                items.get(i).setSelected(true);
                            }
                        }
                    }
                    videosArray.addAll(items);
                    adapter.notifyDataSetChanged();


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * A function for handling and showing network unavailability alert
     */
    private void showNetworkAlert() {
        try {
            boolean isNetworkAvailable = NetworkHelper.getInstance().isNetworkAvailable(SeeMoreActivity.this);
            if (isNetworkAvailable == false) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeeMoreActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                // Setting Dialog Title
                alertDialog.setTitle("Network Unavailable!");

                // Setting Dialog Message
                alertDialog.setMessage("Internet is not available, Please check your internet connectivity and Try again");

                // Setting Positive "OK" Button
                alertDialog.setPositiveButton("OK",
                        (dialog, which) -> openSettings(dialog, which));

                alertDialog.setCancelable(false);

                // Showing Alert Message
                alertDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens device settings upon user confirmation
     */
    private void openSettings(DialogInterface dialog, int which) {
        SeeMoreActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Redraws the rows on return, after checking the network again.
     */
    @Override
    public void onResume() {
        showNetworkAlert();
        adapter.notifyDataSetChanged();
        super.onResume();
    }
    /**
     * Passed to UnityAds.initialize; every callback, including both finish branches, does nothing.
     */
    private class UnityAdsCallback implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if(finishState.equals(UnityAds.FinishState.COMPLETED)){

            }else if(finishState.equals(UnityAds.FinishState.SKIPPED)){

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {

        }
    }
}
