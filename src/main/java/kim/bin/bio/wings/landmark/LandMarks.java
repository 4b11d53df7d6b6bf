package kim.bin.bio.wings.landmark;

import commonSense.math.linear.Matrix;

/**
 * The landmarks of one individual, located on its spline group, with what is needed to correct
 * them: its distortion factors and its two user marks.
 */
public class LandMarks {
    private final LandMarkDefinition definition;
    private final double[][] points;
    private final double[] distortions;
    private final double[][] userMarks;

    /**
     * @param points one row per landmark of the definition, in its order
     * @param userMarks the two user marks, {x, y} each
     */
    public LandMarks(LandMarkDefinition definition, double[][] points, double[] distortions, double[][] userMarks) {
        this.definition = definition;
        this.points = points;
        this.distortions = distortions;
        this.userMarks = userMarks;
    }

    /**
     * @param onlySubset only the landmarks of the subset
     * @param distortionCorrection coordinates times the distortion factors
     * @param rotationCorrection turned about the first user mark so that the line between the two
     *            user marks is horizontal
     * @return one row per landmark
     */
    public Matrix getCorrectedDataMatrix(boolean onlySubset, boolean distortionCorrection, boolean rotationCorrection) {
        int n = definition.getNoLandMarks(onlySubset);
        double[][] data = new double[n][];
        double[] mark1 = correct(userMarks[0], distortionCorrection);
        double[] mark2 = correct(userMarks[1], distortionCorrection);
        double angle = rotationCorrection ? -Math.atan2(mark2[1] - mark1[1], mark2[0] - mark1[0]) : 0.0;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int i = 0, row = 0; i < points.length; i++) {
            if (onlySubset && !definition.getLandMarkLocation(i, false).isInSubset()) {
                continue;
            }
            double[] p = correct(points[i], distortionCorrection);
            double dx = p[0] - mark1[0], dy = p[1] - mark1[1];
            data[row++] = new double[] {mark1[0] + cos * dx - sin * dy, mark1[1] + sin * dx + cos * dy};
        }
        return new Matrix(data);
    }

    private double[] correct(double[] point, boolean distortionCorrection) {
        double[] p = point.clone();
        if (distortionCorrection) {
            for (int d = 0; d < p.length; d++) {
                p[d] *= distortions[d];
            }
        }
        return p;
    }
}
