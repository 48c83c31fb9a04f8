/*
 * Checks the app's ad handling against the ad stubs, which show nothing and report a load as
 * succeeded or failed depending on connectivity. It covers the MainActivity banner for normal and
 * premium users, and how an interstitial delays or runs the follow-up action. It also covers how
 * NativeExpressWrapperAdapter turns effect rows that carry an ad unit into their own
 * NativeExpressAdView rows.
 */
package com.garravo.vhangeyourvoice.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garravo.vhangeyourvoice.AppConfig;
import com.garravo.vhangeyourvoice.Effect;
import com.garravo.vhangeyourvoice.EffectsAdapter;
import com.garravo.vhangeyourvoice.LocaleLabels;
import com.garravo.vhangeyourvoice.R;
import com.garravo.vhangeyourvoice.activities.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The banner is taken as the first child of adContainer. The cast fails if any other view
     * comes first.
     */
    private static AdView banner(Activity activity) {
        return (AdView) ((android.view.ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0);
    }

    @Test
    public void bannerLoadsOnlyWhenAdsAreAllowed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stubs post a load's outcome to the main looper, so the looper is drained before the
        // log is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        // This passes only if the stubbed load succeeded, which in the stub needs a connected
        // active network.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("ad loaded")));

        // premium is static and would outlive this test, so finally puts it back even when an
        // assertion fails.
        AppConfig.premium = true;
        try {
            AdsManager.initialize(RuntimeEnvironment.getApplication(), LocaleLabels.isAdsAllowed(RuntimeEnvironment.getApplication()), "unit", false);
            MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A premium user gets neither the banner nor the loading placeholder.
            assertEquals(View.GONE, banner(premium).getVisibility());
            assertEquals(View.GONE, premium.findViewById(R.id.adLoadingView).getVisibility());
        } finally {
            AppConfig.premium = false;
        }
    }

    @Test
    public void interstitialRunsTheActionOnceAfterClosingAndAtMostEveryThreeMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsManager ads = new AdsManager();
        // The activity is attached and resumed, and the looper is drained, so the stubbed
        // interstitial load has finished before the first request.
        ads.setActivityId(activity);
        ads.onResume();
        shadowOf(getMainLooper()).idle();
        AtomicInteger runs = new AtomicInteger();

        // true means an ad was shown. The action waits for the stub's posted onAdClosed, so it has
        // not run until the looper is drained.
        assertTrue(ads.showInterstitialThen(runs::incrementAndGet));
        assertEquals(0, runs.get());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, runs.get());

        // A second request straight away returns false, and the action then runs at once instead
        // of waiting for an ad.
        assertFalse(ads.showInterstitialThen(runs::incrementAndGet));
        assertEquals(2, runs.get());
    }

    @Test
    public void itemsWithAnAdUnitAreDrawnAsAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 1 is a header built from an ad unit id, which the wrapper must draw as an ad.
        EffectsAdapter effects = new EffectsAdapter(activity, Arrays.asList(AppConfig.effects[0], Effect.createHeader("ca-app-pub-0/1"), AppConfig.effects[1]));
        NativeExpressWrapperAdapter<EffectsAdapter> wrapper = new NativeExpressWrapperAdapter<>(activity, effects);
        ListView parent = new ListView(activity);

        assertTrue(wrapper.getView(1, null, parent) instanceof NativeExpressAdView);
        assertNotNull(wrapper.getView(0, null, parent).findViewById(R.id.titleTextView));
        // The wrapper adds three view types of its own to the wrapped adapter's count.
        assertEquals(effects.getViewTypeCount() + 3, wrapper.getViewTypeCount());
    }

    @Test
    public void twoRowsOfOneAdUnitEachGetTheirOwnAdView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both headers share one ad unit, so the check is that rows 0 and 2 still get distinct ad
        // views.
        EffectsAdapter effects = new EffectsAdapter(activity, Arrays.asList(Effect.createHeader("ca-app-pub-0/1"), AppConfig.effects[0], Effect.createHeader("ca-app-pub-0/1")));
        ListView list = new ListView(activity);
        list.setAdapter(new NativeExpressWrapperAdapter<>(activity, effects));

        // The list creates its child rows from the adapter only when it is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(2) instanceof NativeExpressAdView);
        assertNotSame(list.getChildAt(0), list.getChildAt(2));
    }
}
