/*
 * Turns a downward drag on a scrolling child into a pull-to-refresh gesture, and draws its
 * feedback in a view laid over that child. The outer layout takes over touches once the child sits
 * at its top. It turns the drag distance into a pull fraction of an 80 dp threshold, and on
 * release either starts a refresh or springs back. WaveView holds the drawing state (pull, drop,
 * scale); the layout and the animators write it and onDraw reads it. setRefreshing(true) starts
 * the drop animation and setRefreshing(false) ends it.
 */
package com.example.commonbus.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around one scrolling child: pulled down while the child is at its top, a wave
 * grows over it; let go past the threshold, a drop bounces in the wave and onRefresh is called
 * until setRefreshing(false) makes the drop disappear.
 */
public class WaveSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public final WaveView mWaveView;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final float threshold;
    private final int touchSlop;

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80 dp in pixels, e.g. 160 px at density 2. It is both the release distance that starts a
        // refresh and the wave depth at pull 1.
        threshold = 80 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWaveView = new WaveView(context, threshold);
    }

    /** The wave is added after the inflated child, so it is drawn over it. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mWaveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first color is used, and an empty array throws ArrayIndexOutOfBoundsException.
        mWaveView.dropColor = colors[0];
    }

    public void setWaveColor(int color) {
        mWaveView.waveColor = color;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            mWaveView.startDropAnimation();
        } else {
            mWaveView.startDisappearCircleAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Takes over the gesture only for a downward move longer than the touch slop, while no
        // refresh runs and the first child (the inflated content) can no longer scroll up. downY
        // is taken on every DOWN because this method sees each new gesture first.
        return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Upward drags count as zero. On MOVE the pull is a fraction of the threshold, capped at
        // 1.5: with a 160 px threshold, 200 px gives 1.25, and 300 px gives 1.5 instead of 1.875.
        float pull = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mWaveView.setPull(Math.min(pull / threshold, 1.5f));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release at or beyond the threshold starts the drop before the listener is
                // told. A shorter release flattens the wave at once, with no animation.
                if (pull >= threshold) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    mWaveView.setPull(0);
                }
                break;
        }
        // While refreshing, events are not consumed, so the rest of the gesture falls through.
        // Otherwise returning true, even for a DOWN the child ignored, keeps the later events
        // coming here.
        return !refreshing;
    }

    /** Draws the wave (its depth a share of the threshold) and the drop in it. */
    public static class WaveView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float height;
        int waveColor = 0xFF2E7DD7, dropColor = 0xFFFFFFFF;
        /**
         * pull is the wave depth as a share of height, drop is the drop's animated offset, and
         * scale is the drop's size factor, where 0 hides the drop.
         */
        private float pull, drop, scale;
        private ValueAnimator animator;

        WaveView(Context context, float height) {
            super(context);
            this.height = height;
        }

        void setPull(float pull) {
            this.pull = pull;
            // Dragging hides the drop; only startDropAnimation shows it again.
            scale = 0;
            invalidate();
        }

        /** The drop falls into the full wave and bounces there until the refresh ends. */
        void startDropAnimation() {
            pull = 1;
            scale = 1;
            run(ValueAnimator.ofFloat(0, 1), 1000, new DropBounceInterpolator());
            // Repeats until startDisappearCircleAnimation replaces this animator and cancels it
            // through run.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    drop = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        /** The drop shrinks away and the wave flattens. */
        public void startDisappearCircleAnimation() {
            final float from = pull;
            // A null interpolator leaves ValueAnimator with linear timing, so the drop and the
            // wave shrink evenly over 300 ms.
            run(ValueAnimator.ofFloat(1, 0), 300, null);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float v = (Float) a.getAnimatedValue();
                    // min keeps scale from growing: a drop already hidden stays hidden, and a
                    // shown one shrinks with v. pull scales the value it had when the animation
                    // began, e.g. from 1 and v 0.5 give half the threshold in depth.
                    scale = Math.min(scale, v);
                    pull = from * v;
                    invalidate();
                }
            });
            animator.start();
        }

        private void run(ValueAnimator next, long duration, DropBounceInterpolator interpolator) {
            // Cancelling first means only one animator ever writes pull, drop and scale. Callers
            // must add their listener after this call, because it replaces the field.
            if (animator != null) {
                animator.cancel();
            }
            animator = next;
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // depth is in pixels, so pull 1 gives exactly height.
            float w = getWidth(), depth = pull * height;
            if (depth > 0) {
                paint.setColor(waveColor);
                path.reset();
                path.lineTo(w, 0);
                path.lineTo(w, depth * 0.4f);
                // The curve's lowest point, at mid-width, is 0.25 x 0.4 + 0.5 x 1.6 + 0.25 x 0.4 =
                // 1.0 times depth. So the wave's bottom reaches depth while its edges stay at 0.4
                // depth.
                path.quadTo(w / 2, depth * 1.6f, 0, depth * 0.4f);
                path.close();
                canvas.drawPath(path, paint);
            }
            if (scale > 0) {
                paint.setColor(dropColor);
                // The drop is centred at half of height plus drop times height, with a radius of a
                // fifth of height times scale.
                canvas.drawCircle(w / 2, height * (0.5f + drop), height * 0.2f * scale, paint);
            }
        }
    }
}
