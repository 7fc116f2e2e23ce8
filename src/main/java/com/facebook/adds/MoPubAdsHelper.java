/*
 * Wraps MoPub native ads as two single-slot caches shared through static fields, one for a large
 * list-item layout and one for a small banner layout. initialize must run first: it stores the
 * context and ad unit id, starts the SDK and creates the AdapterHelper both getters use to build
 * views. Each getter returns null and starts a request when its slot is empty; on a hit it
 * inflates a layout, builds the ad view and clears the slot, so each ad is shown once. Both
 * request paths share the single moPubNative field, and starting either destroys whatever instance
 * the previous request created. Banner results arrive through MoPubBannerListener, big-ad results
 * through an inline listener.
 */
package com.facebook.adds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public class MoPubAdsHelper {

    /**
     * Null until initialize; used for inflating layouts and creating MoPubNative.
     */
    public static Context context;

    public static MoPubNative moPubNative;

    /**
     * Each slot holds at most one loaded ad, written by a load listener and cleared once it has
     * been turned into a view.
     */
    public static NativeAd bigNativeAd;
    public static NativeAd bannerNativeAd;
    public static AdapterHelper adapterHelper;
    /**
     * Stays empty until initialize; while empty, both request paths return without asking for an
     * ad.
     */
    public static String adUnitId = "";

    public static void initialize(Context applicationContext,
                                  String mopubAdUnitId,
                                  String mopubNetworkConfigUrl,
                                  boolean isDebugMode) {
        adUnitId = mopubAdUnitId;
        context = applicationContext;
        // The ad unit id configures the SDK, and the debug flag only chooses DEBUG over INFO
        // logging.
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(mopubAdUnitId);

        if (isDebugMode) {
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            builder.withLogLevel(MoPubLog.LogLevel.INFO);
        }

        // Initialize the SDK
        try {
            MoPub.initializeSdk(applicationContext, builder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    /* MoPub SDK initialized. */
                    Log.v("MopubAdsHelper", "onInitializationFinished >>>>");
                }
            });
            // Reached only if initializeSdk did not throw; otherwise adapterHelper stays null,
            // getAdView then throws inside the getters, and they return null while keeping the
            // cached ad.
            adapterHelper = new AdapterHelper(context, 0, 3);
        } catch (Throwable throwable) {
            throwable.getMessage();
        }
    }

    /**
     * A miss starts loadBigNativeAd with no callback and returns null at once, so a caller only
     * gets a view on a later call after onNativeLoad has filled the slot.
     */
    @Nullable
    public static View getBigAdView() {
        if (bigNativeAd == null) {
            loadBigNativeAd(null);
            return null;
        }
        try {
            View parent = LayoutInflater.from(context).inflate(R.layout.native_ad_list_item, null);
            View adView = adapterHelper.getAdView(parent, null, bigNativeAd,
                    new ViewBinder.Builder(0).build());
            // Cleared only after getAdView returns, so if it throws the ad stays cached for the
            // next call.
            bigNativeAd = null;
            return adView;

        } catch (Throwable t) {
            t.getMessage();
            return null;
        }
    }

    /**
     * Mirrors getBigAdView, but the request is built inline and asks for fewer assets (no main
     * image or star rating), bound to the banner layout; with an empty adUnitId it returns null
     * and requests nothing.
     */
    @Nullable
    public static View getBannerAdView() {
        if (bannerNativeAd == null) {
            if (!TextUtils.isEmpty(adUnitId)) {
                MoPubBannerListener moPubNativeNetworkListener = new MoPubBannerListener();
                try {
                    if (moPubNative != null) {
                        // Destroys the previous instance whether the banner or the big-ad path
                        // created it.
                        moPubNative.destroy();
                    }
                    moPubNative = new MoPubNative(context, adUnitId, moPubNativeNetworkListener);

                    final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                            RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                            RequestParameters.NativeAdAsset.ICON_IMAGE);

                    final RequestParameters adRequestParameters =
                            new RequestParameters.Builder().desiredAssets(desiredAssets).build();

                    final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_banner_item)
                            .iconImageId(R.id.native_icon_image)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();

                    final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

                    moPubNative.registerAdRenderer(adRenderer);
                    moPubNative.makeRequest(adRequestParameters);
                } catch (Throwable t) {
                    t.getMessage();
                }
            }
            return null;
        }

        try {
            View parent = LayoutInflater.from(context).inflate(R.layout.native_ad_banner_item, null);
            View adView = adapterHelper.getAdView(parent, null, bannerNativeAd,
                    new ViewBinder.Builder(0).build());
            bannerNativeAd = null;

            return adView;
        } catch (Throwable t) {
            t.getMessage();
            return null;
        }

    }


    /**
     * The runnable runs only on success and after bigNativeAd is set, so it can call getBigAdView
     * and get a view; on failure the error is only logged.
     */
    public static void loadBigNativeAd(final Runnable runnable) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        final MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd ad) {
                Log.v("MopubAdsHelper", "loadBigNativeAd ad has loaded.");
                // Overwrites any earlier ad that was never shown.
                bigNativeAd = ad;
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onNativeFail(final NativeErrorCode errorCode) {
                Log.e("MopubAdsHelper", new StringBuilder("loadBigNativeAd ad failed to load with error: ")
                        .append(errorCode.toString()).toString());
            }
        };

        try {
            if (moPubNative != null) {
                moPubNative.destroy();
            }
            moPubNative = new MoPubNative(context, adUnitId, moPubNativeNetworkListener);

            final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);

            final RequestParameters adRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();

            // These ids must exist in native_ad_list_item; mainImageId adds the large image slot
            // the banner binder lacks.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_list_item)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            moPubNative.registerAdRenderer(adRenderer);
            moPubNative.makeRequest(adRequestParameters);
        } catch (Throwable t) {
            t.getMessage();
        }
    }
}
