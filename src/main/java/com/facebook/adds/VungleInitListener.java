/*
 * Callback for Vungle SDK start-up: success and auto-cache notices are ignored, and an error only
 * has its message read.
 */
package com.facebook.adds;

import com.vungle.warren.InitCallback;
import com.vungle.warren.error.VungleException;

public final class VungleInitListener implements InitCallback {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(VungleException exception) {
        new StringBuilder("init onSuccess ").append(exception.getMessage()).toString();
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
    }
}
