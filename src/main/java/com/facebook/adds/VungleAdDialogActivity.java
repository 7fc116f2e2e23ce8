/*
 * Shows one native ad in a dialog-styled activity with a close icon, preferring a Vungle MREC ad
 * and falling back to the cached MoPub big ad. The activity finishes itself whenever neither
 * source yields a view or any step in onCreate throws. The Vungle ad is kept in a field so the
 * lifecycle callbacks can toggle its visibility and release it on destroy; the MoPub fallback gets
 * no such handling.
 */
package com.facebook.adds;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.vungle.warren.VungleNativeAd;

public class VungleAdDialogActivity extends Activity {

    public VungleNativeAd vungleNativeAd;
    public CardView cardView;

    @Override
    public void onBackPressed() {
        // Prevents the back button from closing the dialog
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.vungle_ad_dialog_layout);
            setupWindow();
            findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            cardView = findViewById(R.id.ad_cardview);
            RelativeLayout adFrame = findViewById(R.id.ad_frame);
            // Returns null when VungleAdLoader.placementId is empty, which sends the flow to the
            // MoPub branch.
            vungleNativeAd = VungleAdLoader.loadNativeAd(null);
            if (vungleNativeAd != null) {
                View dialog_banner_view = vungleNativeAd.renderNativeView();
                if (dialog_banner_view != null) {
                    // The card is sized to 300 by 250 dp in pixels, with +0.5f rounding: at
                    // density 1.5, height is 250*1.5+0.5 = 375.5, giving 375 px, and width is 450
                    // px.
                    final float density = getApplicationContext().getResources().getDisplayMetrics().density;
                    cardView.getLayoutParams().height = (int) (250 * density + 0.5f);
                    cardView.getLayoutParams().width = (int) (300 * density + 0.5f);
                    adFrame.removeAllViews();
                    adFrame.addView(dialog_banner_view);
                } else {
                    finish();
                }
            } else {
                // A miss here returns null but also starts a MoPub load, so this dialog closes now
                // and a later one may find an ad.
                View adView = MoPubAdsHelper.getBigAdView();
                if (adView != null) {
                    adFrame.removeAllViews();
                    adFrame.addView(adView);
                } else {
                    finish();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            finish();
        }
    }

    private void setupWindow() {
        // From Lollipop on, the status bar is made transparent with content laid out behind it;
        // older versions only get the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // lay out behind the status bar and draw the system bar backgrounds
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Only the Vungle ad needs releasing; the field is cleared once it has been released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (vungleNativeAd != null) {
                vungleNativeAd.finishDisplayingAd();
                vungleNativeAd = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Visibility is reported false here and true again in onResume, only when a Vungle ad is
     * shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (vungleNativeAd != null) {
                vungleNativeAd.setAdVisibility(false);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (vungleNativeAd != null) {
                vungleNativeAd.setAdVisibility(true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
