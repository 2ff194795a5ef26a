/*
 * Shared screen skeleton. onCreate applies the theme chosen by hasDetailBackground, and subclasses
 * then call initActivity. initActivity runs their layout hook, sets the title, hides the action
 * bar on request and starts ads when isAdsEnabled allows. Subclasses supply the layout, tag,
 * title, class names and ads switch through the abstract hooks.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: applies the screen's theme, builds its layout and title bar, and
 * starts its ads when they are enabled.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Decides whether a screen shows ads from the given ad network.
     */
    public static class AdSettings {
        /**
         * @return false for the network "none", true otherwise.
         */
        public boolean shouldShowAds(Context context, String network) {
            // Only the exact lowercase string "none" turns ads off; null or any other name,
            // including "None", keeps them on.
            return !"none".equals(network);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates the window.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the screen: layout, title, title bar and, when enabled, ads. Subclasses call it from
     * onCreate.
     */
    protected void initActivity() {
        initLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null under a theme without an action bar, so it is checked
        // before hiding.
        if (!isTitleBarShown() && actionBar != null) {
            actionBar.hide();
        }
        if (isAdsEnabled()) {
            initAds();
        }
    }

    protected boolean isTitleBarShown() {
        return true;
    }

    protected boolean hasDetailBackground() {
        return false;
    }

    /**
     * Public, as the hidden ContextThemeWrapper method of the same name that it overrides.
     */
    public int getThemeResId() {
        // hasDetailBackground defaults to false, so screens get the no-image theme unless they
        // override it.
        return hasDetailBackground()
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage
                : R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Prepares the interstitial ad. Subclasses add their banner.
     */
    public void initAds() {
        AdManager.getInterstitialHelper(this);
    }

    protected abstract void initLayout();

    protected abstract String getActivityTag();

    protected abstract String getActivityTitle();

    public abstract String[] getActivityClassNames();

    protected abstract boolean isAdsEnabled();
}
