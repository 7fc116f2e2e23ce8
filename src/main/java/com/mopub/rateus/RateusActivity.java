/*
 * Shows a five-star rate-us screen, limits how many times it can appear with a counter kept in
 * default shared preferences, and sends a five-star choice to the Play Store. Callers may first
 * set the static listener, a show limit or always-pop mode, then call launch. launch checks
 * shouldShow, which advances the stored count, and starts the activity, passing an optional title
 * and description as extras. onCreate reads the theme's close animations, fills the texts and
 * collects the star views. Each rating button notifies the static listener, turns off the close
 * animation and finishes; five stars also opens the store and sets the count past the limit.
 */
package com.mopub.rateus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rating.star.layout.StarLayoutListener;

public class RateusActivity extends Activity {


    /**
     * Callback for the two rating outcomes: onClickFiveStart is fired by onRatingButtonClicked
     * before the store opens, and onClickReject by onRatingButton1to4Clicked.
     */
    public interface RatingClickListener {
         void onClickFiveStart();
         void onClickReject();
    }

    /**
     * Static, so it outlives any one screen; it is read when a rating button is clicked and
     * cleared in onDestroy.
     */
    public static RatingClickListener ratingClickListener;

    /**
     * Resource ids of the theme's activity close animations, read in onCreate and given to
     * overridePendingTransition in finish; 0 when the theme supplies none.
     */
    public int closeEnterAnimation;
    public int closeExitAnimation;

    /**
     * Set to false by the rating buttons so that finish makes no transition override.
     */
    public boolean transitionEnabled = true;

    /**
     * Index 0 to 4 holds star 1 to 5, filled in onCreate; onDestroy walks every slot of both
     * arrays.
     */
    public ImageView[] starImages = new ImageView[5];

    public StarViewPoint[] starPoints = new StarViewPoint[5];
    public int selectedStars = 0;
    /**
     * Holds the last set started by animateToView, so onDestroy can cancel it if it is still
     * running.
     */
    public AnimatorSet animatorSet;

    /**
     * When true, shouldShow returns true without reading or advancing the stored count.
     */
    public static boolean alwaysPop;
    /**
     * Copy of the stored limit, refreshed by each shouldShow call made outside always-pop mode;
     * gotoGP reads it.
     */
    public static int popTotalCount;

    // For Custom Message
    public String title;
    public String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        // The close animations live inside the theme's window animation style, so that style's id
        // is read first and then used to resolve the two close attributes, with 0 as the fallback
        // at each step.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();

        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnimation = a.getResourceId(0, 0);
        closeExitAnimation = a.getResourceId(1, 0);
        a.recycle();

