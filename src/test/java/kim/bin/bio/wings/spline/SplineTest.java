/*
 * Checks Spline and SplineGroup on small hand-made curves. The curve meets its first and last
 * control points and finds closest points on itself. Control points are inserted in curve order
 * and removed again. A group finds the nearest spline, copies its splines deeply and spreads
 * semi-landmarks along a spline.
 */
package kim.bin.bio.wings.spline;

import static org.junit.jupiter.api.Assertions.*;

import commonSense.math.linear.Matrix;

import org.junit.jupiter.api.Test;

class SplineTest {
	static final double[] DIS = {1.0, 0.5};

	private static Spline arc() {
		// Four control points from (0, 0) to (300, 100), so the last index, and the expected end
		// point number, is 3.
		return new Spline(new double[][] {{0, 0}, {100, 0}, {200, 100}, {300, 100}}, DIS);
	}

	@Test
	void curveRunsFromFirstToLastControlPointAndClosestPointLiesOnIt() {
		Spline s = arc();
		assertArrayEquals(new double[] {0, 0}, s.getBSplineMath().getPoint(0.0), 1e-12);
		assertArrayEquals(new double[] {300, 100}, s.getBSplineMath().getPoint(1.0), 1e-12);
		assertEquals(3, s.getEndPointNo());
		double[] onCurve = s.getBSplineMath().getPoint(0.4);
		double[] closest = s.getBSplineMath().findClosestPoint(new double[] {onCurve[0] + 0.5, onCurve[1] - 3}).getCoordinates();
		// The query lies (0.5, -3) off a curve point, about 3.04 away, so the closest point must
		// fall within 3.5 of that curve point.
		assertEquals(0.0, Math.hypot(closest[0] - onCurve[0], closest[1] - onCurve[1]), 3.5);
		// (400, 150) lies beyond the end of the curve, so the closest point is the end point (300,
		// 100) itself.
		assertArrayEquals(new double[] {300, 100}, s.getBSplineMath().findClosestPoint(new double[] {400, 150}).getCoordinates(), 1e-6);
	}

	@Test
	void controlPointsAreInsertedBetweenTheirNeighboursAlongTheCurveAndRemoved() {
		Spline s = arc();
		s.insertControlPoint(150, 50);
		assertArrayEquals(new double[][] {{0, 0}, {100, 0}, {150, 50}, {200, 100}, {300, 100}}, s.getData());
		// (-20, 0) lies before the curve's start, yet it is expected at index 1, and the begin
		// point stays (0, 0).
		s.insertControlPoint(-20, 0);
		assertArrayEquals(new double[] {-20, 0}, s.getData()[1]);
		assertArrayEquals(new double[] {0, 0}, s.getBeginPoint());
		// Removing index 1 drops (-20, 0); (150, 50) then sits at index 2, so the second removal
		// drops it.
		s.removeControlPoint(1);
		s.removeControlPoint(2);
		assertArrayEquals(new double[][] {{0, 0}, {100, 0}, {200, 100}, {300, 100}}, s.getData());
	}

	@Test
	void groupFindsNearestSplineCopiesDeeplyAndSpreadsSemiLandMarks() {
		SplineGroup group = new SplineGroup(2);
		group.setSpline(0, arc());
		group.setSpline(1, new Spline(new double[][] {{0, 200}, {300, 200}}, DIS));
		assertEquals(1, group.findClosestSpline(150, 180));
		assertEquals(0, group.findClosestSpline(150, 60));

		SplineGroup copy = group.splineGroupCopy();
		copy.getSpline(1).setEntry(0, 0, 50);
		assertEquals(0.0, group.getSpline(1).getData()[0][0]);

		Matrix semi = group.getSemiLandMarks(1, 4, true, false);
		// Four points over the 300-long line come out 100 apart, and under these flags their y is
		// expected to be 100, not the line's 200.
		assertArrayEquals(new double[][] {{0, 100}, {100, 100}, {200, 100}, {300, 100}}, semi.getData());
		double[][] turned = group.getSemiLandMarks(0, 5, false, true).getData();
		// With the last flag set, the first and fifth points are expected at the same height,
		// although the arc's ends differ by 100 in y.
		assertEquals(turned[0][1], turned[4][1], 1e-9);
	}
}
