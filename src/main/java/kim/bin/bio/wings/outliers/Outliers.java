package kim.bin.bio.wings.outliers;

import java.util.ArrayList;

import commonSense.math.linear.Matrix;
import commonSense.math.linear.geometrics.GeneralizedProcrustes;

import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;

/**
 * Finds the individuals whose landmarks lie far from the mean shape of the group.
 */
public class Outliers implements IndividualStatus {

	private Outliers() {
		// no instances
	}

	/**
	 * Superimposes the landmarks of the splined, not rejected individuals (Generalized
	 * Procrustes), stores each one's distance to the mean shape in procrustesDistance, and marks
	 * as outliers of this iteration those more than two standard deviations above the mean
	 * distance; the others lose any earlier mark.
	 * 
	 * @param onlySubset
	 *            only the landmarks of the subset
	 * @return the outliers, or null when there are none
	 */
	public static Individual[] findOutliers(IndGroup individuals, int iteration, boolean onlySubset) {
		ArrayList<Individual> splined = new ArrayList<Individual>();
		for (Individual ind : individuals.values(SPLINED))
			if (!ind.isRejected() && ind.hasSplineGroup())
				splined.add(ind);
		int n = splined.size();
		if (n == 0)
			return null;
		double[][][] shapes = new double[n][][];
		Matrix[] aligned = new GeneralizedProcrustes(IndGroup.getRawLandmarkMatrices(
				splined.toArray(new Individual[n]), onlySubset, SPLINED, true, true)).getShapeMatrices();
		double[][] mean = new double[aligned[0].getRowDimension()][aligned[0].getColumnDimension()];
		for (int i = 0; i < n; i++) {
			shapes[i] = aligned[i].getData();
			for (int r = 0; r < mean.length; r++)
				for (int c = 0; c < mean[r].length; c++)
					mean[r][c] += shapes[i][r][c] / n;
		}
		double sum = 0, sumOfSquares = 0;
		for (int i = 0; i < n; i++) {
			double d = 0;
			for (int r = 0; r < mean.length; r++)
				for (int c = 0; c < mean[r].length; c++)
					d += (shapes[i][r][c] - mean[r][c]) * (shapes[i][r][c] - mean[r][c]);
			splined.get(i).procrustesDistance = Math.sqrt(d);
			sum += Math.sqrt(d);
			sumOfSquares += d;
		}
		double meanDistance = sum / n;
		double limit = meanDistance + 2 * Math.sqrt(Math.max(0, sumOfSquares / n - meanDistance * meanDistance));
		ArrayList<Individual> outliers = new ArrayList<Individual>();
		for (Individual ind : splined) {
			// renews the marks of earlier searches too
			individuals.setOutlierIteration(ind.ID, ind.procrustesDistance > limit ? iteration : 0);
			if (ind.isOutlier())
				outliers.add(ind);
		}
		LogFrame.log("Outliers: " + outliers.size() + " of " + n + " with a Procrustes distance above " + limit);
		return outliers.isEmpty() ? null : outliers.toArray(new Individual[outliers.size()]);
	}
}
