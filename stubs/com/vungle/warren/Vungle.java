/*
 * Stand-in for the Vungle ad SDK (not served here): members the app calls only.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads answer on the main looper: after init, a non-empty placement id loads. A loaded
 * placement gives one native ad, then it must be loaded again.
 */
public class Vungle {
    public static Context context;
    public static final Set<String> loaded = new HashSet<>();
    public static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(String appId, Context context, final InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new VungleException("No app id"));
                }
            });
            return;
        }
        Vungle.context = context.getApplicationContext();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context == null || TextUtils.isEmpty(placementId)) {
                    callback.onError(placementId, new VungleException("Not initialized or no placement id"));
                    return;
                }
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) return null;
        return new VungleNativeAd(context, placementId, config, callback);
    }
}
