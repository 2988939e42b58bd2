/*
 * Shows a paged list of trending videos in one of three like-based sort orders, read as JSON from
 * the "trending" endpoints under the API root saved as "vapi", and appends pages as the list
 * scrolls. A spinner choice saves its index under "selectedspinnertrending", zeroes the paging
 * counters, empties the list and calls loadUrl. onPageLoaded parses each reply, stores the
 * server's counters in this fragment's own fields and appends the items, marking those found in
 * the saved favourites. The scroll listener compares those counters to decide whether to request
 * another page, adding a null placeholder row that the next reply removes. A floating button
 * scrolls back to the top.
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

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.airbnb.lottie.LottieAnimationView;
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

public class TrendingFragment extends Fragment {


    /**
     * Label order must match the switch cases in onItemSelected and the index saved under
     * "selectedspinnertrending".
     */
    private static final String[] sortLabels = {
            "Max Likes",
            "Min Likes",
            "Random"
    };
    RelativeLayout loaderLayout, mainLayout;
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
     * Saved favourites, reloaded before every request and used to mark matching items as selected.
     */
    private ArrayList<VideoItem> favorites = new ArrayList<>();
    /**
     * Paging counters are held per instance, unlike PopularFragment, which keeps them in static
     * LikeManager fields; all three are zero until the first reply.
     */
    private int recordsPerPage = 0;
    private int currentPage = 0;
    private int totalRecords = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    LottieAnimationView fabGoToTop;
    /**
     * Endpoint for the default sort; "/min" and "/random" are appended for the other orders. It
     * stays empty if reading the preference throws.
     */
    private String baseUrl ="";




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the popular layout, so the view IDs below are the ones PopularFragment uses.
        View v = inflater.inflate(R.layout.fragment_popular, container, false);
         prefs=getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

 loaderLayout = v.findViewById(R.id.rel_screen_loder);
        mainLayout = v.findViewById(R.id.fragment_popularmain);
      

        try {
            baseUrl =  prefs.getString("vapi","") +"trending";
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = v.findViewById(R.id.popular_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Adds an over-scroll bounce effect to the list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView,0);

        fabGoToTop = v.findViewById(R.id.fabGoToToppopular);
        fabGoToTop.setVisibility(View.GONE);

        // Saved sort index, 0 when none is saved; the first page is loaded only through the
        // spinner listener reporting this selection.
        int selectedspinner = prefs.getInt("selectedspinnertrending", 0);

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

                // Each case saves its index, zeroes the counters so loadNextPage requests nothing
                // until a reply arrives, empties the list and loads the first page; for example,
                // position 2 requests baseUrl + "/random".
                switch (position) {
                    case 0:
                        editor = prefs.edit();
                        editor.putInt("selectedspinnertrending",0);
                        editor.apply();
                        currentPage = 0;
                        recordsPerPage = 0;
                        totalRecords = 0;

                        videos.clear();
                        adapter.notifyDataSetChanged();

                        currentUrl=baseUrl;
                        sortUrl=baseUrl;
                        loadUrl( currentUrl);
                        break;

                    case 1:
                        editor = prefs.edit();
                        editor.putInt("selectedspinnertrending",1);
                        editor.apply();
                        currentPage = 0;
                        recordsPerPage = 0;
                        totalRecords = 0;

                        videos.clear();
                        adapter.notifyDataSetChanged();

                        currentUrl=baseUrl+"/min";
                        sortUrl=baseUrl+"/min";
                        loadUrl( currentUrl);
                        break;

                        case 2:
                            editor = prefs.edit();
                            editor.putInt("selectedspinnertrending",2);
                            editor.apply();
                            currentPage = 0;
                            recordsPerPage = 0;
                            totalRecords = 0;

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
        adapter = new RelatedVideoAdapter2(getActivity(), videos, favorites,mainLayout,prefs.getString("vapi","") +"related/");

        recyclerView.setAdapter(NativeAdAdapter.NativeAdAdapterBuilder.create(getString(R.string.fb_nativ), adapter).build());

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int nextPage) {

                    // Another page exists while recordsPerPage × currentPage is below
                    // totalRecords. Example: 30 records at 10 per page after page 3 gives 30 > 30,
                    // which is false, so no request is made.
                    if (totalRecords > recordsPerPage *currentPage) {
                    Log.e("loadmore",
                            " "+currentPage+" "+totalRecords+" "+recordsPerPage);
                    // Asks for the page after the server's last reported page; nextPage from the
                    // listener is not used.
                    currentUrl=sortUrl+"?currentpage="+(currentPage+1);
                    // The null placeholder marks a page in flight; onPageLoaded removes the last
                    // element when the reply arrives.
                    videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);
                    loadUrl( currentUrl);
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onFirstVisibleChanged(int visibleItems) {
                // The go-to-top button shows once the listener reports 3 or more and hides below
                // that.
                if (visibleItems>=3){
                    fabGoToTop.setVisibility(View.VISIBLE);
                }else {
                    fabGoToTop.setVisibility(View.GONE);

                }

            }
        });



        // Snaps row 0 to the top; the callback also hides the button while that scroll runs.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @SuppressLint("WrongConstant")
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
     * Fetches url and passes the reply body to onPageLoaded. Nothing is sent when the URL lacks a
     * "." (such as a bare "trending" when "vapi" is missing) or when no network is reported.
     */
    @SuppressLint("WrongConstant")
    public void loadUrl(String url) {

        // Favourites are re-read before every request so selected marks follow the latest saved
        // set; when nothing is stored the previous list is kept.
        final HomeContent storedContent = ContentStore.loadContent(getActivity(), "favriteArray");
        if (storedContent != null && storedContent.getVideos() != null) {
            favorites.clear();
            favorites.addAll(storedContent.getVideos());

        }

        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Restorent", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                    // The full-screen loader shows only for a first page; later pages use the
                    // placeholder row.
                    if (videos.size() == 0) {

                        loaderLayout.setVisibility(View.VISIBLE);
                    }
                    QuickApiClient.getInstance()
                            .get(url, (int requestId, Header[] headers, String body) ->
                                    onPageLoaded(requestId, headers, body));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the loading indicator first, then, for a non-empty body, stores the counters and
     * appends the parsed items. A JSONException stops parsing with no items added.
     */
    private void onPageLoaded(int requestId, Header[] headers, String body) {
        if (videos.size() == 0) {
            loaderLayout.setVisibility(View.GONE);
        } else {
            // With items present, the last element is taken to be the null placeholder from
            // loadNextPage.
            videos.remove(videos.size() - 1);
            adapter.notifyItemRemoved(videos.size());
        }
        try {
            NetworkHelper.getInstance().logDebug("Res ", body);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!body.equals("")) {
            try {
                JSONObject data = new JSONObject(body);
                // Counters arrive as strings and must parse as ints; each reply replaces the
                // previous values.
                currentPage = Integer.parseInt(data.getString("Current Page"));
                totalRecords = Integer.parseInt(data.getString("Total Records"));
                recordsPerPage = Integer.parseInt(data.getString("Records/page"));

                // Without a "Data" array only the counters change.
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


                        // Missing fields stay empty strings; "likes" is stored as the status and
                        // "views" as the view count.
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

                        // "cApi", when present, becomes the item's tag.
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
                    // An item is marked selected when its ID equals any favourite's ID; favourite
                    // IDs must be non-null because equals is called on them.
                    for (int i=0;i<trendingItem.size();i++){
                        for (int j=0;j<favorites.size();j++ ){
                            if (favorites.get(j).getId().equals(trendingItem.get(i).getId())){
                                trendingItem.get(i).setSelected(true);
                            }
                        }
                    }
                    // New items go after the existing ones, so pages accumulate until a sort
                    // change clears the list.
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