        // get custom message
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            description = getIntent().getStringExtra("description");
        }

        // set custom title if have
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        // A missing or empty title falls back to the rating_title format with the app name filled
        // in.
        if (TextUtils.isEmpty(title)) {
            titleTv.setText(String.format(getString(R.string.rating_title), getString(R.string.app_name)));
        } else {
            titleTv.setText(title);
        }

        // set custom description if have
        TextView descripTv = (TextView) findViewById(R.id.description_tv);
        // Without a description the text from the layout stays.
        if (!TextUtils.isEmpty(description)) {
            descripTv.setText(description);
        }

        ImageView star1 = (ImageView) findViewById(R.id.star_iv1);
        StarViewPoint starPoint1 = (StarViewPoint) findViewById(R.id.star1);
        starImages[0] = star1;
        starPoints[0] = starPoint1;

        ImageView star2 = (ImageView) findViewById(R.id.star_iv2);
        StarViewPoint starPoint2 = (StarViewPoint) findViewById(R.id.star2);
        starImages[1] = star2;
        starPoints[1] = starPoint2;

        ImageView star3 = (ImageView) findViewById(R.id.star_iv3);
        StarViewPoint starPoint3 = (StarViewPoint) findViewById(R.id.star3);
        starImages[2] = star3;
        starPoints[2] = starPoint3;

        ImageView star4 = (ImageView) findViewById(R.id.star_iv4);
        StarViewPoint starPoint4 = (StarViewPoint) findViewById(R.id.star4);
        starImages[3] = star4;
        starPoints[3] = starPoint4;

        ImageView star5 = (ImageView) findViewById(R.id.star_iv5);
        StarViewPoint starPoint5 = (StarViewPoint) findViewById(R.id.star5);
        starImages[4] = star5;
        starPoints[4] = starPoint5;

        ImageView handleIcon = (ImageView) findViewById(R.id.handle_icon_iv);
        // The listener gets stars one and five and the handle icon; registering it on the tree
        // observer means it is called after layout passes, once the views have positions.
        star1.getViewTreeObserver().addOnGlobalLayoutListener(new StarLayoutListener(this, star1, handleIcon, star5));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Returns whether the dialog may be shown and counts this showing
    public static boolean shouldShow(Context context) {

        if (alwaysPop) {
            return true;
        } else {
            // With nothing stored, the count defaults to 0 and the limit to 1, so the screen shows
            // once. Example: limit 3 and count 2 returns true and stores 3; the next call sees 3 <
            // 3 and returns false.
            int recommendCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("recommend_count", 0);
            popTotalCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("recommend_total_count", 1);
            if (recommendCount < popTotalCount) {
                // apply saves in the background, but the in-memory preferences see the new count
                // at once.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt("recommend_count", recommendCount + 1);
                editor.apply();
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean launch(Context context) {
        try {
            if (!shouldShow(context)) {
                return false;
            } else {
                Intent i = new Intent(context, RateusActivity.class);
                // Needed because context may be a non-activity context such as the application.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return true;
    }

    public static void setPopTotalCount(Context context, int count) {
        alwaysPop = false; // make sure always pop is off
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The stored count is not reset here, so a limit at or below the current count stops
        // further showings.
        editor.putInt("recommend_total_count", count);
        editor.apply();
    }

    public static void setAlwaysPop() {
        alwaysPop = true;
    }

    public static void setRatingClickListener(RatingClickListener listener) {
        RateusActivity.ratingClickListener = listener;
    }

    /**
     * Same as launch(Context), but also passes title and description as extras that onCreate
     * reads.
     */
    public static boolean launch(Context context,String title,String description) {
        try {
            if (!shouldShow(context)) {
                return false;
            } else {
                Intent i = new Intent(context, RateusActivity.class);
                i.putExtra("title", title);
                i.putExtra("description", description);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return true;
    }

    /**
     * Moves the star image to the window position of view over the first 200 ms, fades it out from
     * 200 ms to 400 ms, then runs runnable when the set ends; each call replaces animatorSet.
     */
    public final void animateToView(final ImageView starImage, View view, final Runnable runnable) {
        int[] targetLocationInWindow = new int[2];
        // The target is a window coordinate, while the x and y properties are relative to the
        // star's parent, so the parent's own window coordinate is taken off.
        view.getLocationInWindow(targetLocationInWindow);
        int[] parentLocationInWindow = new int[2];
        ((View) starImage.getParent()).getLocationInWindow(parentLocationInWindow);

        // Example: a target at window x 300 inside a parent at window x 100 gives an x of 200.
        ObjectAnimator moveXAnimation = ObjectAnimator.ofFloat(starImage, "x", starImage.getX(), targetLocationInWindow[0] - parentLocationInWindow[0]);
        moveXAnimation.setDuration(200);

        ObjectAnimator moveYAnimation = ObjectAnimator.ofFloat(starImage, "y", starImage.getY(), targetLocationInWindow[1] - parentLocationInWindow[1]);
        moveYAnimation.setDuration(200);

        ObjectAnimator starChangeAlphaAnimation = ObjectAnimator.ofFloat(starImage, "alpha", 1.0f, 0.0f);
        starChangeAlphaAnimation.setDuration(200);
        starChangeAlphaAnimation.setStartDelay(200);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveXAnimation, moveYAnimation, starChangeAlphaAnimation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd is also called after cancel, so the cancel in onDestroy still
                // runs runnable.
                if (runnable != null)
                    runnable.run();
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish so the same close-animation choice applies as for the close
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The override has to follow finish to affect this exit.
        if (transitionEnabled)
            overridePendingTransition(closeEnterAnimation, closeExitAnimation);
    }

    public void onDismissButtonClicked(View view) {
        finish();
    }

    /**
     * A one-to-four rating reports a reject and closes without the close animation; the stored
     * count is left alone, so it counts as one ordinary showing.
     */
    public void onRatingButton1to4Clicked(View view) {
        if (ratingClickListener != null) {
            ratingClickListener.onClickReject();
        }
        transitionEnabled = false;
        finish();
    }

    public void onRatingButtonClicked(View view) {
        if (ratingClickListener != null) {
            ratingClickListener.onClickFiveStart();
        }
        transitionEnabled = false;
        finish();
        // The activity still exists after finish returns, so gotoGP can start the store and write
        // preferences.
        gotoGP();
    }

    public void gotoGP() {
        try {
            String packageName = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store app is tried first by its package; if nothing resolves, the web page is
            // tried, and if neither resolves nothing opens.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Runs even when no store opened. It stores one more than the cached limit, so shouldShow
        // returns false from then on unless the limit is raised above it. Example: limit 1 stores
        // 2.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        editor.putInt("recommend_count", popTotalCount + 1);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        // Each star's point animation is stopped and its image reset to the plain star drawable.
        for (StarViewPoint starPoint : starPoints) {
            starPoint.stopPointSpread();
        }
        for (ImageView starImage : starImages) {
            starImage.setImageResource(R.drawable.ic_rating_star);
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        super.onDestroy();
        // The listener is static and is cleared when the screen ends, but kept when it is only
        // recreated for a configuration change, so callers must set it again before each launch.
        if (!isChangingConfigurations()) ratingClickListener = null;

    }
}
