/*
 * A layout that adds four invisible, fixed-size circles, centred, behind its children in the
 * constructor. startRippleAnimation makes them visible and runs a single AnimatorSet. Each ring
 * gets its own endlessly repeating scale and fade animators, staggered so the rings leave the
 * centre at even intervals.
 */
package com.bratato.smartupdate.ripple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratato.smartupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that draws rings behind its children; once started, each ring spreads out from the
 * centre and fades, one after another, over and over.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RING_COUNT = 4;
    /**
     * Length of one ring cycle, in milliseconds.
     */
    private static final int DURATION = 3000;
    /**
     * A 64 dp ring grows to 384 dp.
     */
    private static final float MAX_SCALE = 6f;

    private final List<View> rings = new ArrayList<>();
    private AnimatorSet animatorSet;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp in pixels. For example, at density 2.0 this is 128 px.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        // One Paint is shared by every ring.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.ripple, null));
        for (int i = 0; i < RING_COUNT; i++) {
            View ring = new RingView(context, paint);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            ring.setVisibility(INVISIBLE);
            // Added at index i while the layout is still empty, so the rings come first in drawing
            // order and sit behind children added later.
            addView(ring, i, params);
            rings.add(ring);
        }
    }

    public void startRippleAnimation() {
        // A second call while the set is running does nothing.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < rings.size(); i++) {
            View ring = rings.get(i);
            ring.setVisibility(VISIBLE);
            // With four rings: 0, 750, 1500 and 2250 ms. Casting to long before multiplying keeps
            // the product out of int range.
            long delay = (long) i * DURATION / rings.size();
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "scaleX", 1f, MAX_SCALE), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "scaleY", 1f, MAX_SCALE), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART jumps each ring back to full size and full opacity every cycle.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    /** One filled circle, scaled and faded by the animation. */
    private static class RingView extends View {
        private final Paint paint;

        RingView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Using the smaller side keeps the circle inside a non-square view.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
