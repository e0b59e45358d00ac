/*
 * Checks Line angles and intersections and CubicBezier evaluation against small hand-worked
 * coordinates.
 */
package custom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Line and CubicBezier, which the guides snap strokes with. */
public class GeometryTest {

	@Test
	public void lineAngleCoversAllQuadrants() {
		// The expected angles run from 0 to 2π counterclockwise from +x, so (1,-1) gives 7π/4
		// rather than -π/4.
		assertEquals(Math.PI / 4, new Line(0, 0, 1, 1).getAngle(), 1e-5);
		assertEquals(3 * Math.PI / 4, new Line(0, 0, -1, 1).getAngle(), 1e-5);
		assertEquals(5 * Math.PI / 4, new Line(0, 0, -1, -1).getAngle(), 1e-5);
		assertEquals(7 * Math.PI / 4, new Line(0, 0, 1, -1).getAngle(), 1e-5);
		assertEquals(Math.PI, new Line(0, 0, -1, 0).getAngle(), 1e-5);
	}

	@Test
	public void linesIntersectUnlessParallel() {
		Point p = new Line(0, 0, 2, 2).intersectsAt(new Line(0, 2, 2, 0));
		assertEquals(1, p.x, 1e-5);
		assertEquals(1, p.y, 1e-5);
		// Both lines have slope 1 and are offset by 1, so they never cross and null is expected.
		assertNull(new Line(0, 0, 1, 1).intersectsAt(new Line(0, 1, 1, 2)));
	}

	@Test
	public void bezierRunsFromFirstToLastPoint() {
		CubicBezier c = new CubicBezier(0, 0, 0, 8, 8, 8, 8, 0);
		assertEquals(0, c.getPointAtT(0).x, 1e-5);
		assertEquals(8, c.getPointAtT(1).x, 1e-5);
		// At t=0.5 the Bernstein weights are 1/8, 3/8, 3/8, 1/8, so y = 3/8·8 + 3/8·8 = 6.
		assertEquals(6, c.getPointAtT(0.5f).y, 1e-5);
	}
}
