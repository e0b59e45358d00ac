/*
 * A mutable pair of a radius and an angle, in polar form.
 */
package custom.utils;

public class Polar {

	public float r, angle;

	public Polar(float r, float angle) {
		this.r = r;
		this.angle = angle;
	}
}
