/*
 * Exercises the rating screen: the hint animation after layout, star clicks that close it or open
 * a market link, and the shouldShow counter that limits how often it appears.
 */
package com.mopub.rateus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateusActivityTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // alwaysPop is static and one test sets it through setAlwaysPop, so each test starts with
        // it off.
        RateusActivity.alwaysPop = false;
    }

    @Test
    public void screenShowsTitleStarsAndPlaysTheHint() {
        RateusActivity activity = Robolectric.buildActivity(RateusActivity.class).setup().visible().get();
        assertEquals("Do you like Ringtone Maker?",
                ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // Advancing the main looper one second runs the layout-triggered handle move and the
        // points' spread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The handle is carried to the fifth star's place in the window.
        int[] star5 = new int[2];
        activity.findViewById(R.id.star_iv5).getLocationInWindow(star5);
        int[] handle = new int[2];
        activity.findViewById(R.id.handle_icon_iv).getLocationInWindow(handle);
        assertArrayEquals(star5, handle);
        for (StarViewPoint point : activity.starPoints) assertNotNull(point.spread);
        // A second-star rating just closes the screen.
        activity.findViewById(R.id.star_iv2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fifthStarOpensTheStoreAndEndsThePrompts() {
        // With a total of 3, this shouldShow call uses one of the allowed shows.
        RateusActivity.setPopTotalCount(context, 3);
        assertTrue(RateusActivity.shouldShow(context));
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers a store activity for market: view intents so the fifth star's intent resolves.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        RateusActivity activity = Robolectric.buildActivity(RateusActivity.class).setup().get();
        activity.findViewById(R.id.star_iv5).performClick();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The link names the app's own package, and the intent is aimed at the store package.
        assertEquals("market://details?id=" + context.getPackageName(), started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        // A fifth-star rating stops any further prompts.
        assertFalse(RateusActivity.shouldShow(context));
    }

    @Test
    public void shouldShowCountsAgainstTheTotal() {
        // The default total allows a single show.
        assertTrue(RateusActivity.shouldShow(context));
        assertFalse(RateusActivity.shouldShow(context));
        // A total of 3 allows two more, counting the one already shown.
        RateusActivity.setPopTotalCount(context, 3);
        assertTrue(RateusActivity.shouldShow(context));
        assertTrue(RateusActivity.shouldShow(context));
        assertFalse(RateusActivity.shouldShow(context));
        // After setAlwaysPop, shouldShow keeps answering true.
        RateusActivity.setAlwaysPop();
        assertTrue(RateusActivity.shouldShow(context));
        assertTrue(RateusActivity.shouldShow(context));
    }
}
