/*
 * Keeps a static pool of preloaded Audience Network native banner ads and hands them out as
 * rendered views. initialize stores the context and banner placement id, empties both lists and
 * starts the SDK. loadBannerAd then chains requests: each successful load appends the ad to
 * bannerAds and requests another, until the counter passes 4. getBannerView pops the oldest pooled
 * ad and renders it, and on an empty pool calls reloadBanners, which resets the counter and
 * restarts the chain. initialize must run first, because loading and rendering both use
 * appContext.
 */
package com.facebook.adds;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookBannerAds {

    /**
     * Layout height and attributes shared by every render in getBannerView; the background colour
     * is set again on each call.
     */
    public static NativeBannerAdView.Type bannerType = NativeBannerAdView.Type.HEIGHT_100;
    public static NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes();


    /**
     * Only cleared in initialize; nothing in this class adds to it.
     */
    public static final CopyOnWriteArrayList<InterstitialAd> interstitialAds
            = new CopyOnWriteArrayList<>();

    public static final CopyOnWriteArrayList<NativeBannerAd> bannerAds
            = new CopyOnWriteArrayList<>();

    /**
     * Counts banners added since the last reset; it only rises in onAdLoaded and is zeroed by
     * reloadBanners, not when getBannerView removes an ad from the pool.
     */
    public static volatile int bannerCount = 0;
    public static Context appContext;

    public static String bannerPlacementId;

    /**
     * Only context and fb_button_banner are used here. Clearing the lists drops any ads pooled by
     * an earlier call, and an SDK start-up failure is swallowed so the caller carries on.
     */
    public static synchronized void initialize(Context context, final String appPlacementId,
                                               String NativeBannerPlacementId,
                                               String VideoNativePlacementId,
                                               String vungle_placement_id,
                                               String fb_button_banner,
                                               String mopubAdUnitId) {
        appContext = context;
        bannerPlacementId = fb_button_banner;
        interstitialAds.clear();
        bannerAds.clear();
        try {
            AudienceNetworkAds.initialize(context);
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * A null or empty id returns with no request; the listener captures both the new ad and
     * placementId, so every chained request reuses the same id.
     */
    public static void loadBannerAd(final String placementId) {
        try {
            if (TextUtils.isEmpty(placementId)) {
                return;
            }
            final NativeBannerAd ad = new NativeBannerAd(appContext, placementId);

            ad.setAdListener(new NativeAdListener() {


                @Override
                public void onError(Ad ad, AdError error) {
                    new StringBuilder(" BannerNative onError:: ").append(error.getErrorMessage()).toString();
                }

                @Override
                public void onAdLoaded(Ad ad1) {
                    new StringBuilder(" onAdLoaded sBannerCount:: ").append(bannerCount).toString();
                    // keep at most a handful of preloaded banners
                    if (bannerCount > 4) {
                        // The count is checked before adding, so one chain adds at most five ads:
                        // at count 4 the ad is added, count becomes 5 and a sixth is requested,
                        // which is then dropped here.
                        return;
                    }
                    // An error ends the chain, since onError requests nothing further.
                    if (ad.isAdLoaded()) {
                        bannerAds.add(ad);
                        bannerCount++;
                        loadBannerAd(placementId);
                    }
                }

                @Override
                public void onAdClicked(Ad ad1) {

                }

                @Override
                public void onLoggingImpression(Ad ad1) {

                }

                @Override
                public void onMediaDownloaded(Ad ad1) {

                }

            });

            ad.loadAd();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Returns null when the pool is empty, when the head ad is not loaded or is invalidated (it is
     * still removed), or on any exception; an empty pool also restarts loading so a later call may
     * succeed.
     */
    public static synchronized View getBannerView(Activity hostingActivity) {
        View view = null;
        try {

            viewAttributes.setBackgroundColor(ContextCompat.getColor(appContext, R.color.fb_backgroud));

            if (bannerAds.size() > 0) {
                // Oldest ad first, so ads are shown in load order.
                NativeBannerAd nativeBannerAd = bannerAds.remove(0);
                if (nativeBannerAd != null && nativeBannerAd.isAdLoaded() && !nativeBannerAd.isAdInvalidated()) {
                    view = NativeBannerAdView.render(hostingActivity, nativeBannerAd, bannerType, viewAttributes);
                }
            } else {
                reloadBanners("");
            }
            return view;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return view;
    }


    /**
     * An empty argument falls back to the id stored by initialize; zeroing the count first lets
     * the chain fill the pool again up to five ads.
     */
    public static synchronized void reloadBanners(String placementId) {
        try {
            bannerCount = 0;
            String idToUse = bannerPlacementId;
            if (!TextUtils.isEmpty(placementId)) {
                idToUse = placementId;
            }
            loadBannerAd(idToUse);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
