/*
 * Checks the banner pool: it starts with five views, hands out one per call until empty, returns
 * null after that, and refills to five once the main looper runs.
 */
package com.facebook.adds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBannerAdsTest {

    @Test
    public void poolHoldsAtMostFiveAndRefillsWhenEmpty() {
        // The app preloads the pool at start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, FacebookBannerAds.bannerAds.size());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 5; i++) assertNotNull(FacebookBannerAds.getBannerView(activity));
        // The sixth call finds the pool empty.
        assertNull(FacebookBannerAds.getBannerView(activity));
        // Running the queued main-looper work refills the pool.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, FacebookBannerAds.bannerAds.size());
    }
}
