/*
 * Constant-rate ease that scales change by the elapsed fraction of duration.
 */
package com.drabelio.custom.anim.interpolators;

public class LinearInterpolator implements Interpolator {

	public float interpolate(float change, float time, float duration) {
		return change * time / duration;
	}
}
