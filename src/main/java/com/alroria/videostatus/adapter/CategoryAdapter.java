/*
 * Fills a list or grid of category cards and opens a category screen when one is tapped, sometimes
 * after an interstitial ad. getView builds each card, loads its image and re-reads the ad interval
 * from shared preferences. onCategoryClick later compares that interval with the app-wide
 * ClickCounter. On every adInterval-th click a loading dialog is shown; two seconds later the
 * screen is started and an ad network is tried. The ADS setting picks the network, and the show
 * methods flip it, so Facebook and AdMob turns alternate.
 */
package com.alroria.videostatus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.videostatus.Activity.CategoryViewActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.ClickCounter;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.model.Category;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.UnityAds;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Category> categories;

    /**
     * Read from the "main_list" preference on each getView. It stays 0 until a number parses, and
     * a value of 0 or less turns the ad path off.
     */
    private int adInterval;
    /**
     * Created fresh for each ad click and dismissed by the delayed start methods, so only the
     * latest dialog is tracked.
     */
    private AdLoadingDialog adDialog;

    public CategoryAdapter(Activity activity, ArrayList<Category> categories) {
        this.categories = categories;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the convertView is ignored, as the ViewHolder
        // lint suppression above allows.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_category, viewGroup, false);
        LinearLayout linearLayout = v.findViewById(R.id.LLcatclick);
        CardView cardView = v.findViewById(R.id.maincard);
        CircleImageView circleImageView = v.findViewById(R.id.imgcategory);

        Category category = categories.get(i);
        TextView textView = v.findViewById(R.id.textCategoryName);
        textView.setText(category.getName());

        int screenWidth = getScreenWidth(activity);
        // Card height is half the screen width in pixels, e.g. 540 px on a 1080 px wide display.
        cardView.getLayoutParams().height = (int) (screenWidth / 2);

        SharedPreferences prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String vCat = prefs.getString("v_catpre", "");

        String adIntervalText = prefs.getString("main_list", "");
        try {
            // On a parse failure the previous adInterval is kept, e.g. after "4" and then "abc"
            // the interval stays 4.
            adInterval = Integer.parseInt(adIntervalText);

        } catch (NumberFormatException e)
        {
            System.out.println("Could not parse " + e);
        }

        // The image URL is the "v_catpre" preference prefix plus the category's image value; the
        // placeholder shows while loading and when loading fails.
        Picasso.get()
                .load(vCat + category.getImage())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(circleImageView);

        // The row index is captured here, so the handler reads the category at that index when the
        // row is tapped.
        linearLayout.setOnClickListener(category_click -> onCategoryClick(i, category_click));
        return v;
    }

    private void onCategoryClick(int i, View category_click) {
        Category model = categories.get(i);
        // every adInterval-th click across the app shows an interstitial first
        ClickCounter.count++;
        try {
            // Example: with adInterval 3, counter values 3, 6 and 9 take the ad path, and all
            // other clicks open the screen at once.
            if (adInterval > 0 && ClickCounter.count % adInterval == 0) {
                Intent intent = new Intent(activity, CategoryViewActivity.class);
                intent.putExtra("catid", model.getId());
                intent.putExtra("catapi", model.getApi());
                intent.putExtra("catname", model.getName());

                adDialog = new AdLoadingDialog(activity, "Showing Ad...");
                // ADS equal to 1 takes the Facebook path; any other value takes the AdMob path.
                if (SettingsStore.getInt(ConfigKey.ADS) == 1) {

                    Log.e("FBLoaded", " FB Loaded");
                    adDialog.show();
                    // The activity is started only after this two-second delay, and the dialog
                    // stays up until then.
                    new Handler().postDelayed(() -> startAfterFbAd(intent), 2000);

                    // This check runs right away, while the delayed start is still pending.
                    if (!MainApp.interstitialAd.isAdLoaded()) {
                        Log.e("failfb", " FB Load Fail");
                        MainApp.initFacebookAds(activity);
                        MainApp.showFacebookAd();
                    }
                } else {
                    Log.e("ADMLoaded", " Ad Mob Loaded");
                    adDialog.show();
                    new Handler().postDelayed(() -> startAfterAdmobAd(intent), 2000);

                    if (!MainApp.adMobInterstitial.isLoaded()) {
                        Log.e("failadmob", " Admob Load Fail");
                        MainApp.initAdMobAds(activity);
                        MainApp.showAdMobAd();
                    }
                }
            } else {
                Intent i1 = new Intent(activity, CategoryViewActivity.class);
                i1.putExtra("catid", model.getId());
                i1.putExtra("catapi", model.getApi());
                i1.putExtra("catname", model.getName());
                activity.startActivity(i1);
            }
        } catch (Exception e) {
            // Any exception from building the intent or from the ad calls ends up here, and the
            // click then has no further effect.
            Log.e("exception", "", e);
        }
    }

    private void startAfterFbAd(Intent intent) {
        // If the activity was destroyed during the delay, nothing is launched and the dialog is
        // not dismissed here.
        if (activity.isDestroyed()) return;
        adDialog.dismiss();
        activity.startActivity(intent);
        // The ad is tried only after the category screen has been started.
        showFbAd();
    }

    private void startAfterAdmobAd(Intent intent) {
        if (activity.isDestroyed()) return;
        adDialog.dismiss();
        activity.startActivity(intent);
        showAdmobAd();
    }

    private void showFbAd() {
        // A missing "fb_status" or "unity_status" value counts as "true". Unity's "video"
        // placement is used when the Facebook interstitial is null, not loaded or switched off.
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        // Set to 2 whether or not any ad was shown, so the next ad click takes the AdMob path;
        // showAdmobAd sets it back to 1.
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    private void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    /**
     * Reads the default display's width in pixels through the WindowManager.
     */
    private static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }
}
