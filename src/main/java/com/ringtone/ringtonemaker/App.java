package com.ringtone.ringtonemaker;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.adds.FacebookBannerAds;
import com.facebook.adds.MoPubAdsHelper;
import com.facebook.adds.VungleAdLoader;
import com.facebook.adds.VungleInitListener;
import com.phonebells.ringtone.ringtonemaker.R;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

/**
 * The application: keeps its context for the static helpers and starts the ad helpers.
 */
public class App extends Application {

    public static Context context;

    /** The main screen's ad slot, filled by VungleLoadListener. */
    public AdContainer adContainer;
    public VungleNativeAd vungleNativeAd;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        String vunglePlacementId = getString(R.string.vungle_placement_id);
        FacebookBannerAds.initialize(this, getString(R.string.fb_app_placement_id),
                getString(R.string.fb_native_banner_placement_id),
                getString(R.string.fb_video_native_placement_id), vunglePlacementId,
                getString(R.string.fb_button_banner), getString(R.string.mopub_ad_unit_id));
        FacebookBannerAds.reloadBanners("");
        MoPubAdsHelper.initialize(this, getString(R.string.mopub_ad_unit_id), "", false);
        MoPubAdsHelper.loadBigNativeAd(null);
        VungleAdLoader.placementId = vunglePlacementId;
        VungleAdLoader.appContext = this;
        Vungle.init(getString(R.string.vungle_app_id), this, new VungleInitListener());
    }

    /**
     * Vungle's callbacks for the main screen's ad; a failure hides the container.
     */
    public class AdHandler implements VungleAdLoader.AdCallback {
        public final App outer = App.this;

        public void onAdFailed() {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The frame the main screen shows its ad in; hidden until an ad is put in.
     */
    public static class AdContainer extends FrameLayout {
        public AdContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSize(int width, int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }

        public void onLoadSuccess(View adView) {
            removeAllViews();
            addView(adView);
            setVisibility(View.VISIBLE);
        }
    }
}
