/*
 * Decelerating mirror of the accelerating ease. For example, factor 1 at half time gives 3/4 of
 * change.
 */
package com.drabelio.custom.anim.interpolators;

public class DecelInterpolator implements Interpolator {

	private float factor;

	public DecelInterpolator(float factor) {
		this.factor = factor;
	}

	public float interpolate(float change, float time, float duration) {
		return change * (1 - (float) Math.pow(1 - time / duration, 1 + factor));
	}
}
