/*
 * Replacement written for this project: stands in for the author's commonSense
 * GeneralizedProcrustes, which no registry serves. Only the members that Wings uses; the SVD is
 * commons-math3's.
 */
package commonSense.math.linear.geometrics;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

import commonSense.math.linear.Matrix;

/**
 * Generalized Procrustes superimposition of shapes given as k x d matrices (one landmark a row):
 * each shape is centred, scaled to unit centroid size when scale is set, and rotated (without
 * reflection) onto the mean shape, which is recomputed until it no longer changes.
 */
public class GeneralizedProcrustes {
    private static final int MAX_ITERATIONS = 100;
    private static final double TOLERANCE = 1e-12;
    private final RealMatrix[] shapes;

    public GeneralizedProcrustes(Matrix[] shapes) {
        this(shapes, true);
    }

    /**
     * @param scale whether the shapes are scaled to unit centroid size
     */
    public GeneralizedProcrustes(Matrix[] shapes, boolean scale) {
        this.shapes = new RealMatrix[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            this.shapes[i] = centre(new Array2DRowRealMatrix(shapes[i].getData()));
            if (scale) {
                this.shapes[i] = this.shapes[i].scalarMultiply(1.0 / this.shapes[i].getFrobeniusNorm());
            }
        }
        superimpose();
    }

    /**
     * @return the superimposed shapes, in the order given
     */
    public Matrix[] getShapeMatrices() {
        Matrix[] result = new Matrix[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            result[i] = new Matrix(shapes[i].getData());
        }
        return result;
    }

    private void superimpose() {
        if (shapes.length == 0) {
            return;
        }
        RealMatrix mean = shapes[0].scalarMultiply(1.0 / shapes[0].getFrobeniusNorm());
        for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
            RealMatrix sum = mean.scalarMultiply(0.0);
            for (int i = 0; i < shapes.length; i++) {
                shapes[i] = shapes[i].multiply(rotation(shapes[i], mean));
                sum = sum.add(shapes[i]);
            }
            RealMatrix newMean = sum.scalarMultiply(1.0 / sum.getFrobeniusNorm());
            double change = newMean.subtract(mean).getFrobeniusNorm();
            mean = newMean;
            if (change < TOLERANCE) {
                break;
            }
        }
    }

    /**
     * @return the rotation R that brings shape closest to target as shape * R
     */
    private static RealMatrix rotation(RealMatrix shape, RealMatrix target) {
        SingularValueDecomposition svd = new SingularValueDecomposition(shape.transpose().multiply(target));
        RealMatrix u = svd.getU();
        RealMatrix r = u.multiply(svd.getVT());
        if (new LUDecomposition(r).getDeterminant() < 0) {
            // No reflection: turn the axis of the smallest singular value round.
            int last = u.getColumnDimension() - 1;
            u.setColumnVector(last, u.getColumnVector(last).mapMultiply(-1.0));
            r = u.multiply(svd.getVT());
        }
        return r;
    }

    private static RealMatrix centre(RealMatrix shape) {
        for (int c = 0; c < shape.getColumnDimension(); c++) {
            double[] column = shape.getColumn(c);
            double mean = 0.0;
            for (double v : column) {
                mean += v;
            }
            mean /= column.length;
            for (int r = 0; r < column.length; r++) {
                shape.setEntry(r, c, column[r] - mean);
            }
        }
        return shape;
    }
}
