/*
 * Stand-in for the Vungle ad SDK (not served here): members the app calls only.
 */
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A loaded ad: a plain box with the word "Ad" until it is finished. */
public class VungleNativeAd {
    public final Context context;
    public final String placementId;
    public final AdConfig config;
    public final PlayAdCallback callback;
    public View view;
    public boolean finished;

    public VungleNativeAd(Context context, String placementId, AdConfig config, PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.config = config;
        this.callback = callback;
    }

    public View renderNativeView() {
        if (finished) return null;
        if (view == null) {
            TextView box = new TextView(context);
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setBackgroundColor(Color.LTGRAY);
            view = box;
        }
        return view;
    }

    public void setAdVisibility(boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void finishDisplayingAd() {
        finished = true;
        view = null;
    }
}
