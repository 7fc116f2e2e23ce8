package app.core.ads;

import com.ringtone.ringtonemaker.App;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

/**
 * Play callback of the main screen's Vungle ad: an error hides the ad.
 */
public class AudioPlayCallback implements PlayAdCallback {
    public final App.AdHandler handler;

    public AudioPlayCallback(App.AdHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        handler.onAdFailed();
    }
}
