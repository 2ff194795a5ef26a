/*
 * Wraps a screen start in a Runnable handed to the shared interstitial helper, which runs it at
 * once or after its ad, as the helper's state decides.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens, showing an interstitial ad first when one can show.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        InterstitialHelperBase helper = AdManager.getInterstitialHelper(activity);
        // showAdThen runs the navigation now, or keeps it until the ad is dismissed or fails.
        boolean adCanShow = helper.showAdThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        // Showing comes after queuing, so the helper already holds the navigation when the ad's
        // callbacks fire.
        if (adCanShow) {
            helper.showInterstitial(activity);
        }
    }
}
