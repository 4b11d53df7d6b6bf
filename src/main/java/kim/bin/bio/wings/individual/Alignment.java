package kim.bin.bio.wings.individual;

import commonSense.math.linear.Matrix;
import commonSense.math.linear.geometrics.GeneralizedProcrustes;

import kim.bin.bio.wings.util.Side;

/**
 * Alignment takes a set of Individuals, keeps only those that have a spline
 * group and a sufficient processing status, and aligns their landmarks or
 * semi-landmarks using Generalized Orthogonal Procrustes Analysis (GPA). To
 * this end, a GeneralizedProcrustes object is instantiated, which returns the
 * aligned shape matrices for every Individual.
 */
public class Alignment implements Side, IndividualStatus {
	/**
	 * The caller's array is kept as is, not copied, so later changes to its elements are seen
	 * here.
	 */
	Individual[] inds = null;

	/**
	 * Sets up the Alignment with the individuals to be aligned.
	 * 
	 * @param individuals
	 *            the data about the individuals anatomies
	 */
	public Alignment(Individual[] individuals) {
		inds = individuals;
	}

	/**
	 * This method converts the landmarks of all individuals of this Alignment
	 * into Matrix objects and aligns them. Only the subset of landmarks is
	 * used, whatever onlySubset is set to.
	 * 
	 * @param onlySubset
	 *            not used.
	 **/
	public Matrix[] landMarkGPA(boolean onlySubset) {
		// Only individuals with a spline group and status 8 or more enter, with distortion and
		// rotation correction on. The result can be shorter than inds.
		Matrix[] raw = IndGroup.getRawLandmarkMatrices(inds, true, SPLINED,
				true, true);
		GeneralizedProcrustes gpa = new GeneralizedProcrustes(raw, true);
		return gpa.getShapeMatrices();
	}

	/**
	 * This method takes the semi-landmarks of the first spline of all
	 * individuals of this Alignment and returns their shape matrices after
	 * GPA.
	 * 
	 * @param numberOfSemiLandMarks
	 *            the number of semi-landmarks on the spline.
	 */
	public Matrix[] outlineGPA(int numberOfSemiLandMarks) {
		// Spline 0 is the first spline. The status 8 and spline-group filter applies as in
		// landMarkGPA.
		Matrix[] raw = IndGroup.getSemiLandmarkMatrices(inds, 0,
				numberOfSemiLandMarks, SPLINED, true, true);
		GeneralizedProcrustes gpa = new GeneralizedProcrustes(raw);
		return gpa.getShapeMatrices();
	}
}
