/*
 * Lazily builds the single interstitial helper and requests banners for the screens' ad strips.
 * Before the helper's first ad loads, its static audio receiver is registered with the local
 * broadcast manager. The helper lives in a package-visible static field that tests overwrite and
 * clear. onInterstitialDone reloads through whatever that field holds at the time.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Joins the screens to the ad network: banners in the screens' ad strips, and the one
 * interstitial helper of the process.
 */
public final class AdManager {

    /**
     * Null until the first getInterstitialHelper call; tests assign and reset it directly.
     */
    static InterstitialHelperBase interstitialHelper;

    private AdManager() {
    }

    /**
     * Creates the interstitial helper once, with the audio receiver it relies on, and loads its
     * first ad.
     */
    static synchronized InterstitialHelperBase getInterstitialHelper(Context context) {
        // Synchronized, so two screens asking at once still get one helper and one registered
        // receiver.
        if (interstitialHelper == null) {
            interstitialHelper = AdNetwork.createInterstitial(context);
            InterstitialHelperBase.audioBroadcastManager = LocalBroadcastManager.getInstance(context);
            InterstitialHelperBase.audioServiceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            // The receiver accepts only the empty action, as it is written.
            InterstitialHelperBase.audioBroadcastManager.registerReceiver(
                    InterstitialHelperBase.audioServiceReceiver, new IntentFilter(""));
            interstitialHelper.loadAd();
        }
        return interstitialHelper;
    }

    /**
     * Fills the ad strip with a banner, or hides it when the network has none.
     */
    public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        View banner = AdNetwork.requestBanner(activity, placement);
        // A null banner collapses the strip to GONE, so it takes no layout space.
        if (banner == null) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.addView(banner);
        }
    }

    /**
     * Called when an interstitial is done with: loads the next ad.
     */
    static void onInterstitialDone() {
        if (interstitialHelper != null) {
            interstitialHelper.loadAd();
        }
    }
}
