/*
 * Maps animation time to a bounce height: an arch from 0 to 0.25 peaking at 0.6 at 0.125, then
 * zero until 0.5, then a smaller arch peaking at 0.3 at 0.625, then zero again.
 */
package com.example.commonbuss.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator{

	@Override
	public float getInterpolation(float input) {
		return input < 0.25f ? -38.4f * (float) Math.pow((input - 1f / 8f), 2) + .6f
				: ((input >= .5 && input < .75) ? -19.2f
						* (float) Math.pow((input - 5f / 8f), 2) + .3f : 0f);
	}
	
	public DropBounceInterpolator(){
		
	}
	
	public DropBounceInterpolator(Context context,
			AttributeSet attrs) {

	}
}
