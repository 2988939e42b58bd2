/*
 * Shows a paged list of popular videos fetched as JSON from endpoints under the API root saved as
 * "vapi", in one of three sort orders, and appends further pages as the list nears its end. A
 * spinner choice saves its index, zeroes the paging counters, empties the list and calls loadUrl.
 * loadUrl refreshes the favourites and sends the request, and onPageLoaded parses the reply,
 * stores the server's counters and appends the items. The scroll listener reads those counters to
 * decide whether another page exists and adds a null placeholder row that the next reply removes.
 * A floating button scrolls back to the top.
 */
package com.alroria.videostatus.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cz.msebera.android.httpclient.Header;

import com.airbnb.lottie.LottieAnimationView;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.R;
import com.alroria.videostatus.adapter.NativeAdAdapter;
import com.alroria.videostatus.adapter.RelatedVideoAdapter2;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.EndlessScrollListener;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.network.QuickApiClient;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists popular videos in one of three sort orders and loads further pages as the list scrolls.
 * Paging state lives in the static LikeManager fields currentPage, totalRecords and
 * recordsPerPage. All three are reset on every sort change.
 */
public class PopularFragment extends Fragment {

    /**
     * Endpoint for the default sort; the "/min" and "/random" variants are built by appending to
     * it. It stays empty if reading the preference throws.
     */
    private String baseUrl = "";
    RelativeLayout loaderLayout,mainLayout;
    /**
     * URL of the most recent request, including the page query when more items are loaded.
     */
    private String currentUrl;
    /**
     * Endpoint of the selected sort without any page query; next-page URLs are built from it.
     */
    private String sortUrl;
    private LinearLayoutManager layoutManager;
    private RelatedVideoAdapter2 adapter;
    /**
     * Backing list passed to the adapter; while a further page is loading it ends with a null
     * entry.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Saved favourites, reloaded before every request and used to mark matching items as selected;
     * also passed to the adapter.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    LottieAnimationView fabGoToTop;

    /**
     * Label order must match the switch cases in onItemSelected and the index saved under
     * "selectedspinner".
     */
    private static final String[] sortLabels = {
            "Max Views",
            "Min Views",
            "Random"
    };

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.fragment_popular, container, false);

         // The "vapi" entry supplies the API root for both the list URLs and the related-video
         // URLs.
         prefs=getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        loaderLayout = v.findViewById(R.id.rel_screen_loder);
        mainLayout = v.findViewById(R.id.fragment_popularmain);
        try {
            baseUrl=  prefs.getString("vapi","") +"popular";
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = v.findViewById(R.id.popular_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        fabGoToTop = v.findViewById(R.id.fabGoToToppopular);
        fabGoToTop.setVisibility(View.GONE);

        // Index of the last chosen sort, 0 when none is saved. The only load calls in this class
        // come from the spinner listener and the scroll listener, so the first page depends on the
        // spinner reporting this restored selection.
        int selectedspinner = prefs.getInt("selectedspinner", 0);


        // Drops items left from an earlier view of this fragment instance, so the list starts
        // empty.
        videos.clear();

        Spinner sortSpinner = v.findViewById(R.id.spinner);
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sortLabels);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sortSpinner.setAdapter(sortAdapter);

        sortSpinner.setSelection(selectedspinner);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {


            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id)
            {


                // Each case saves its index, zeroes the paging counters so loadNextPage sees no
                // further pages until the first reply arrives, empties the list and loads the
                // first page of its endpoint; for example, position 1 requests baseUrl + "/min".
                switch (position)
                {

                    case 0:

                        editor = prefs.edit();
                        editor.putInt("selectedspinner",0);
                        editor.apply();
                        LikeManager.currentPage=0;
                        LikeManager.recordsPerPage =0;
                        LikeManager.totalRecords =0;
                        videos.clear();
                        adapter.notifyDataSetChanged();
                        currentUrl=baseUrl;
                        sortUrl=baseUrl;
                        loadUrl( currentUrl);
                        break;

                    case 1:

                        editor = prefs.edit();
                        editor.putInt("selectedspinner",1);
                        editor.apply();

                        LikeManager.currentPage=0;
                        LikeManager.recordsPerPage =0;
                        LikeManager.totalRecords =0;
                        videos.clear();
                        adapter.notifyDataSetChanged();
                        currentUrl=baseUrl+"/min";
                        sortUrl=baseUrl+"/min";
                        loadUrl( currentUrl);
                        break;

                    case 2:
                        editor = prefs.edit();
                        editor.putInt("selectedspinner",2);
                        editor.apply();

                        LikeManager.currentPage=0;
                        LikeManager.recordsPerPage =0;
                        LikeManager.totalRecords =0;
                        videos.clear();
                        adapter.notifyDataSetChanged();
                        currentUrl=baseUrl+"/random";
                        sortUrl=baseUrl+"/random";
                        loadUrl( currentUrl);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The adapter receives both backing lists, the main layout and a related-videos URL built
        // from the same API root.
        adapter = new RelatedVideoAdapter2(getActivity(), videos, favorites,mainLayout,prefs.getString("vapi","") +"related/"  );

        // The list is shown through a NativeAdAdapter built from the fb_nativ string resource
        // around the video adapter.
        recyclerView.setAdapter(NativeAdAdapter.NativeAdAdapterBuilder.create(getString(R.string.fb_nativ), adapter).build());

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int nextPage) {

                // More pages exist while the records already covered, recordsPerPage ×
                // currentPage, fall short of totalRecords. Example: 45 records at 20 per page
                // after page 2 gives 45 > 40, so page 3 is requested; after page 3, 45 > 60 fails
                // and loading stops. With all counters at 0 nothing is requested.
                if (LikeManager.totalRecords >LikeManager.recordsPerPage *LikeManager.currentPage) {
                    Log.e("loadmore",
                            " "+ LikeManager.currentPage +" "+ LikeManager.totalRecords  +" "+ LikeManager.recordsPerPage );
                    // Asks for the page after the one the server last reported; the listener's
                    // nextPage argument is not used.
                    currentUrl=sortUrl+"?currentpage="+(LikeManager.currentPage+1);
                    // The null placeholder marks a page in flight; onPageLoaded removes the last
                    // element when the reply arrives.
                    videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);
                    loadUrl( currentUrl);
                }
            }

            @Override
            public void onFirstVisibleChanged(int visibleItems) {
                // The go-to-top button appears once the listener reports 3 or more and hides below
                // that.
                if (visibleItems>=3){
                    fabGoToTop.setVisibility(View.VISIBLE);
                }else {
                    fabGoToTop.setVisibility(View.GONE);

                }

            }
        });


        // Snaps row 0 to the top of the list; hiding the button inside this callback hides it
        // while the scroll to the top runs.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override protected int getVerticalSnapPreference() {
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // button click listeners to set target position and trigger scroll
        fabGoToTop.setOnClickListener(v1 -> {
            smoothScroller.setTargetPosition(0);
            layoutManager.startSmoothScroll(smoothScroller);
        });

        return v;
    }

    /**
     * Fetches url and hands the reply body to onPageLoaded. Nothing is sent when the URL has no
     * "." (for example when "vapi" is missing and baseUrl is just "popular") or when no network is
     * reported.
     */
    @SuppressLint("WrongConstant")
    public void loadUrl(String url) {

        // Favourites are re-read from local storage on each request so selected marks follow the
        // latest saved set; if nothing is stored the previous list is kept.
        final HomeContent storedContent = ContentStore.loadContent(getActivity(), "favriteArray");
        if (storedContent != null && storedContent.getVideos() != null) {
            favorites.clear();
            favorites.addAll(storedContent.getVideos());

        }

        if (url.contains(".")){
            try {
                NetworkHelper.getInstance().logDebug("Restored", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    // The full-screen loader shows only for a first page; later pages rely on the
                    // placeholder row.
                    if (videos.size() == 0) {

                        loaderLayout.setVisibility(View.VISIBLE);
                    }
                    QuickApiClient.getInstance()
                            .get(url, (int requestId, Header[] headers, String body) -> onPageLoaded(requestId, headers, body));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First clears the loading indicator, then, for a non-empty body, reads the paging counters
     * and appends the parsed items. A JSONException stops parsing and leaves the list without new
     * items.
     */
    private void onPageLoaded(int requestId, Header[] headers, String body) {

        // An empty list means this was a first-page load, so the full-screen loader is hidden.
        if (videos.size() == 0) {
            loaderLayout.setVisibility(View.GONE);
        } else {
            // Otherwise the last element is taken to be the null placeholder from loadNextPage and
            // is removed.
            videos.remove(videos.size() - 1);
            adapter.notifyItemRemoved(videos.size());
        }

        try {
            NetworkHelper.getInstance().logDebug("Res ", body);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(!body.equals("")){
            try {
                JSONObject data = new JSONObject(body);
                // The counters arrive as strings and are parsed as ints, so they must be numeric;
                // they replace any earlier values, so loadNextPage always works from the latest
                // reply.
                LikeManager.currentPage=Integer.parseInt(data.getString("Current Page"));
                LikeManager.totalRecords =Integer.parseInt(data.getString("Total Records"));
                LikeManager.recordsPerPage=Integer.parseInt(data.getString("Records/page"));
                Log.e("page",
                        " "+ LikeManager.currentPage +" "+ LikeManager.totalRecords +" "+ LikeManager.recordsPerPage );

                // Without a "Data" array the counters are still updated but no items are added.
                if (data.has("Data")){
                    JSONArray trendingArray = new JSONArray();

                    if (data.has("Data")) {
                        trendingArray = data.getJSONArray("Data");
                    }
                    List<VideoItem> trendingItem = new ArrayList<VideoItem>();
                    for (int i = 0; i < trendingArray.length(); i++) {
                        VideoItem v = new VideoItem();
                        JSONObject t = trendingArray.getJSONObject(i);
                        String id = "";
                        String title = "";
                        String category = "";
                        String view = "";
                        String stats = "";

                        // Missing fields stay empty strings; "views" goes into the view field and
                        // "likes" into the status field.
                        if (t.has("ID")) {
                            id = t.getString("ID");
                        }
                        if (t.has("Title")) {
                            title = t.getString("Title");
                        }
                        if (t.has("Category")) {
                            category = t.getString("Category");
                        }

                        if (t.has("views")) {
                            view = t.getString("views");
                        }
                        if (t.has("likes")) {
                            stats = t.getString("likes");
                        }

                        // "cApi", when present, becomes the item's tag; otherwise the tag is left
                        // unset.
                        if (t.has("cApi")) {
                            v.setTag(t.getString("cApi"));
                        }
                        v.setId(id);
                        v.setTitle(title);
                        v.setCategory(category);
                        v.setView(view);
                        v.setStatus(stats);

                        trendingItem.add(v);
                    }
                    // Marks each new item whose ID equals any favourite's ID; equals is called on
                    // the favourite's ID, so those IDs must be non-null.
                    for (int i=0;i<trendingItem.size();i++){
                        for (int j=0;j<favorites.size();j++ ){
                            if (favorites.get(j).getId().equals(trendingItem.get(i).getId())){
                                trendingItem.get(i).setSelected(true);
                            }
                        }
                    }

                    // Appends after the existing items, so pages accumulate until a sort change or
                    // a new view clears the list.
                    videos.addAll(trendingItem);
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Redraws every row each time the fragment resumes, before the base class handles the resume.
     */
    @Override
    public void onResume() {
        adapter.notifyDataSetChanged();
        super.onResume();

    }

}
