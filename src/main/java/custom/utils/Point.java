/*
 * Android PointF under this package, built from two floats.
 */
package custom.utils;

import android.graphics.PointF;

public class Point extends PointF {

	public Point(float x, float y) {
		super(x, y);
	}
}
