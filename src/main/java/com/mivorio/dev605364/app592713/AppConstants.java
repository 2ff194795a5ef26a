/*
 * Integer codes returned by an interstitial helper's getAdState, choosing when showAdThen runs its
 * action.
 */
package com.mivorio.dev605364.app592713;

/**
 * When an action that waits on an interstitial ad runs.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_ON_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAIL = 3;
}
