package kim.bin.bio.wings.spline;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;

import commonSense.math.linear.Matrix;

/**
 * The control points of a clamped cubic B-spline (one vein), one row each, with the distortion
 * factors of the image it was fitted on.
 */
public class Spline extends Matrix {
    private final double[] distortions;

    public Spline(double[][] controlPoints, double[] distortions) {
        super(controlPoints);
        this.distortions = distortions.clone();
    }

    public double[] getDistortions() {
        return distortions.clone();
    }

    /**
     * @param sep the separator between the coordinates of a point
     * @param withPointCount starts with a line holding the number of points
     * @param linePerPoint one line per point; else all points on one line, separated by sep
     * @return the control points as CPFile and CPXFile read them back
     */
    public String getDataString(String sep, boolean withPointCount, boolean linePerPoint) {
        StringBuilder s = new StringBuilder();
        if (withPointCount) {
            s.append(getRowDimension()).append(linePerPoint ? "\n" : sep);
        }
        double[][] data = matrix.getDataRef();
        for (int row = 0; row < data.length; row++) {
            if (row > 0) {
                s.append(linePerPoint ? "\n" : sep);
            }
            for (int c = 0; c < data[row].length; c++) {
                s.append(c == 0 ? "" : sep).append(data[row][c]);
            }
        }
        return s.toString();
    }

    /**
     * Adds a control point between the two neighbours nearest to it along the curve; the end points
     * stay the ends.
     */
    public void insertControlPoint(double x, double y) {
        BSplineMath math = getBSplineMath();
        int index = math.getInsertIndex(math.findClosestParameter(new double[] {x, y}));
        double[][] data = matrix.getDataRef();
        double[][] points = new double[data.length + 1][];
        for (int row = 0, from = 0; row < points.length; row++) {
            points[row] = row == index ? new double[] {x, y} : data[from++];
        }
        matrix = new Array2DRowRealMatrix(points);
    }

    public void removeControlPoint(int row) {
        double[][] data = matrix.getDataRef();
        double[][] points = new double[data.length - 1][];
        for (int r = 0, to = 0; r < data.length; r++) {
            if (r != row) {
                points[to++] = data[r];
            }
        }
        matrix = new Array2DRowRealMatrix(points);
    }

    /**
     * @return the curve's begin point, which is the first control point
     */
    public double[] getBeginPoint() {
        return matrix.getRow(0);
    }

    /**
     * @return the curve's end point, which is the last control point
     */
    public double[] getEndPoint() {
        return matrix.getRow(getEndPointNo());
    }

    /**
     * @return the row of the last control point
     */
    public int getEndPointNo() {
        return getRowDimension() - 1;
    }

    /**
     * @return the curve of the current control points
     */
    public BSplineMath getBSplineMath() {
        return new BSplineMath(getData());
    }
}
