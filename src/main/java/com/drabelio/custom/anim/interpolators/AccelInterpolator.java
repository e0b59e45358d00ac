/*
 * Accelerating ease: returns change times (time/duration)^(1+factor). For example, factor 1 at
 * half time gives change/4.
 */
package com.drabelio.custom.anim.interpolators;

public class AccelInterpolator implements Interpolator {

	private float factor;

	public AccelInterpolator(float factor) {
		this.factor = factor;
	}

	public float interpolate(float change, float time, float duration) {
		return change * (float) Math.pow(time / duration, 1 + factor);
	}
}
