/*
 * Wraps one scrolling child and, when that child is at its top, takes over downward drags to draw
 * a wave whose depth follows the finger. On release, WaveView animates the wave back, and a pull
 * past 64 dp starts refreshing: the flag is set, a drop circle is shown and the listener is
 * called. setRefreshing(false) shrinks the circle away. WaveView keeps a single animator, so
 * starting the release or the shrink animation cancels whichever was running.
 */
package com.example.commonbuss.view.widget;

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
 * Pull-to-refresh around one scrolling child: pulling down at the child's top draws a wave;
 * released far enough, it calls the listener and shows a drop until refreshing ends.
 */
public class WaveSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Public so callers can reach the overlay directly; it is the view that draws both wave and
     * circle.
     */
    public WaveView mWaveView;
    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;
    private final int mTouchSlop;
    /**
     * Pull needed to trigger a refresh, in pixels: 64 dp, so 128 px at density 2.
     */
    private final float mRefreshDistance;

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = 64 * getResources().getDisplayMetrics().density;
        mWaveView = new WaveView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's first declared child must be the scrolling view. The wave overlay is added
        // after it, so it is drawn on top and fills the whole layout.
        mTarget = getChildAt(0);
        addView(mWaveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setWaveColor(int color) {
        mWaveView.wavePaint.setColor(color);
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first colour is used, and it colours the circle's ring; an empty argument array
        // throws ArrayIndexOutOfBoundsException.
        mWaveView.circlePaint.setColor(colors[0]);
    }

    public void setRefreshing(boolean refreshing) {
        // Also guards against a second refresh: intercepting and the release check both read this
        // flag.
        mRefreshing = refreshing;
        if (refreshing) {
            // The circle appears at full size at once; only hiding it is animated.
            mWaveView.showCircle();
        } else {
            mWaveView.startDisappearCircleAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down position is recorded here, because the intercept sees every gesture's down
            // event before any child does.
            mDownY = ev.getY();
        }
        // Steals the gesture only on a move more than touch slop below the down point while idle,
        // and only when the child cannot scroll further up.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
                && ev.getY() - mDownY > mTouchSlop && !mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger's travel, never negative: a 200 px drag gives a 100 px pull, and an
        // upward drag gives 0.
        float pull = Math.max(0, (ev.getY() - mDownY) / 2);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            mWaveView.setWave(pull);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mWaveView.release(pull);
            // The threshold is compared with the halved pull, so at density 2 the finger must
            // travel more than 256 px. A listener must have been set.
            if (pull > mRefreshDistance && !mRefreshing) {
                setRefreshing(true);
                mListener.onRefresh();
            }
        }
        // Claims every event so the rest of the gesture keeps coming here rather than to the
        // child.
        return true;
    }

    /**
     * Draws the wave over the top edge while pulling and the drop circle while refreshing.
     */
    public static class WaveView extends View {
        /**
         * Package-visible so the outer class's setters can recolour it; it also fills the drop
         * behind the ring.
         */
        final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private float waveDepth;
        private float circleScale;
        private ValueAnimator animator;

        public WaveView(Context context) {
            super(context);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        void setWave(float depth) {
            waveDepth = depth;
            invalidate();
        }

        /**
         * The released wave falls back and bounces twice before lying flat.
         */
        void release(final float depth) {
            // Each frame sets the depth to the released depth times the animated value, so the
            // wave's shape over time is whatever DropBounceInterpolator maps 0..1 to.
            animate(0, 1, new DropBounceInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    waveDepth = depth * (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
        }

        void showCircle() {
            circleScale = 1;
            invalidate();
        }

        public void startDisappearCircleAnimation() {
            // Shrinks from the current scale rather than from 1, so a shrink started mid-animation
            // continues smoothly.
            animate(circleScale, 0, null, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    circleScale = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
        }

        private void animate(float from, float to, DropBounceInterpolator interpolator,
                             ValueAnimator.AnimatorUpdateListener listener) {
            // One animator is shared, so a new animation cancels any running one, and two never
            // write the view's state at once.
            if (animator != null) {
                animator.cancel();
            }
            // 800 ms with an interpolator and 300 ms without. A null interpolator makes
            // ValueAnimator run linearly.
            animator = ValueAnimator.ofFloat(from, to).setDuration(interpolator == null ? 300 : 800);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(listener);
            animator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            if (waveDepth > 0) {
                path.reset();
                path.lineTo(w, 0);
                // The curve runs from the top-right corner back to the origin, with its control
                // point at twice the depth, so its lowest point lies exactly at waveDepth. For
                // depth 50 the control point is at y = 100 and the curve's middle at y = 50.
                path.quadTo(w / 2, waveDepth * 2, 0, 0);
                canvas.drawPath(path, wavePaint);
            }
            if (circleScale > 0) {
                // At density 2 and scale 1, r is 36: the centre lies 108 px down, the filled drop
                // has radius 46.8 and the ring 28.8.
                float r = 18 * getResources().getDisplayMetrics().density * circleScale;
                canvas.drawCircle(w / 2, 3 * r, 1.3f * r, wavePaint);
                canvas.drawCircle(w / 2, 3 * r, r * 0.8f, circlePaint);
            }
        }
    }
}
