// Stand-in for Audience Network's InterstitialAdListener.
package com.facebook.ads;

/**
 * Audience Network's version inherits the first four callbacks from AdListener.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
