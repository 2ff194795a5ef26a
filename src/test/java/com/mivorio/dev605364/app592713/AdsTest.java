/*
 * Robolectric tests of the interstitial flow. A fake helper subclass counts loads and shows and
 * fixes its ad state. With it the tests check when showAdThen runs a queued action, that
 * ActivityLauncher holds navigation until dismissal, and how the static audio receiver reacts to
 * pause broadcasts. AdManager and InterstitialHelperBase keep static state, so tearDown waits for
 * image loads and resets that state after every test.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays an ad network that has an ad ready. */
    static final class ReadyInterstitial extends InterstitialHelperBase {
        /**
         * Fixed code returned by getAdState, one of the AppConstants values.
         */
        final int state;
        /**
         * Drives canShowAd, isAdLoaded and isAdReady together, so the helper appears either fully
         * ready or without an ad.
         */
        final boolean adReady;
        int loads;
        int shows;

        ReadyInterstitial(int state, boolean adReady) {
            this.state = state;
            this.adReady = adReady;
        }

        @Override protected void loadAd() { loads++; }
        @Override protected boolean canShowAd() { return adReady; }
        @Override protected boolean isAdLoaded() { return adReady; }
        /**
         * Counts the call and reports success without raising any ad callback; tests fire
         * onAdDismissed or onAdFailed themselves.
         */
        @Override protected boolean showInterstitial(Activity activity) { shows++; return true; }
        @Override protected boolean isAdReady() { return adReady; }
        @Override protected int getAdState() { return state; }
    }

    /** Counts its runs. */
    static final class Action implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    /**
     * Every activity a test launches, so tearDown can wait for their image loads.
     */
    private final List<Activity> launched = new ArrayList<Activity>();

    private <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        launched.add(activity);
        return activity;
    }

    @After
    public void tearDown() throws InterruptedException {
        // Glide outlives a test: a load left running would hold back the same load in the next one.
        for (Activity activity : launched) {
            Screens.waitForImages(activity.getWindow().getDecorView());
        }
        // Resets static state, so each test starts with no helper, no pending resume and no stored
        // audio item.
        AdManager.interstitialHelper = null;
        InterstitialHelperBase.audioResumePending = false;
        InterstitialHelperBase.audioItem = null;
    }

    @Test
    public void navigationWaitsForTheShownInterstitialAndTheNextAdLoadsWhenItIsDone() {
        // The first call builds the real helper and registers the receiver; the second must return
        // the same object.
        InterstitialHelperBase standIn = AdManager.getInterstitialHelper(app);
        assertSame(standIn, AdManager.getInterstitialHelper(app));

        ReadyInterstitial network = new ReadyInterstitial(AppConstants.RUN_ON_DISMISS, true);
        AdManager.interstitialHelper = network;
        Activity activity = launch(Gallery86653.class);
        ActivityLauncher.start(activity, new Intent(activity, Gallery86653_Content.class));
        assertEquals(1, network.shows);
        // Under RUN_ON_DISMISS with an ad ready, the ad was shown once and the screen start is
        // still held.
        assertNull(shadowOf(activity).getNextStartedActivity());

        network.onAdDismissed();
        assertEquals(Gallery86653_Content.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The field was set directly, so getInterstitialHelper never loads into the fake; this
        // single load follows the dismissal.
        assertEquals(1, network.loads);
    }

    @Test
    public void showAdThenRunsTheActionOnceWhenItsStateSays() {
        // For both states the action runs once during showAdThen; the later dismiss and fail
        // callbacks must not run it again.
        for (int state : new int[]{AppConstants.RUN_IMMEDIATELY, AppConstants.RUN_ON_SHOW}) {
            ReadyInterstitial network = new ReadyInterstitial(state, true);
            Action action = new Action();
            assertTrue(network.showAdThen(action));
            network.onAdDismissed();
            network.onAdFailed();
            assertEquals("state " + state, 1, action.runs);
        }

        ReadyInterstitial onDismissOrFail = new ReadyInterstitial(AppConstants.RUN_ON_DISMISS_OR_FAIL, true);
        Action action = new Action();
        onDismissOrFail.showAdThen(action);
        // RUN_ON_DISMISS_OR_FAIL holds the action; the failure runs it, and the following
        // dismissal finds nothing left to run.
        assertEquals(0, action.runs);
        onDismissOrFail.onAdFailed();
        onDismissOrFail.onAdDismissed();
        assertEquals(1, action.runs);

        // Without an ad the action runs at once, whatever the state.
        ReadyInterstitial noAd = new ReadyInterstitial(AppConstants.RUN_ON_DISMISS, false);
        action = new Action();
        // A false return tells ActivityLauncher not to call showInterstitial.
        assertFalse(noAd.showAdThen(action));
        assertEquals(1, action.runs);
    }

    @Test
    public void onDismissAFailureKeepsTheActionUntilTheNextShowAdThenReplacesIt() {
        ReadyInterstitial network = new ReadyInterstitial(AppConstants.RUN_ON_DISMISS, true);
        Action first = new Action();
        Action second = new Action();
        network.showAdThen(first);
        // Under RUN_ON_DISMISS a failure neither runs nor drops the held action.
        network.onAdFailed();
        assertEquals(0, first.runs);
        // The second call replaces the first held action, and two dismissals still run the second
        // only once.
        network.showAdThen(second);
        network.onAdDismissed();
        network.onAdDismissed();
        assertEquals(0, first.runs);
        assertEquals(1, second.runs);
    }

    @Test
    public void withTheStandInNetworkBothScreensHideTheirAdStripAndAskForNoAds() {
        Gallery86653 index = launch(Gallery86653.class);
        Gallery86653_Content pager = launch(Gallery86653_Content.class);
        assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.contentAdLayout).getVisibility());

        // Both screens report ads disabled, while AdSettings alone would allow any network other
        // than "none".
        assertFalse(index.isAdsEnabled());
        assertFalse(pager.isAdsEnabled());
        assertTrue(new MivorioActivity.AdSettings().shouldShowAds(app, "network"));
    }

    @Test
    public void audioReceiverStoresOnlyTheFirstPauseAfterAResumeRequest() {
        AdManager.getInterstitialHelper(app);
        // The receiver listens for the empty action, and the state travels as the enum's name
        // under the empty key.
        Intent paused = new Intent("").putExtra("", PlaybackStates.PlaybackState.Paused.name());
        AudioItem earlier = new AudioItem();

        InterstitialHelperBase.audioItem = earlier;
        InterstitialHelperBase.audioResumePending = true;
        // Neither a different action nor a null intent may touch the pending flag or the stored
        // item.
        InterstitialHelperBase.audioServiceReceiver.onReceive(app,
                new Intent("other").putExtra("", PlaybackStates.PlaybackState.Paused.name()));
        InterstitialHelperBase.audioServiceReceiver.onReceive(app, null);
        assertTrue(InterstitialHelperBase.audioResumePending);
        assertSame(earlier, InterstitialHelperBase.audioItem);

        // Sent through the registered manager, the matching pause clears the pending flag and
        // stores the intent's parcelable extra under the same key.
        InterstitialHelperBase.audioBroadcastManager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.audioResumePending);
        assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.audioItem);

        InterstitialHelperBase.audioItem = earlier;
        // The flag is now cleared, so a second pause leaves the item untouched: only the first
        // pause after a resume request counts.
        InterstitialHelperBase.audioBroadcastManager.sendBroadcastSync(paused);
        assertSame(earlier, InterstitialHelperBase.audioItem);
    }
}
