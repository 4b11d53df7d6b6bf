package kim.bin.bio.wings.spline;

import commonSense.math.linear.PointXD;

/**
 * The curve of a clamped B-spline of degree three (lower when it has fewer than four control
 * points) over the parameter range 0 to 1 with uniform inner knots: it starts at the first control
 * point and ends at the last.
 */
public class BSplineMath {
    private static final int SAMPLES_PER_POINT = 50;
    private final double[][] controlPoints;
    private final int degree;
    private final double[] knots;

    public BSplineMath(double[][] controlPoints) {
        this.controlPoints = controlPoints;
        int n = controlPoints.length;
        degree = Math.min(3, n - 1);
        knots = new double[n + degree + 1];
        for (int i = 0; i < knots.length; i++) {
            knots[i] = Math.min(1.0, Math.max(0.0, (double) (i - degree) / (n - degree)));
        }
    }

    /**
     * @return the curve point at parameter t (de Boor's algorithm)
     */
    public double[] getPoint(double t) {
        int n = controlPoints.length;
        int span = degree;
        while (span < n - 1 && knots[span + 1] <= t) {
            span++;
        }
        double[][] d = new double[degree + 1][];
        for (int j = 0; j <= degree; j++) {
            d[j] = controlPoints[span - degree + j].clone();
        }
        for (int r = 1; r <= degree; r++) {
            for (int j = degree; j >= r; j--) {
                int i = span - degree + j;
                double alpha = (t - knots[i]) / (knots[i + degree + 1 - r] - knots[i]);
                for (int c = 0; c < d[j].length; c++) {
                    d[j][c] = (1.0 - alpha) * d[j - 1][c] + alpha * d[j][c];
                }
            }
        }
        return d[degree];
    }

    /**
     * @return the parameter of the curve point nearest to p
     */
    public double findClosestParameter(double[] p) {
        int samples = SAMPLES_PER_POINT * controlPoints.length;
        int best = 0;
        double bestDistance = distance(getPoint(0.0), p);
        for (int i = 1; i <= samples; i++) {
            double d = distance(getPoint((double) i / samples), p);
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        // Narrows the neighbourhood of the best sample down by ternary search.
        double low = Math.max(0.0, (best - 1.0) / samples), high = Math.min(1.0, (best + 1.0) / samples);
        for (int i = 0; i < 40; i++) {
            double a = low + (high - low) / 3.0, b = high - (high - low) / 3.0;
            if (distance(getPoint(a), p) < distance(getPoint(b), p)) {
                high = b;
            } else {
                low = a;
            }
        }
        return (low + high) / 2.0;
    }

    /**
     * @return the curve point nearest to p
     */
    public PointXD findClosestPoint(double[] p) {
        return new PointXD(getPoint(findClosestParameter(p)));
    }

    /**
     * @return the index of the first control point whose Greville abscissa lies beyond t, kept
     *         between the two ends: a point inserted there lies between its neighbours along the curve
     */
    public int getInsertIndex(double t) {
        int index = 1;
        while (index < controlPoints.length - 1 && greville(index) <= t) {
            index++;
        }
        return index;
    }

    /**
     * @return n points spread evenly along the curve by arc length, the first and last at its ends
     */
    public double[][] getEvenlySpacedPoints(int n) {
        int samples = SAMPLES_PER_POINT * controlPoints.length;
        double[][] curve = new double[samples + 1][];
        double[] length = new double[samples + 1];
        for (int i = 0; i <= samples; i++) {
            curve[i] = getPoint((double) i / samples);
            length[i] = i == 0 ? 0.0 : length[i - 1] + Math.sqrt(distance(curve[i - 1], curve[i]));
        }
        double[][] points = new double[n][];
        int i = 0;
        for (int k = 0; k < n; k++) {
            double target = n == 1 ? 0.0 : length[samples] * k / (n - 1);
            while (i < samples - 1 && length[i + 1] < target) {
                i++;
            }
            double step = length[i + 1] - length[i];
            double f = step == 0.0 ? 0.0 : Math.min(1.0, (target - length[i]) / step);
            points[k] = new double[curve[i].length];
            for (int c = 0; c < curve[i].length; c++) {
                points[k][c] = curve[i][c] + f * (curve[i + 1][c] - curve[i][c]);
            }
        }
        return points;
    }

    private double greville(int i) {
        double sum = 0.0;
        for (int j = 1; j <= degree; j++) {
            sum += knots[i + j];
        }
        return sum / degree;
    }

    /**
     * @return the squared distance between two points
     */
    static double distance(double[] a, double[] b) {
        double sum = 0.0;
        for (int c = 0; c < Math.min(a.length, b.length); c++) {
            sum += (a[c] - b[c]) * (a[c] - b[c]);
        }
        return sum;
    }
}
