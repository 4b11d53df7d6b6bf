/*
 * Replacement written for this project: stands in for the author's commonSense PointXD, which
 * no registry serves. Only the members that Wings uses.
 */
package commonSense.math.linear;

/**
 * A point with any number of coordinates.
 */
public class PointXD {
    private final double[] coordinates;

    public PointXD(double... coordinates) {
        this.coordinates = coordinates.clone();
    }

    public double[] getCoordinates() {
        return coordinates.clone();
    }
}
