/*
 * Holds the Vungle placement id and fetches a muted MREC native ad for it. An empty id or any
 * exception yields null, so callers must handle null.
 */
package com.facebook.adds;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.AdConfig;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

public class VungleAdLoader {
    public static String placementId = "";
    public static Context appContext;

    public static VungleNativeAd loadNativeAd(PlayAdCallback callback) {
        if (TextUtils.isEmpty(placementId)) return null;
        try {
            AdConfig adConfig = new AdConfig();
            adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
            adConfig.setMuted(true);
            return Vungle.getNativeAd(placementId, adConfig, callback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Has no methods; VungleLoadListener casts it to App.AdHandler.
     */
    public interface AdCallback {

    }
}
