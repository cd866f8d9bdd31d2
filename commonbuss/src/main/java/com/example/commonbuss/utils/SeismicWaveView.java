/*
 * An animator moves a fraction from 0 to 1 every 1.5 s and repeats without end; each update stores
 * the fraction and calls invalidate, and onDraw draws two rings from it. start does nothing while
 * an animator exists, and stop cancels it and redraws, and onDraw draws nothing while animator is
 * null.
 */
package com.example.commonbuss.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that swell outwards from the centre and fade, from start() until stop().
 */
public class SeismicWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public SeismicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2EA044);
    }

    public void start() {
        // A second start is ignored, so only one animator ever runs.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1).setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                fraction = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The redraw after cancel clears the last frame, because onDraw now returns early.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        // The radius reaches at most half the shorter side, so the rings stay inside the view.
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 2; i++) {
            // The rings are half a cycle apart: at fraction 0.25, f is 0.25 and 0.75, with alpha
            // 120 and 40 and radius max times f, so each ring fades as it grows.
            float f = (fraction + i / 2f) % 1;
            paint.setAlpha((int) (160 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
        }
    }
}
