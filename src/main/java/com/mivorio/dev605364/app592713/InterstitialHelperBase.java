package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class that wraps and handles common functionality for displaying interstitial ads.
 */
public abstract class InterstitialHelperBase {

    // audio state updated by AudioServiceReceiver
    static AudioItem audioItem;
    /**
     * These static fields are shared by every helper and written by AudioServiceReceiver. While
     * audioResumePending is true, the next Paused broadcast stores its item and clears the flag.
     */
    static boolean audioResumePending;
    static Context audioResumePendingContext;
    static android.support.v4.content.LocalBroadcastManager audioBroadcastManager;
    static AudioServiceReceiver audioServiceReceiver;

    // If a reference to an intended action is provided,
    // run that action once the ad is dismissed.
    private Runnable pendingAction;

    /**
     * Clears the action after it runs, so one action runs at most once across the show, dismiss
     * and fail paths.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public String getHelperKey() {
        return "developer_forgot_about_this_one";
    }

    boolean adsEnabled = true;

    /**
     * Hooks up to common ad dismissal events.
     */
    protected final void onAdDismissed() {
        // On dismissal the action runs only for RUN_ON_DISMISS and RUN_ON_DISMISS_OR_FAIL.
        // AdManager.onInterstitialDone is called in every case.
        if (getAdState() == AppConstants.RUN_ON_DISMISS ||
            getAdState() == AppConstants.RUN_ON_DISMISS_OR_FAIL) {
            // run any pending action & reset it
            runPendingAction();
        }

        AdManager.onInterstitialDone();
    }

    /**
     * Hooks up to common ad failure events.
     */
    protected final void onAdFailed() {
        // Run any pending action & reset it
        if (getAdState() == AppConstants.RUN_ON_DISMISS_OR_FAIL) {
            // Under RUN_ON_DISMISS a failure leaves the action pending until the next showAdThen
            // replaces it.
            runPendingAction();
        }

        AdManager.onInterstitialDone();
    }

    protected abstract void loadAd();

    protected abstract boolean canShowAd();

    protected abstract boolean isAdLoaded();

    /**
     * Wrapper for showing the interstitial ad.
     */
    protected abstract boolean showInterstitial(Activity activity);

    protected abstract boolean isAdReady();

    /**
     * Returns when the pending action should be run, as one of the AppConstants values.
     */
    protected abstract int getAdState();

    /**
     * Called whenever the user does an action that may cause an ad to shown and passes a pending action that should be completed once the ad is dismissed.
     *
     * @return The result of canShowAd().
     */
    public final boolean showAdThen(Runnable action) {
		// Assign the pending action so that
		// the ad dismissed event will run this action
		// once the ad has finished being dismissed:
        pendingAction = action;

        // With RUN_IMMEDIATELY the action runs and is cleared here, so the later runPendingAction
        // finds nothing to run.
        if (getAdState() == AppConstants.RUN_IMMEDIATELY) {
            runPendingAction();
            AdManager.onInterstitialDone();
        }

        // if we can't show an ad now, then just run the pending action:
        boolean adShown = canShowAd();
        // If no ad can be shown, or the state is RUN_ON_SHOW, the action runs now. Otherwise it
        // waits for onAdDismissed or onAdFailed. The return value is canShowAd(), not whether an
        // ad actually appeared.
        if (!adShown ||
                getAdState() == AppConstants.RUN_ON_SHOW) {
            runPendingAction();
            AdManager.onInterstitialDone();
        }

        return adShown;
    }

    /**
     * Receiver for handling audio service broadcast actions
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
			// Check if there is an intent:
            if (i == null) return;
			if (!"".equals(i.getAction())) return;
			// Check the provided state change:
            String stateStr = i.getStringExtra("");

            // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
            // constant, and NullPointerException when the extra is absent.
            PlaybackStates.PlaybackState state = PlaybackStates.PlaybackState.valueOf(stateStr);

            switch (state) {
                case Paused:
                    if (InterstitialHelperBase.audioResumePending) {
                        // store the paused audio item if a resume is pending:
                        InterstitialHelperBase.audioItem = i.getParcelableExtra("");
                        // Clearing the flag means only the first pause after a resume request is
                        // recorded.
                        InterstitialHelperBase.audioResumePending = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
