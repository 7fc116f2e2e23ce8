package rating.star.layout;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.mopub.rateus.RateusActivity;
import com.mopub.rateus.StarViewPoint;

/**
 * Waits for the stars' first layout, then plays the hint: the handle icon moves to the fifth star,
 * and the stars' points spread.
 */
public class StarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RateusActivity activity;
    public final ImageView star1;
    public final ImageView handleIcon;
    public final ImageView star5;

    public StarLayoutListener(RateusActivity activity, ImageView star1, ImageView handleIcon,
                              ImageView star5) {
        this.activity = activity;
        this.star1 = star1;
        this.handleIcon = handleIcon;
        this.star5 = star5;
    }

    @Override
    public void onGlobalLayout() {
        star1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.animateToView(handleIcon, star5, new Runnable() {
            @Override
            public void run() {
                for (StarViewPoint point : activity.starPoints) {
                    point.startPointSpread();
                }
            }
        });
    }
}
