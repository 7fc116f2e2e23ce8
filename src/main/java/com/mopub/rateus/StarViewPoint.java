/*
 * A repeating 0-to-1 animator stores its value in progress and redraws; onDraw places eight dots
 * on a circle whose radius grows from zero to half the smaller side while alpha falls from 255 to
 * 0.
 */
package com.mopub.rateus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Points that spread out from the centre of a star and fade, over and over, until stopped.
 */
public class StarViewPoint extends View {
    public static final int POINTS = 8;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator spread;
    public float progress;

    public StarViewPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 193, 7));
    }

    public void startPointSpread() {
        // Cancels any running animator first, so two never drive progress at once.
        stopPointSpread();
        spread = ValueAnimator.ofFloat(0f, 1f);
        spread.setDuration(800);
        spread.setRepeatCount(ValueAnimator.INFINITE);
        spread.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spread.start();
    }

    public void stopPointSpread() {
        if (spread != null) {
            spread.cancel();
            spread = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while stopped, which is why the invalidate in stopPointSpread clears
        // the dots.
        if (spread == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * progress;
        // e.g. progress 0.25 gives alpha 191 and a quarter of the full radius.
        paint.setAlpha((int) (255 * (1f - progress)));
        for (int i = 0; i < POINTS; i++) {
            double angle = 2 * Math.PI * i / POINTS;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                    cy + (float) (radius * Math.sin(angle)), 4f, paint);
        }
    }
}
