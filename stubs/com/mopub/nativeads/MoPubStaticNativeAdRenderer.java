/*
 * Stand-in for the MoPub ad SDK (not served here): members the app calls only.
 */
package com.mopub.nativeads;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    public final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /** Fills the binder's title view with the word "Ad" on a plain box. */
    public View render(View adView) {
        TextView title = adView.findViewById(viewBinder.titleId);
        if (title != null) title.setText("Ad");
        adView.setBackgroundColor(Color.LTGRAY);
        return adView;
    }
}
