/*
 * Replacement written for this project: stands in for the author's commonSense Matrix, which
 * no registry serves. Only the members that Wings uses; the numbers are held in commons-math3.
 */
package commonSense.math.linear;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;

/**
 * A matrix of doubles. Subclasses may replace the whole matrix, for example to add a row.
 */
public class Matrix {
    protected Array2DRowRealMatrix matrix;

    public Matrix(double[][] data) {
        matrix = new Array2DRowRealMatrix(data);
    }

    public int getRowDimension() {
        return matrix.getRowDimension();
    }

    public int getColumnDimension() {
        return matrix.getColumnDimension();
    }

    /**
     * @return a copy of the entries, one array per row
     */
    public double[][] getData() {
        return matrix.getData();
    }

    public void setEntry(int row, int column, double value) {
        matrix.setEntry(row, column, value);
    }

    /**
     * @return all entries row by row on one line, separated by sep
     */
    public String toLinearString(String sep) {
        StringBuilder s = new StringBuilder();
        for (double[] row : matrix.getDataRef()) {
            for (double value : row) {
                if (s.length() > 0) {
                    s.append(sep);
                }
                s.append(value);
            }
        }
        return s.toString();
    }
}
