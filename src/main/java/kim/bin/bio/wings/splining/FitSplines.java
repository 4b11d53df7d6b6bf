package kim.bin.bio.wings.splining;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import kim.bin.bio.wings.spline.BSplineMath;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;

/**
 * Fits the registered model onto the veins: each spline's control points are moved, a few times
 * over, so that its curve follows the ridge of the energy field. Each point along the curve looks
 * for the highest energy across the curve, each end for the nearest joint, and the control points
 * follow those targets by least squares, held back a little towards where they were.
 */
public class FitSplines {

	private static final int ITERATIONS = 10;
	private static final int SAMPLES_PER_POINT = 10;
	/** pixels searched on either side of the curve */
	private static final double SEARCH = 5.0;
	/** weight that holds a control point towards its place before the step */
	private static final double STIFFNESS = 1.0;

	private SplineGroup fitSplineGroup = null;
	private int[][] energy;

	/**
	 * @param registered the model placed on the image; null fits nothing
	 * @param energy the energy field, indexed [x][y]; null fits nothing
	 * @param joints the branch and end points of the veins, rows of {x, y}
	 * @param distortions the distortion factors of the individual, given to the fitted splines
	 */
	public FitSplines(SplineGroup registered, int[][] energy, double[][] joints, double[] distortions) {
		if (registered == null || energy == null)
			return;
		this.energy = energy;
		fitSplineGroup = new SplineGroup(registered.getNoSplines());
		for (int s = 0; s < registered.getNoSplines(); s++) {
			double[][] points = registered.getSpline(s).getData();
			for (int i = 0; i < ITERATIONS; i++)
				points = step(points, joints);
			fitSplineGroup.setSpline(s, new Spline(points, distortions));
		}
	}

	private double[][] step(double[][] points, double[][] joints) {
		int n = points.length, m = SAMPLES_PER_POINT * n;
		BSplineMath curve = new BSplineMath(points);
		// The curve of unit control points gives the weight of each control point at a parameter.
		double[][] unit = new double[n][n];
		for (int i = 0; i < n; i++)
			unit[i][i] = 1;
		BSplineMath basis = new BSplineMath(unit);
		RealMatrix normal = new Array2DRowRealMatrix(n, n);
		RealMatrix right = new Array2DRowRealMatrix(n, 2);
		for (int k = 0; k < m; k++) {
			double t = (double) k / (m - 1);
			double[] target = target(curve, t), p = curve.getPoint(t);
			double closest = SEARCH;
			for (int j = 0; (k == 0 || k == m - 1) && j < joints.length; j++) {
				double d = Math.hypot(joints[j][0] - p[0], joints[j][1] - p[1]);
				if (d < closest) {
					closest = d;
					target = joints[j];
				}
			}
			double[] weights = basis.getPoint(t);
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++)
					normal.addToEntry(i, j, weights[i] * weights[j]);
				for (int c = 0; c < 2; c++)
					right.addToEntry(i, c, weights[i] * target[c]);
			}
		}
		for (int i = 0; i < n; i++) {
			normal.addToEntry(i, i, STIFFNESS);
			for (int c = 0; c < 2; c++)
				right.addToEntry(i, c, STIFFNESS * points[i][c]);
		}
		return new LUDecomposition(normal).getSolver().solve(right).getData();
	}

	/**
	 * @return the point of highest energy on the line across the curve at t, or the curve point
	 *         itself when nothing there is higher
	 */
	private double[] target(BSplineMath curve, double t) {
		double[] p = curve.getPoint(t);
		double[] a = curve.getPoint(Math.max(0, t - 0.01)), b = curve.getPoint(Math.min(1, t + 0.01));
		double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
		if (length == 0)
			return p;
		double nx = (a[1] - b[1]) / length, ny = (b[0] - a[0]) / length;
		double[] best = p;
		double bestEnergy = energy(p[0], p[1]);
		for (double d = -SEARCH; d <= SEARCH; d += 0.5) {
			double e = energy(p[0] + d * nx, p[1] + d * ny);
			if (e > bestEnergy) {
				bestEnergy = e;
				best = new double[] { p[0] + d * nx, p[1] + d * ny };
			}
		}
		return best;
	}

	/** @return the energy at (x, y), interpolated between the pixels; 0 outside the image */
	private double energy(double x, double y) {
		int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
		if (x0 < 0 || y0 < 0 || x0 + 1 >= energy.length || y0 + 1 >= energy[0].length)
			return 0;
		double fx = x - x0, fy = y - y0;
		return (1 - fx) * ((1 - fy) * energy[x0][y0] + fy * energy[x0][y0 + 1])
				+ fx * ((1 - fy) * energy[x0 + 1][y0] + fy * energy[x0 + 1][y0 + 1]);
	}

	/** @return the fitted model, or null when no fit could be made */
	public SplineGroup getFitSplineGroup() {
		return fitSplineGroup;
	}
}
