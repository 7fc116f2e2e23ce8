/*
 * Stand-in for the MoPub ad SDK (not served here): members the app calls only.
 */
package com.mopub.nativeads;

/** A loaded ad, drawn by the renderer its request had. */
public class NativeAd {
    public final MoPubStaticNativeAdRenderer renderer;

    public NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }
}
