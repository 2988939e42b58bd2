/*
 * Binds a list of category names to rows and, when a row is tapped, opens CategoryViewActivity for
 * that category, sometimes behind an interstitial ad. Each bind rereads the "main_list" preference
 * into adInterval. Each tap advances the static LikeManager.tapCount, and when the count is a
 * multiple of adInterval the tap shows a loading dialog, waits two seconds, starts the activity
 * and then requests an ad. SettingsStore's ADS value picks the network: 1 takes the Facebook path
 * and anything else takes the AdMob path, and each path writes the other value back, so the two
 * alternate.
 */
package com.alroria.videostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alroria.videostatus.Activity.CategoryViewActivity;
import com.alroria.videostatus.AdLoadingDialog;
import com.alroria.videostatus.LikeManager;
import com.alroria.videostatus.MainApp;
import com.alroria.videostatus.R;
import com.alroria.videostatus.model.Language;
import com.alroria.videostatus.ads.ConfigKey;
import com.alroria.videostatus.ads.SettingsStore;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<Language> categories;
    private AdLoadingDialog progressDialog;
    /**
     * Number of taps between ads, parsed from "main_list" on every bind and shared by all rows. It
     * keeps its last value (0 at first) when the text does not parse, and a value of 0 or below
     * turns ads off.
     */
    private int adInterval;

    public CategoryAdapter2(Activity activity, ArrayList<Language> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * Facebook interstitial if it exists, passes isAdLoaded() and "fb_status" is "true" (unset
     * counts as "true"); otherwise Unity under "unity_status". ADS is always set to 2 afterwards.
     */
    private void showFbAd() {
        if (MainApp.interstitialAd != null && MainApp.interstitialAd.isAdLoaded() && MainApp.prefs.getString("fb_status", "true").equals("true")) {
            MainApp.interstitialAd.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 2);
    }

    /**
     * Counterpart of showFbAd for AdMob. It shows the AdMob interstitial if it exists, is loaded
     * and "admob_status" is "true" (unset counts as "true"), and otherwise falls back to Unity. It
     * then sets ADS to 1, so the next ad tap takes the Facebook path.
     */
    public void showAdmobAd() {
        if (MainApp.adMobInterstitial != null && MainApp.adMobInterstitial.isLoaded() && MainApp.prefs.getString("admob_status", "true").equals("true")) {
            MainApp.adMobInterstitial.show();
        } else if (UnityAds.isReady() && MainApp.prefs.getString("unity_status", "true").equals("true")) {
            UnityAds.show(activity, "video");
        }
        SettingsStore.putInt(ConfigKey.ADS, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_lang, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.tagView.setText(categories.get(position).getName());
            // The interval is reread on every bind, so a changed preference takes effect as soon
            // as any row is rebound. A missing or non-numeric value leaves the previous adInterval
            // in place.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String adIntervalText = sharedPreferences.getString("main_list", "");
            try {
                adInterval = Integer.parseInt(adIntervalText);
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView tagView;
        FrameLayout frame;

        CategoryViewHolder(View view) {
            super(view);
            tagView = view.findViewById(R.id.txtTag);
            frame = view.findViewById(R.id.frame_main);
            // The whole row frame takes the click, not just the text.
            frame.setOnClickListener(v -> onCategoryClick(v));
        }

        private void onCategoryClick(View v) {
            // The counter is incremented before the test. With adInterval 3, the taps that bring
            // the count to 3, 6 and 9 take the ad path. It is static and is never reset here.
            LikeManager.tapCount++;
            try {
                // The adInterval > 0 check also keeps the modulo from dividing by zero.
                if (adInterval > 0 && LikeManager.tapCount % adInterval == 0) {
                    final Intent intent = new Intent(activity, CategoryViewActivity.class);
                    // getAdapterPosition() returns -1 for a row that is being removed.
                    // categories.get then throws, the catch below logs it, and nothing opens.
                    intent.putExtra("catid", categories.get(getAdapterPosition()).getId());
                    intent.putExtra("catapi", categories.get(getAdapterPosition()).getApi());
                    intent.putExtra("catname", categories.get(getAdapterPosition()).getName());
                    progressDialog = new AdLoadingDialog(activity, "Showing Ad...");
                    // ADS equal to 1 takes the Facebook path; any other value takes AdMob.
                    if (SettingsStore.getInt(ConfigKey.ADS) == 1) {
                        Log.e("FBLoaded", " FB Loaded");
                        progressDialog.show();
                        // The Handler is created on the UI thread during the click, so the launch
                        // runs there 2000 ms later while the dialog stays up.
                        new Handler().postDelayed(() -> {
                            launchAfterFbAd(intent);
                        }, 2000);
                        // This check runs right after posting, so the init and show calls happen
                        // during the wait and the pending launch still runs.
                        if (!MainApp.interstitialAd.isAdLoaded()) {
                            Log.e("failfb", " FB Load Fail");
                            MainApp.initFacebookAds(activity);
                            MainApp.showFacebookAd();
                        }
                    } else {
                        Log.e("ADMLoaded", " Ad Mob Loaded");
                        progressDialog.show();
                        new Handler().postDelayed(() -> {
                            launchAfterAdmobAd(intent);
                        }, 2000);
                        if (!MainApp.adMobInterstitial.isLoaded()) {
                            Log.e("failadmob", " Admob Load Fail");
                            MainApp.initAdMobAds(activity);
                            MainApp.showAdMobAd();
                        }
                    }
                } else {
                    final Intent intent = new Intent(activity, CategoryViewActivity.class);
                    intent.putExtra("catid", categories.get(getAdapterPosition()).getId());
                    intent.putExtra("catapi", categories.get(getAdapterPosition()).getApi());
                    intent.putExtra("catname", categories.get(getAdapterPosition()).getName());
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("exception", "", e);
            }
        }

        /**
         * If the activity was destroyed during the two-second wait, this skips everything,
         * including the ADS switch. Otherwise it dismisses the dialog before the new screen starts
         * and requests the ad after it.
         */
        private void launchAfterFbAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            activity.startActivity(intent);
            showFbAd();
        }

        private void launchAfterAdmobAd(Intent intent) {
            if (activity.isDestroyed()) return;
            progressDialog.dismiss();
            activity.startActivity(intent);
            showAdmobAd();
        }
    }
}
