/*
 * Animates by redrawing itself: start records the start time and invalidates, and each onDraw
 * while running draws two fading rings and schedules the next frame 40 ms later. stop clears
 * running, so the next onDraw draws nothing and schedules no further frame.
 */
package com.example.commonbus.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that grow from the centre and fade while started, around the departure button.
 */
public class SeismicWaveView extends View {
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean running;

    public SeismicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2EA044);
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < 2; i++) {
            // Two rings half a period apart: at 750 ms ring 0 has phase 750/1500 = 0.5 (radius
            // half of max, alpha 80) and ring 1 has (750 + 750) % 1500 = 0, so it restarts at the
            // centre.
            float phase = ((elapsed + i * PERIOD / 2) % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (160 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, paint);
        }
        postInvalidateDelayed(40);
    }
}
