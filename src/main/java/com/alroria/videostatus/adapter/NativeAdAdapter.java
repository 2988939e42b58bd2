/*
 * Wraps another RecyclerView adapter and inserts a Facebook native ad row after every
 * adItemInterval content rows. isAdPosition splits the positions the RecyclerView sees into ad
 * rows and content rows. toAdjustedPosition maps content rows back to the wrapped adapter's
 * indexes for view types and binding. Each ad holder starts loading its own NativeAd when it is
 * created, and bindNativeAd attaches the listener that swaps the placeholder note for the filled
 * ad layout. Settings come from a NativeAdConfig that NativeAdAdapterBuilder creates with fixed
 * defaults.
 */
package com.alroria.videostatus.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.alroria.videostatus.R;
import com.wrapper.adapter.AdapterWrapper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdAdapter extends AdapterWrapper {

    /**
     * The same object the builder filled, shared with it rather than copied.
     */
    private final NativeAdConfig config;

    private NativeAdAdapter(NativeAdConfig config) {
        super(config.adapter);
        this.config = config;
        // Both grid steps do their work only when a GridLayoutManager is configured and return
        // early otherwise.
        verifyGridSpan();
        setupSpanLookup();
    }


    private void verifyGridSpan() {
        if (config.layoutManager == null) {
            return;
        }

        int spanCount = config.layoutManager.getSpanCount();

        // Example: an interval of 8 passes with 2 or 4 columns but throws with 3 columns, since 8
        // % 3 is 2.
        if (config.adItemInterval % spanCount != 0) {
            throw new IllegalArgumentException(String.format("The adItemInterval (%d) is not divisible " + "by number of columns in GridLayoutManager (%d)", config.adItemInterval, spanCount));
        }
    }

    /**
     * Subtracts the ad rows that come before this position. With interval 8, position 9 gives 9 -
     * 10/9 = 8, and position 7 gives 7 - 8/9 = 7.
     */
    private int toAdjustedPosition(int position) {
        return (position - (position + 1) / (config.adItemInterval + 1));
    }

    @Override
    public int getItemCount() {
        int adapterCount = super.getItemCount();
        // Adds one row per full interval: 20 items with interval 8 give 20 + 2 = 22 rows, with ads
        // at positions 8 and 17.
        return adapterCount + adapterCount / config.adItemInterval;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return NATIVE_AD_VIEW_TYPE;
        }
        // Content rows report the wrapped adapter's view type for their own index.
        return super.getItemViewType(toAdjustedPosition(position));
    }

    private boolean isAdPosition(int position) {
        // With interval 8 every ninth position is an ad: 8, 17, 26 and so on.
        return ((position + 1) % (config.adItemInterval + 1) == 0);
    }

    private class NativeAdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout noteLayout, adLayout;
        LinearLayout adContainer;
        TextView adTitle;
        MediaView adMedia;
        TextView adBody;

        Button callToAction;
        LinearLayout adChoicesContainer;

        /**
         * Set by onAdLoaded. When repeatAds is false, it stops later binds from replacing the
         * listener.
         */
        boolean adLoaded;
        NativeAd nativeAd;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            noteLayout = itemView.findViewById(R.id.ll_ADNOTE);
            adLayout = itemView.findViewById(R.id.ll_AD);

            adContainer = itemView.findViewById(R.id.fb_native_ad_container);
            adTitle = itemView.findViewById(R.id.native_ad_title);
            adMedia = itemView.findViewById(R.id.native_ad_media);
            adBody = itemView.findViewById(R.id.native_ad_body);
            callToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            adLoaded = false;
            // Each ad holder loads and shows its own ad.
            nativeAd = new NativeAd(getContext(), config.placementId);
            // Loading starts when the holder is created, before bindNativeAd attaches a listener.
            nativeAd.loadAd();
        }

        /**
         * Uses the ad container's context, which comes from the inflater built on the parent's
         * context.
         */
        public Context getContext() {
            return adContainer.getContext();
        }
    }

    private void bindNativeAd(final RecyclerView.ViewHolder holder) {
        final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        final NativeAd nativeAd = adHolder.nativeAd;
        // When repeatAds is false, a holder that already shows an ad is left as it is; otherwise
        // the listener is set again on every bind.
        if (!config.repeatAds && adHolder.adLoaded) return;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks from another ad than the holder's own stop here, before the layout
                // switch below.
                if(ad != nativeAd){
                    return;
                }
                // The placeholder note is hidden only once this holder's own ad has loaded.
                adHolder.noteLayout.setVisibility(View.GONE);
                adHolder.adLayout.setVisibility(View.VISIBLE);

                adHolder.adContainer.setVisibility(View.VISIBLE);
                adHolder.adTitle.setText(nativeAd.getAdvertiserName());
                adHolder.adBody.setText(nativeAd.getAdBodyText());
                adHolder.callToAction.setText(nativeAd.getAdCallToAction());
                AdChoicesView adChoicesView = new AdChoicesView(adHolder.getContext(), nativeAd, true);
                // Clearing first stops repeated loads from stacking AdChoices views.
                adHolder.adChoicesContainer.removeAllViews();
                adHolder.adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.adMedia);
                clickableViews.add(adHolder.callToAction);
                // Only the media view and the call-to-action button are registered as clickable;
                // the title and body are not.
                nativeAd.registerViewForInteraction(adHolder.adContainer, adHolder.adMedia, clickableViews);
                adHolder.adLoaded = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a failed load the note layout is shown in place of the ad.
                adHolder.adLayout.setVisibility(View.GONE);
                adHolder.noteLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == NATIVE_AD_VIEW_TYPE) {
            bindNativeAd(holder);
        } else {
            // Content rows are passed on with the adjusted index, so the wrapped adapter never
            // sees the ad slots.
            super.onBindViewHolder(holder, toAdjustedPosition(position));
        }
    }

    private RecyclerView.ViewHolder createNativeAdHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The outer layout comes from config.adLayoutRes, and the Facebook ad layout is added
        // inside its adContainerId view; the holder looks up its views across both layouts.
        View view = layoutInflater.inflate(config.adLayoutRes, parent, false);
        ViewGroup adContainer = view.findViewById(config.adContainerId);
        adContainer.addView(layoutInflater.inflate(R.layout.item_facebook_native_ad, parent, false));
        return new NativeAdViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE_AD_VIEW_TYPE) {
            return createNativeAdHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    private void setupSpanLookup() {
        if (config.layoutManager == null) {
            return;
        }

        // The previous lookup is kept so that ad positions can defer to it, while all other rows
        // get a span of 1.
        final GridLayoutManager.SpanSizeLookup originalLookup = config.layoutManager.getSpanSizeLookup();
        config.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isAdPosition(position)) {
                    return originalLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    /**
     * Must differ from every view type the wrapped adapter returns, or its rows would be treated
     * as ads.
     */
    private static final int NATIVE_AD_VIEW_TYPE = 900;


    /**
     * Holds the settings that the builder fills and the adapter reads.
     */
    private static class NativeAdConfig {
        GridLayoutManager layoutManager;
        RecyclerView.Adapter adapter;
        String placementId;

        int adItemInterval;
        boolean repeatAds;
        int adLayoutRes;
        int adContainerId;
    }


    public static class NativeAdAdapterBuilder {

        private final NativeAdConfig config;

        /**
         * Defaults: an ad after every 8 items, loaded ads are not re-bound, the outline layout
         * wraps each ad, and ad_container is the slot for the ad view.
         */
        public static NativeAdAdapterBuilder create(String placementId, RecyclerView.Adapter adapter) {
            NativeAdConfig config = new NativeAdConfig();
            config.placementId = placementId;
            config.adapter = adapter;
            config.adItemInterval = 8;
            config.adLayoutRes = R.layout.item_facebook_native_ad_outline;
            config.adContainerId = R.id.ad_container;
            config.repeatAds = false;
            return new NativeAdAdapterBuilder(config);
        }

        private NativeAdAdapterBuilder(NativeAdConfig config) {
            this.config = config;
        }

        public NativeAdAdapter build() {
            // Each build makes a new adapter over the same config object.
            return new NativeAdAdapter(config);
        }
    }
}
