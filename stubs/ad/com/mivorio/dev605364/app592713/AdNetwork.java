/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: it serves no ad. Its interstitial
 * never has an ad loaded, so canShowAd() is false, and a banner request returns none.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.Context;
import android.view.View;

final class AdNetwork {

    private AdNetwork() {
    }

    /**
     * @return no banner: the network serves none.
     */
    static View requestBanner(Activity activity, AdConfig.Placement placement) {
        return null;
    }

    static InterstitialHelperBase createInterstitial(Context context) {
        return new Interstitial();
    }

    static final class Interstitial extends InterstitialHelperBase {
        @Override
        protected void loadAd() {
            // No network: nothing loads.
        }

        @Override
        protected boolean canShowAd() {
            return isAdReady();
        }

        @Override
        protected boolean isAdLoaded() {
            return false;
        }

        @Override
        protected boolean showInterstitial(Activity activity) {
            return false;
        }

        @Override
        protected boolean isAdReady() {
            return isAdLoaded();
        }

        @Override
        protected int getAdState() {
            return AppConstants.RUN_ON_DISMISS_OR_FAIL;
        }
    }
}
