/*
 * Stand-in for the MoPub ad SDK (not served here): members the app calls only.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    public final Context context;
    public final int start;
    public final int interval;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
        this.start = start;
        this.interval = interval;
    }

    /** The ad drawn into convertView, or into a new view of the ad's own layout. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd ad, ViewBinder viewBinder) {
        View adView = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ad.renderer.viewBinder.layoutId, parent, false);
        return ad.renderer.render(adView);
    }
}
