/*
 * Stand-in for the Facebook Audience Network ad SDK (not served here): members the app calls only.
 */
package com.facebook.ads;

import android.graphics.Color;

/** How a rendered ad looks: here its background colour. */
public class NativeAdViewAttributes {
    public int backgroundColor = Color.LTGRAY;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }
}
