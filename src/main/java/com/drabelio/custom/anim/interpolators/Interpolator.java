package com.drabelio.custom.anim.interpolators;

/**
 * Easing: interpolate(change, time, duration) gives 0 at time 0 and change at time == duration.
 */
public interface Interpolator {

	float interpolate(float change, float time, float duration);
}
