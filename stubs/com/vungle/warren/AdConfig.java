/*
 * Stand-in for the Vungle ad SDK (not served here): members the app calls only.
 */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        VUNGLE_MREC
    }

    public AdSize adSize;
    public boolean muted;

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
