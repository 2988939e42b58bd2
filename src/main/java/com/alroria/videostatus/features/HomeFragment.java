/*
 * Shows a paged list of videos from a JSON endpoint, with a spinner that picks one of three orders
 * and restarts the list from the first page. The endpoint is read from the "vapi" preference. Each
 * request goes through loadUrl, which reloads the stored favourites, and its reply comes back in
 * handleResponse, which parses it, flags favourites and appends the rows. The three paging
 * counters, the two URL fields and videoList are shared by the spinner, the scroll listener and
 * the response handler. A null entry at the end of videoList marks a page request in flight.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cz.msebera.android.httpclient.Header;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.alroria.videostatus.Activity.VideoStatusActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {



    private LinearLayoutManager layoutManager;
    private RelatedVideoAdapter2 videoAdapter;
    private ArrayList<VideoItem> videoList=new ArrayList<>();
    private ArrayList<VideoItem> favoriteList=new ArrayList<>();
    RelativeLayout loaderLayout;
    RelativeLayout mainLayout;
    LottieAnimationView fabGoToTop;
    private String apiUrl="";
    /**
     * Paging counters filled from each reply; while all are zero the scroll listener requests no
     * further page.
     */
    private int currentPage=0,totalRecords=0,recordsPerPage=0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private static final String[] SORT_OPTIONS = new String[] { "Random", "Newest First", "Oldest First"};
    private String baseUrl, currentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_popular,container,false);
        // The "vapi" value is the server prefix for both the list endpoint and the related-videos
        // path given to the adapter.
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        VideoStatusActivity.headerTitle.setText(R.string.home);

         loaderLayout=view.findViewById(R.id.rel_screen_loder);
         mainLayout=view.findViewById(R.id.fragment_popularmain);
        try{
            apiUrl=prefs.getString("vapi","")+"home";

        }catch (Exception e){
            e.printStackTrace();
        }
        // The stored spinner index restores the sort order the user last picked.
        int selectedSpinner =prefs.getInt("selectedspinnerhome", 0);
        RecyclerView recyclerView = view.findViewById(R.id.popular_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
        fabGoToTop =view.findViewById(R.id.fabGoToToppopular);
        // A one-element array holding the go-to-top button, reached from the scroll listener.
        final ImageView[] fabViews={fabGoToTop};
        fabViews[0].setVisibility(View.GONE);

        Spinner spin = view.findViewById(R.id.spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,SORT_OPTIONS);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(dataAdapter);
        // The spinner reports this selection once it is laid out, and that callback makes the
        // first request, so no load is started directly here.
        spin.setSelection(selectedSpinner);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch saves the choice, zeroes the counters, empties the list and loads
                // page one of its variant: apiUrl for random, apiUrl+"/new" or apiUrl+"/old".
                // baseUrl keeps the variant so later pages can add a page query to it.
                switch (i) {
                    case 0:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnerhome", 0);
                        prefsEditor.apply();
                        currentPage=0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl;
                        baseUrl = apiUrl;
                        loadUrl(currentUrl);
                        break;
                    case 1:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnerhome", 1);
                        prefsEditor.apply();
                        currentPage=0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl+"/new";
                        baseUrl = apiUrl+"/new";
                        loadUrl(currentUrl);
                        break;

                    case 2:
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("selectedspinnerhome", 2);
                        prefsEditor.apply();
                        currentPage=0;
                        recordsPerPage = 0;
                        totalRecords = 0;
                        videoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        currentUrl = apiUrl+"/old";
                        baseUrl = apiUrl+"/old";
                        loadUrl(currentUrl);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }});

        // The adapter shares videoList and favoriteList by reference, so changes made in
        // handleResponse show after a notify call.
        videoAdapter = new RelatedVideoAdapter2(getActivity(), videoList,favoriteList, mainLayout, prefs.getString("vapi","")+"related/");
        NativeAdAdapter.NativeAdAdapterBuilder builder = NativeAdAdapter.NativeAdAdapterBuilder.create(getString(R.string.fb_nativ),videoAdapter);
        NativeAdAdapter fbNativeAdAdapter = builder.build();
        recyclerView.setAdapter(fbNativeAdAdapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                // A further page exists while the records seen so far fall short of the total. For
                // example, with 45 records and 20 per page, page 2 gives 45 > 40 and page 3 is
                // requested, while page 3 gives 45 > 60 and paging stops.
                if(totalRecords > (recordsPerPage * currentPage))
                {
                    Log.e("loadmore", " " + currentPage + " " + totalRecords + " " + recordsPerPage);
                    currentUrl = baseUrl+"?currentpage="+(currentPage + 1);
                    // The null row is a placeholder for the pending page; handleResponse removes
                    // it as the last element when the reply arrives.
                    videoList.add(null);
                    videoAdapter.notifyItemInserted(videoList.size() - 1);
                    loadUrl(currentUrl);

                }

            }

            @Override
            @SuppressLint({"WrongConstant"})
            public void onFirstVisibleChanged(int visibleItem) {

                // The button appears once the first visible item index is 3 or more.
                if (visibleItem >= 3) {
                    fabGoToTop.setVisibility(View.VISIBLE);
                }
                else
                {
                    fabViews[0] = fabGoToTop;
                    fabViews[0].setVisibility(View.GONE);
                }
            }
        });

        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            
            @SuppressLint({"WrongConstant"})
            @Override
            protected int getVerticalSnapPreference() {
                // Asking for the snap preference hides the button as the scroll starts, and
                // SNAP_TO_START lines item 0 up with the top of the list.
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        fabGoToTop.setOnClickListener(v -> scrollToTop(smoothScroller, v));

        return view;
    }

    private void scrollToTop(RecyclerView.SmoothScroller smoothScroller, View v) {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @SuppressLint({"WrongConstant"})
    public void loadUrl(String url) {

        // Favourites are read from storage on every load, so the flags set in handleResponse
        // follow the latest stored set.
        HomeContent hc = ContentStore.loadContent(getActivity(), "favriteArray");

        if (hc != null) {
            if(hc.getVideos()!=null)
            {
                favoriteList.clear();
                favoriteList.addAll(hc.getVideos());
            }

        }
        // A URL without a dot is dropped. With an empty "vapi" preference, apiUrl is just "home",
        // so no request is made.
        if(!url.contains("."))
            return;
        try {
            NetworkHelper.getInstance().logDebug("Restorent", url);
        } catch (Throwable th) {
            th.printStackTrace();
        }


        try {
            if (!NetworkHelper.getInstance().isNetworkAvailable(getActivity()))
                return;
            // The full-screen loader is shown only for a first page; later pages show the null
            // placeholder row.
            if(videoList.size()==0){loaderLayout.setVisibility(View.VISIBLE);}

            QuickApiClient.getInstance().get(url, (status, headers, response) -> handleResponse( status,  headers,  response));

        } catch (Throwable ex) {

            ex.printStackTrace();
        }



    }


    /**
     * Runs with the reply for the last request, whether it succeeded or not.
     */
    private void handleResponse(int status, Header[] headers, String response)
    {


        // An empty list means this was a first-page load, so the loader is hidden. Otherwise the
        // last entry is the null placeholder added by loadNextPage.
        if(videoList.size()==0)
        {
            loaderLayout.setVisibility( View.GONE);
        }
        else
        {
            videoList.remove(videoList.size()-1);
            videoAdapter.notifyItemRemoved(videoList.size());
        }

        try {
            NetworkHelper.getInstance().logDebug("Res ", response);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (response.equals(""))
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The counters are stored before the check for "Data", so the paging state moves on
            // even when a reply holds no rows.
            currentPage = Integer.parseInt(jsonObject.getString("Current Page"));
            totalRecords = Integer.parseInt(jsonObject.getString("Total Records"));
            recordsPerPage = Integer.parseInt(jsonObject.getString("Records/page"));
            if(!jsonObject.has("Data"))
                return;
            JSONArray jsonArray = new JSONArray();
            if (jsonObject.has("Data"))
            {
                jsonArray = jsonObject.getJSONArray("Data");

            }
            ArrayList<VideoItem> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                VideoItem video = new VideoItem();
                JSONObject vObj = jsonArray.getJSONObject(i);
                // Missing keys leave the matching VideoItem field unset and do not fail the row.
                if (vObj.has("ID"))
                    video.setId(vObj.getString("ID"));
                if (vObj.has("Title"))
                    video.setTitle(vObj.getString("Title"));
                if (vObj.has("Category"))
                    video.setCategory(vObj.getString("Category"));
                if (vObj.has("views"))
                    video.setView(vObj.getString("views"));
                if (vObj.has("likes"))
                    video.setStatus(vObj.getString("likes"));
                if (vObj.has("cApi"))
                    video.setTag(vObj.getString("cApi"));
                list.add(video);
            }
            // mark the videos that are already among the favourites
            for (int i=0;i<list.size();i++)
            {
                // Each new row is checked against every favourite by ID, so the cost grows with
                // rows × favourites.
                for(int j=0;j<favoriteList.size();j++)
                {
                   if (favoriteList.get(j).getId().equals(list.get(i).getId()))
                       list.get(i).setSelected(true);
                }

            }

            videoList.addAll(list);

            videoAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onResume() {
        // Rebinds every row each time the fragment resumes.
        videoAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
