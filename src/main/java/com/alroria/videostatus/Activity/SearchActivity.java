/*
 * Shows video search results in a paged list. On start it picks a random seed word, saves it in
 * preferences under "a" and fetches the first page from the "vapi" preference plus "search/". Each
 * text change restarts a timer; once the typing stops, the query is saved under "a", the list is
 * cleared and a new fetch is made. Scrolling asks for the next page while the last response's
 * totals show more records, and adds a null row that the response handler drops before it appends
 * the parsed items. Network presence is checked on create and on every resume.
 */
package com.alroria.videostatus.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.alroria.videostatus.R;
import com.alroria.videostatus.adapter.VideoAdapter;
import com.alroria.videostatus.listener.EndlessRecyclerOnScrollListener;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.network.QuickApiClient;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    /**
     * The last URL handed to fetchResults from paging or from a typed search.
     */
    private String currentUrl = "";
    private SharedPreferences prefs;
    /**
     * Set equal to baseUrl; next-page URLs are built from it plus the saved query.
     */
    private String pageUrl;
    /**
     * The "vapi" preference plus "search/"; if that preference is unset the URLs contain no dot,
     * so fetchResults sends nothing.
     */
    private String baseUrl;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private VideoAdapter adapter;
    /**
     * Backing list shared with the adapter; while a next page loads, its last entry is a null
     * placeholder.
     */
    private final ArrayList<VideoItem> results = new ArrayList<>();
    /**
     * Paging state copied from the last parsed response and read by the scroll listener.
     */
    private int currentPage = 0;
    private int recordsPerPage = 0;
    private int totalRecords = 0;
    /**
     * Text of the most recent query that was actually searched.
     */
    private String lastQuery;
    /**
     * The timer started by the latest text change; a pending task searches only while it is still
     * this one.
     */
    private Timer searchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        showNetworkAlert();
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The query is appended straight after "search/", e.g. "search/love".
        baseUrl = prefs.getString("vapi", "") + "search/";
        recyclerView = findViewById(R.id.search_recycler_view);
        progressBar = findViewById(R.id.progressBar);
        results.clear();
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        currentUrl = baseUrl;

        pageUrl = baseUrl;

        EditText editText = findViewById(R.id.edittext);
        findViewById(R.id.back).setOnClickListener(v -> { onBackClicked(v); });
        // Requests the next page when the scroll listener decides the end of the list is near.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                if (isNetworkAvailable()) {

                    // The page URL uses the query saved under "a" by onCreate or searchQuery.
                    String savedQuery = prefs.getString("a", "");
                    // More pages exist while the total exceeds pages already loaded times page
                    // size: 45 records, 20 per page, page 2 gives 45 > 40, so page 3 is asked for;
                    // after page 3, 45 > 60 fails and paging stops.
                    if (totalRecords > recordsPerPage * currentPage) {
                        currentUrl = pageUrl + savedQuery + "?currentpage=" + (currentPage + 1);
                        // A null row acts as the loading placeholder until onResultsLoaded removes
                        // it.
                        results.add(null);
                        adapter.notifyItemInserted(results.size() - 1);
                        fetchResults(currentUrl);
                    }
                } else {
                    Toast.makeText(SearchActivity.this, "No Network Present!!", Toast.LENGTH_SHORT).show();
                }


            }
        });

        editText.addTextChangedListener(textWatcher);
        // Seed words give the screen content before the user types anything.
        String[] seedWords = {"love", "tum", "attitude", "happy", "dil", "tere", "pyar", "na"};
        Random generator = new Random();

        int seedIndex = generator.nextInt(seedWords.length);
        System.out.println(seedWords[seedIndex]);
        // Saved so that paging for the seeded list uses the same word.
        prefs.edit().putString("a", seedWords[seedIndex]).apply();
        fetchResults(baseUrl + seedWords[seedIndex]);


    }


    /**
     * Calls the superclass directly, so any override of onBackPressed is bypassed.
     */
    private void onBackClicked(View v) {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("WrongConstant")

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * INVISIBLE keeps the bar's layout space, so hiding it does not shift the list.
     */
    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @SuppressLint("WrongConstant")

    private void fetchResults(String url) {
        // Only URLs containing a dot are requested, and only when NetworkHelper reports a network;
        // the response goes to onResultsLoaded, and any Throwable is printed and swallowed.
        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Search", url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(this)) {
                    QuickApiClient.getInstance().get(url        , this::onResultsLoaded);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the last row first, which while paging is the null placeholder; the list is empty
     * right after a new search, so nothing is removed then.
     */
    private void onResultsLoaded(int httpResponseCode, Header[] headers, String response) {
        if((this.results.size())!=0){
            this.results.remove(this.results.size() - 1);
            // After removal the size equals the index the row had, so this notifies the right
            // position.
            adapter.notifyItemRemoved(results.size());
        }
        try {
            NetworkHelper.getInstance().logDebug("Res ", response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty response leaves the list and the paging counters unchanged.
        if (!response.equals("")) {
            progressBar.setVisibility(View.INVISIBLE);

            try {
                JSONObject jObjectData = new JSONObject(response);
                // The counts arrive as strings and are parsed into the paging fields that the
                // scroll listener compares.
                currentPage = Integer.parseInt(jObjectData.getString("Current Page"));


                totalRecords = Integer.parseInt(jObjectData.getString("Total Records"));

                recordsPerPage = Integer.parseInt(jObjectData.getString("Records/page"));


                if (jObjectData.has("Data")) {
                    JSONArray dataArray = new JSONArray();
                    if (jObjectData.has("Data"))
                        dataArray = jObjectData.getJSONArray("Data");
                    ArrayList<VideoItem> items = new ArrayList<>();

                    // Missing keys leave the field as an empty string rather than skipping the
                    // item.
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
                        // The "likes" value is stored as the item's status.
                        if (obj.has("likes"))
                            status = obj.getString("likes");

                        item.setId(id);
                        item.setTitle(title);
                        item.setCategory(category);
                        item.setView(views);
                        item.setStatus(status);
                        items.add(item);
                    }
                    // Append this page to results.
                    results.addAll(items);
                    // Later pages go to the adapter already shown, so the list keeps its place.
                    if (adapter == null) {
                        adapter = new VideoAdapter(SearchActivity.this, results);
                        recyclerView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();

                    // Checked after appending, so the empty message only shows when no page has
                    // added any item.
                    if (results.isEmpty()) {
                        findViewById(R.id.noresult).setVisibility(View.VISIBLE);
                        Snackbar.make(findViewById(R.id.relativeLayout), "No Record found Modified your Search Criteria", Snackbar.LENGTH_LONG).show();
                    } else {
                        findViewById(R.id.noresult).setVisibility(View.GONE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Restarts a delayed search on each edit, so a query runs only after typing pauses.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Timer.cancel does not stop a task that is already running; a task whose 1.5 s
            // delay has passed sees that its timer was replaced and does not search.
            if (searchTimer != null)
                searchTimer.cancel();
        }

        @Override
        public void afterTextChanged(final Editable text) {

            // A fresh timer per edit; the previous one was cancelled in onTextChanged.
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                // The timer that this task was scheduled on; a later keystroke replaces it.
                private final Timer timer = searchTimer;

                @Override
                public void run() {
                    // Timer tasks run on a background thread, so view changes are posted to the UI
                    // thread.
                    runOnUiThread(() -> {
                        // Show loading progress
                        showLoading();
                    });

                    try {
                        // Added to the 1.5 s delay, a search starts about 3.5 s after the last
                        // edit.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> {
                        // Compared on the UI thread so that only the task from the latest edit
                        // searches.
                        if (timer == searchTimer) {
                            searchQuery(text);
                        }
                    });
                }

                // Clears the shared list, saves the query under "a" for paging, requests page one
                // and attaches a new adapter over that same list, so the old rows disappear at
                // once and the response fills the list in place.
                private void searchQuery(Editable text) {
                    setProgressVisible(false);
                    results.clear();
                    lastQuery = text.toString();
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("a", lastQuery);
                    prefsEditor.apply();
                    currentUrl = baseUrl + text.toString();
                    fetchResults(currentUrl);
                    adapter = new VideoAdapter(SearchActivity.this, results);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                private void showLoading() {
                    setProgressVisible(true);
                }
            }, 1500);
        }
    };


    /**
     * A function for handling and showing network unavailability alert
     */
    private void showNetworkAlert() {
        try {
            boolean isNetworkAvailable = NetworkHelper.getInstance().isNetworkAvailable(SearchActivity.this);
            if (isNetworkAvailable == false) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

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
        SearchActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    public void onResume() {
        // Runs on each resume, so coming back from the settings screen checks the network again.
        showNetworkAlert();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the last timer's thread with the screen.
        if (searchTimer != null)
            searchTimer.cancel();
        // Cancelling in onTextChanged leaves the last timer running, so it is stopped here with
        // the screen.
        super.onDestroy();
    }
}
