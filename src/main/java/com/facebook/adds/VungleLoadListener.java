/*
 * When Vungle reports that a placement has loaded, fetches the native ad and shows it in the
 * host's ad container at 300 by 250 dp; on a load error it tells the handler the ad failed.
 */
package com.facebook.adds;

import android.view.View;

import com.ringtone.ringtonemaker.App;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

import app.core.ads.AudioPlayCallback;
import app.util.AppUtils;

public final class VungleLoadListener implements LoadAdCallback {
    public final VungleAdLoader.AdCallback callback;

    public VungleLoadListener(VungleAdLoader.AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdLoad(String id) {
        if (callback != null) {
            // Any AdCallback other than App.AdHandler throws ClassCastException here.
            App.AdHandler adHandler = (App.AdHandler) callback;
            if (adHandler.outer.adContainer != null) {
                adHandler.outer.vungleNativeAd =
                        VungleAdLoader.loadNativeAd(new AudioPlayCallback(adHandler));
                if (adHandler.outer.vungleNativeAd != null) {
                    View vungleAd = adHandler.outer.vungleNativeAd.renderNativeView();
                    if (vungleAd != null) {
                        // The container is sized before the view is handed over, matching the MREC
                        // size VungleAdLoader requests.
                        adHandler.outer.adContainer.setSize(AppUtils.dpToPx(300.0F), AppUtils.dpToPx(250.0F));
                        adHandler.outer.adContainer.onLoadSuccess(vungleAd);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String id, VungleException exception) {
        new StringBuilder("load onError ").append(exception.getMessage()).toString();

        // With a null callback, a failure is not reported to anyone.
        if (callback != null) {
            ((App.AdHandler) callback).onAdFailed();
        }
    }

}
