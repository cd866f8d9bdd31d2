/*
 * Interpolator with two parabolic bumps: a peak of 0.6 at t=0.125 (0 at t=0), a peak of 0.3 at
 * t=0.625 (0 at t=0.5), and 0 elsewhere, including t from 0.25 to 0.5 and from 0.75 up.
 */
package com.example.commonbus.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator {

	public DropBounceInterpolator() {
	}

	public DropBounceInterpolator(Context context, AttributeSet attrs) {

	}

	@Override
	public float getInterpolation(float t) {

		float inter = 0.0f;
		if (t < 0.25f) {
			inter = -38.4f * (float) Math.pow(t - 0.125, 2) + 0.6f;
		}

		else if (t >= 0.5f && t < 0.75f)
			inter = -19.2f * (float) Math.pow(t - 0.625, 2) + 0.3f;
		return inter;

	}

}
