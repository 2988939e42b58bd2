/*
 * Shows a horizontal row of languages and a grid of categories, both fetched as JSON from paths
 * under a base URL kept in preferences under "vapi". Languages load straight from the server.
 * Categories first go through a refresh request whose count is compared with the list onResume
 * read from ContentStore. Equal counts show that stored list directly, while a different count or
 * an empty store triggers a second request that fills the grid and saves the result. Every request
 * goes through QuickApiClient and answers on a callback, and a failed request arrives as an empty
 * body, so nothing is parsed.
 */
package com.alroria.videostatus.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import cz.msebera.android.httpclient.Header;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.alroria.videostatus.R;
import com.alroria.videostatus.adapter.CategoryAdapter;
import com.alroria.videostatus.adapter.CategoryAdapter2;
import com.alroria.videostatus.model.Category;
import com.alroria.videostatus.model.Language;
import com.alroria.videostatus.network.NetworkHelper;
import com.alroria.videostatus.network.QuickApiClient;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * The categories of the last refresh response; each response replaces the previous ones.
     */
    private ArrayList<Category> fetchedCategories;

    /**
     * Refilled from ContentStore in each onResume(). It is not updated when a new list is saved.
     */
    private ArrayList<Category> cachedCategories;

    private GridView categoryGrid;
    private RecyclerView languageRecycler;
    private RelativeLayout languageLoader;
    private RelativeLayout categoryLoader;

    private CategoryAdapter categoryAdapter;
    private CategoryAdapter2 languageAdapter;

    /**
     * Backs the grid's adapter created in setupCategories; it is cleared there and filled by
     * onCategoriesLoaded, and its contents are what gets saved.
     */
    private ArrayList<Category> categories;
    /**
     * Passed to the language adapter in setupLanguages and filled by onLanguagesLoaded; nothing
     * stores it.
     */
    private ArrayList<Language> languages;

    /**
     * The preferences holding the "vapi" base that starts every request URL; set in onCreateView,
     * so the load methods need the view created first.
     */
    private SharedPreferences prefs;

    {
        // All lists exist from construction, so onResume and the callbacks can use them before any
        // data arrives.
        languages = new ArrayList<>();

        categories = new ArrayList<>();
        fetchedCategories = new ArrayList<>();
        cachedCategories = new ArrayList<>();
    }

    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        categoryGrid = rootView.findViewById(R.id.category_grid_view);
        languageRecycler = rootView.findViewById(R.id.lang_recycler_view);
        languageLoader = rootView.findViewById(R.id.rel_screen_loder);
        categoryLoader = rootView.findViewById(R.id.rel_screen_loder1);

        // Languages load on their own; the category grid gets its adapter only once the refresh
        // reply has been handled.
        setupLanguages();
        refreshCategories(prefs.getString("vapi", "") + "category/maincat");

        return rootView;
    }

    private void setupLanguages() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        languageRecycler.setLayoutManager(layoutManager);

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(languageRecycler);
        OverScrollDecoratorHelper.setUpOverScroll(languageRecycler, 1);

        languageAdapter = new CategoryAdapter2(getActivity(), languages);
        languageRecycler.setAdapter(languageAdapter);
        // Emptying the list first makes loadLanguages show the loader and onLanguagesLoaded hide
        // it instead of dropping an entry.
        languages.clear();
        loadLanguages(prefs.getString("vapi", "") + "category/subcat");
        languageAdapter.notifyDataSetChanged();

    }

    private void setupCategories() {

        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        categoryGrid.setAdapter(categoryAdapter);
        // Cleared before the request so loadCategories shows the loader and onCategoriesLoaded
        // appends to an empty list rather than dropping its last entry.
        categories.clear();
        loadCategories(prefs.getString("vapi", "") + "category/maincat");
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requests the category list and hands the reply to onCategoriesLoaded, which appends it to
     * categories and may save it; only setupCategories calls this.
     */
    @SuppressLint("WrongConstant")
    public void loadCategories(String url) {

        // A URL without a dot is ignored: no log, no loader, no toast and no request.
        if (url.contains(".")) {
            // NetworkHelper.getInstance declares Throwable, so each use sits in its own try block
            // and a failed log does not stop the request.
            try {
                NetworkHelper.getInstance().logDebug("Category", url);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                // When offline, isNetworkAvailable shows a toast and no request is sent, so the
                // loader is never shown.
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {

                    if (categories.size() == 0)
                        categoryLoader.setVisibility(View.VISIBLE);

                    // The reply, or an empty body on failure, arrives later through the callback.
                    QuickApiClient.getInstance().get(url, (statusCode, headers, response) -> onCategoriesLoaded(statusCode, headers, response));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Turns a reply into Category objects appended to categories. With an empty list the loader is
     * hidden; with entries already present the last one is removed first.
     */
    private void onCategoriesLoaded(int statusCode, Header[] headers, String response) {
        if (categories.size() == 0)
            categoryLoader.setVisibility(View.GONE);
        else
            categories.remove(categories.size() - 1);

        // An empty body means the request failed or returned nothing; the step above still runs
        // but nothing is added or saved.
        if (!response.equals("")) {
            try {
                // Text that is not a JSON object, or a "Data" entry that is not an array, throws
                // JSONException, which is caught below and leaves the list as it stands.
                JSONObject objJson = new JSONObject(response);
                if (objJson.has("Data")) {
                    JSONArray videoList = new JSONArray();
                    if (objJson.has("Data")) {
                        videoList = objJson.getJSONArray("Data");
                    }

                    ArrayList<Category> tempList = new ArrayList<>();

                    // Each missing key leaves that Category field at its empty-string default
                    // instead of failing the item.
                    for (int i = 0; i < videoList.length(); i++) {
                        Category model = new Category();
                        JSONObject vl = videoList.getJSONObject(i);
                        if (vl.has("cID")) {
                            model.setId(vl.getString("cID"));
                        }
                        if (vl.has("cName")) {
                            model.setName(vl.getString("cName"));
                        }
                        if (vl.has("cImage")) {
                            model.setImage(vl.getString("cImage"));
                        }
                        if (vl.has("cApi")) {
                            model.setApi(vl.getString("cApi"));
                        }
                        tempList.add(model);
                    }
                    categories.addAll(tempList);
                    categoryAdapter.notifyDataSetChanged();

                    // Store the list again only when its size differs from the cached one
                    if (categories.size() > cachedCategories.size() || categories.size() < cachedCategories.size()) {

                        // Saves the whole list under "CategoryArray" for onResume to read back.
                        // For example, 12 stored and 13 received saves the 13; 12 and 12 saves
                        // nothing, and cachedCategories stays at 12 until the next resume.
                        HomeContent content = new HomeContent();
                        content.setCategories(categories);

                        ContentStore.saveContent(content, getActivity(), "CategoryArray");

                        Log.e("gsCategffl>", "" + cachedCategories.size());
                        Log.e("gsCategories>", "" + categories.size());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the same category URL as loadCategories but shows no loader; the reply only decides
     * whether the stored list or a fresh load fills the grid.
     */
    @SuppressLint("WrongConstant")
    public void refreshCategories(String url) {

        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Category", url);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {

                    QuickApiClient.getInstance().get(url, (statusCode, headers, response) -> onRefreshedCategoriesLoaded(statusCode, headers, response));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Parses the reply into fetchedCategories only to count it; the grid is then filled either
     * from cachedCategories or through setupCategories, which requests the same URL a second time.
     */
    private void onRefreshedCategoriesLoaded(int statusCode, Header[] headers, String response) {

        // On an empty body nothing changes, so the grid keeps whatever adapter it had, if any.
        if (!response.equals("")) {
            try {
                JSONObject objJson = new JSONObject(response);
                if (objJson.has("Data")) {
                    JSONArray videoList = new JSONArray();
                    if (objJson.has("Data")) {
                        videoList = objJson.getJSONArray("Data");
                    }

                    ArrayList<Category> tempList = new ArrayList<>();

                    for (int i = 0; i < videoList.length(); i++) {
                        Category model = new Category();
                        JSONObject vl = videoList.getJSONObject(i);
                        if (vl.has("cID")) {
                            model.setId(vl.getString("cID"));
                        }
                        if (vl.has("cName")) {
                            model.setName(vl.getString("cName"));
                        }
                        if (vl.has("cImage")) {
                            model.setImage(vl.getString("cImage"));
                        }
                        if (vl.has("cApi")) {
                            model.setApi(vl.getString("cApi"));
                        }
                        tempList.add(model);
                    }
                    // Only this response counts in the comparison below.
                    fetchedCategories.clear();
                    fetchedCategories.addAll(tempList);

                    // Show the cached list when the server returns the same number of categories,
                    // otherwise reload the grid from the server
                    if (cachedCategories.size() != 0) {


                        // For example, cache 12 and fetched 12 shows the cache. Cache 12 and
                        // fetched 13 reloads from the server.
                        if (fetchedCategories.size() > cachedCategories.size() || fetchedCategories.size() < cachedCategories.size()) {
                            Log.e("addednewdata", "" + cachedCategories.size());
                            // The server count changed, so categories is cleared and reloaded, and
                            // onCategoriesLoaded saves the new list if its count differs from the
                            // stored one.
                            setupCategories();
                        } else {
                            Log.e("gsCategfflinenonull", "" + cachedCategories.size());


                            // Equal counts: a new adapter is given cachedCategories, no second
                            // request is made, and categories is left as it was.
                            categoryAdapter = new CategoryAdapter(getActivity(), cachedCategories);
                            categoryGrid.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e("gsCategfflinenull", "" + cachedCategories.size());

                        Log.e("gsCategories", "" + categories.size());

                        // Nothing is stored yet, so the grid loads from the server;
                        // onCategoriesLoaded then saves any non-empty result, since its count
                        // differs from zero.
                        setupCategories();
                    }

                    Log.e("gsCategoriesnew", " " + fetchedCategories.size());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same checks as loadCategories, for the language row, with the reply going to
     * onLanguagesLoaded and nothing cached.
     */
    @SuppressLint("WrongConstant")
    public void loadLanguages(String url) {

        if (url.contains(".")) {
            try {
                NetworkHelper.getInstance().logDebug("Language", url);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {

                    if (languages.size() == 0)
                        languageLoader.setVisibility(View.VISIBLE);

                    QuickApiClient.getInstance().get(url, (statusCode, headers, response) -> onLanguagesLoaded(statusCode, headers, response));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Builds Language objects from the reply and appends them to languages, hiding the loader or
     * removing the last entry first, as onCategoriesLoaded does.
     */
    private void onLanguagesLoaded(int statusCode, Header[] headers, String response) {
        if (languages.size() == 0)
            languageLoader.setVisibility(View.GONE);
        else
            languages.remove(languages.size() - 1);

        if (!response.equals("")) {
            try {
                JSONObject objJson = new JSONObject(response);
                if (objJson.has("Data")) {
                    JSONArray videoList = new JSONArray();
                    if (objJson.has("Data")) {
                        videoList = objJson.getJSONArray("Data");
                    }

                    ArrayList<Language> tempList = new ArrayList<>();

                    for (int i = 0; i < videoList.length(); i++) {
                        Language model = new Language();
                        JSONObject vl = videoList.getJSONObject(i);
                        // Only cID, cName and cApi are read; a cImage key, if present, is ignored
                        // for languages.
                        if (vl.has("cID")) {
                            model.setId(vl.getString("cID"));
                        }
                        if (vl.has("cName")) {
                            model.setName(vl.getString("cName"));
                        }
                        if (vl.has("cApi")) {
                            model.setApi(vl.getString("cApi"));
                        }
                        tempList.add(model);
                    }
                    languages.addAll(tempList);
                    languageAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after onCreateView, so languageAdapter is already set, and a refresh reply arriving
     * later compares against the list read here.
     */
    @Override
    public void onResume() {
        languageAdapter.notifyDataSetChanged();


        // loadContent returns null when nothing has been stored under the key; the checks then
        // leave the previous cache in place.
        HomeContent content = ContentStore.loadContent(getActivity(), "CategoryArray");
        if (content != null && content.getCategories() != null) {
            // Replaces what an earlier resume read, so the cache holds the stored list once.
            cachedCategories.clear();
            cachedCategories.addAll(content.getCategories());
        }

        super.onResume();
    }
}
