/*
 * Receives results of banner requests started by MoPubAdsHelper.getBannerAdView, storing a loaded
 * ad in bannerNativeAd for the next getter call and only logging failures.
 */
package com.facebook.adds;

import android.util.Log;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

public final class MoPubBannerListener implements MoPubNative.MoPubNativeNetworkListener {
    @Override
    public void onNativeLoad(NativeAd ad) {
        Log.v("MopubAdsHelper", "loadBannerNativeAd ad has loaded.");
        MoPubAdsHelper.bannerNativeAd = ad;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        Log.e("MopubAdsHelper", new StringBuilder("loadBannerNativeAd ad failed to load with error: ")
                .append(errorCode.toString()).toString());

    }
}
