package kim.bin.bio.wings.spline;

import commonSense.math.linear.Matrix;

/**
 * The splines of one wing (or of the master model), numbered as in the landmark definition.
 */
public class SplineGroup {
    private final Spline[] splines;

    public SplineGroup(int noSplines) {
        splines = new Spline[noSplines];
    }

    public void setSpline(int splineNo, Spline spline) {
        splines[splineNo] = spline;
    }

    public Spline getSpline(int splineNo) {
        return splines[splineNo];
    }

    public int getNoSplines() {
        return splines.length;
    }

    /**
     * @return the number of the spline whose curve passes nearest to (x, y)
     */
    public int findClosestSpline(double x, double y) {
        double[] p = {x, y};
        int closest = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < splines.length; i++) {
            double d = BSplineMath.distance(splines[i].getBSplineMath().findClosestPoint(p).getCoordinates(), p);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * @return a deep copy: changing it leaves this group as it is
     */
    public SplineGroup splineGroupCopy() {
        SplineGroup copy = new SplineGroup(splines.length);
        for (int i = 0; i < splines.length; i++) {
            copy.setSpline(i, new Spline(splines[i].getData(), splines[i].getDistortions()));
        }
        return copy;
    }

    /**
     * @param n the number of semi-landmarks, spread evenly along the spline's curve
     * @param distortionCorrection coordinates times the spline's distortion factors
     * @param rotationCorrection turned about the first semi-landmark so that the line to the last
     *            one is horizontal
     * @return one row per semi-landmark
     */
    public Matrix getSemiLandMarks(int splineNo, int n, boolean distortionCorrection, boolean rotationCorrection) {
        Spline spline = splines[splineNo];
        double[][] points = spline.getBSplineMath().getEvenlySpacedPoints(n);
        double[] dis = spline.getDistortions();
        for (double[] p : points) {
            for (int c = 0; distortionCorrection && c < p.length; c++) {
                p[c] *= dis[c];
            }
        }
        if (rotationCorrection) {
            double[] first = points[0], last = points[n - 1];
            double angle = -Math.atan2(last[1] - first[1], last[0] - first[0]);
            double cos = Math.cos(angle), sin = Math.sin(angle), x0 = first[0], y0 = first[1];
            for (double[] p : points) {
                double dx = p[0] - x0, dy = p[1] - y0;
                p[0] = x0 + cos * dx - sin * dy;
                p[1] = y0 + sin * dx + cos * dy;
            }
        }
        return new Matrix(points);
    }
}
