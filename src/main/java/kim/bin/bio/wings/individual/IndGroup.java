package kim.bin.bio.wings.individual;

import commonSense.math.linear.Matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.landmark.LandMarks;
import kim.bio.Sex;
import kim.math.Random;

/**
 * The Individual Group is designed to represent a set of unique individual data
 * and all their corresponding images. There is one central HashMap that
 * contains all individuals in this set of individuals that has been loaded in
 * memory. The group keeps count of the individuals, images, excluded
 * individuals and outliers it holds.
 */
public class IndGroup extends LinkedHashMap<String, Individual>
		implements Sex, IndividualStatus {

	private static final long serialVersionUID = 1L;
	private int noIndividuals = 0;
	private int noExcluded = 0;
	private int noOutliers = 0;
	private int noImages = 0;
	private LandMarkDefinition LMDef;
	private LandMarks consensus = null;
	private int dim = 0;
	private String name = "";

	/**
	 * Constructs an Individual Group. An Individual Group is designed to
	 * represent all the individual data and all their corresponding images
	 * 
	 * @param LMDefinition
	 *            The Landmark Definition.
	 * @param dim
	 *            Integer. The dimension of landmark locations.
	 * @param name
	 *            String. The name of this indGroup.
	 */
	public IndGroup(LandMarkDefinition LMDefinition, int dim, String name) {
		this.name = name;
		LMDef = LMDefinition;
		this.dim = dim;
	}

	/**
	 * Constructs an Individual Group. An Individual Group is designed to
	 * represent all the individual data and all their corresponding images
	 * 
	 * @param initialCapacity
	 *            integer. The initial size of the HashMap.
	 * @param LMDefinition
	 *            the landmark definition.
	 * @param dim
	 *            integer. The dimension of landmark locations.
	 * @param name
	 *            String. The name of this Individual Group.
	 */
	public IndGroup(int initialCapacity, LandMarkDefinition LMDefinition,
			int dim, String name) {
		super(initialCapacity);
		this.name = name;
		LMDef = LMDefinition;
		this.dim = dim;
	}

	/**
	 * This definition clears the memory of all individualData stored in this
	 * hashmap.
	 */
	@Override
	public void clear() {
		// Besides the entries, the landmark definition and dimension are dropped. The name is
		// kept.
		super.clear();
		noIndividuals = 0;
		noExcluded = 0;
		noOutliers = 0;
		consensus = null;
		noImages = 0;
		LMDef = null;
		dim = 0;
	}

	/**
	 * remove the individual with this key from memory
	 */
	public Object remove(String key) {
		// This overloads rather than overrides remove(Object). A call through a Map or
		// Object-typed key reaches the inherited method and leaves the counters untouched.
		Individual o = super.remove(key);
		if (o == null)
			return null;
		// Counters change only when the key was present.
		noIndividuals--;
		if (o.getProcessingStatus() == IMAGE)
			noImages--;
		if (o.getProcessingStatus() == EXCLUDED)
			noExcluded--;
		if (o.isOutlier())
			noOutliers--;
		return o;
	}

	/**
	 * Adds an individual to the hashmap.
	 * 
	 * @param newInd
	 *            The individual data information.
	 */
	@Override
	public Individual put(String key, Individual newInd) {
		// Runs on every put, including replacements. sex() is used directly as an index into
		// GlobalVariables.sexes.
		GlobalVariables.sexes[newInd.sex()] = true;
		// Counters change only for a new key. Putting under an existing key replaces the
		// individual but leaves every count as it was.
		if (!containsKey(key)) {

			noIndividuals++;
			// Status 3 counts as an image and status 0 as excluded. One individual adds to at most
			// one of these two counts.
			if (newInd.getProcessingStatus() == IMAGE)
				noImages++;
			else if (newInd.getProcessingStatus() == EXCLUDED)
				noExcluded++;
			if (newInd.isOutlier())
				noOutliers++;
		}
		return super.put(key, newInd);
	}

	public int getImageCount() {
		return noImages;
	}

	/**
	 * @return The number of individuals included in this data object that are
	 *         non-excluded.
	 */
	public int nonExcludedCount() {
		return noIndividuals - noExcluded;
	}

	/**
	 * Get the total number of individuals included in this data object
	 */
	public int totalNumber() {
		return noIndividuals;
	}

	/**
	 * Get the number of individuals included in this data object that are
	 * neither excluded nor outliers.
	 */
	public int nonOutlierCount() {
		return noIndividuals - (noExcluded + noOutliers);
	}

	/**
	 * Get the number of landmarks used in the landmarkIndividual represented by
	 * this indGroup
	 */
	public int getNoLandmarks(boolean subsetOnly) {
		return LMDef.getNoLandMarks(subsetOnly);
	}

	/**
	 * Set the individual state of an Individual with name ind to state IndState
	 * 
	 * @param name
	 *            name of the individual to adapt
	 * @param IndState
	 *            new state to apply
	 * @return the state applied
	 */
	public int setState(String name, int IndState) {
		Individual ind = get(name);
		// Excluded means status 0. The counter changes only on a move into or out of 0. An unknown
		// name makes get return null, and this line then throws NullPointerException.
		if (IndState == EXCLUDED && ind.getProcessingStatus() != EXCLUDED) {
			ind.setProcessingStatus(IndState);
			noExcluded++;
		} else if (IndState != EXCLUDED && ind.getProcessingStatus() == EXCLUDED) {
			ind.setProcessingStatus(IndState);
			noExcluded--;
		} else if (IndState != ind.getProcessingStatus()) {
			ind.setProcessingStatus(IndState);
		}
		return IndState;
	}

	/**
	 * Set the outlier iteration of an Individual.
	 * 
	 * @param name
	 *            String. The name of the individual to adapt.
	 * @param iteration
	 *            integer. The number of interations at which this individual
	 *            joined the outlier determinations as an outlier.
	 * @return the iteration applied, or -1 if there is no such individual
	 */
	public int setOutlierIteration(String name, int iteration) {
		Individual ind = get(name);
		if (ind == null)
			return -1;
		// Nothing changes when the iteration is the same. Otherwise the count follows a change of
		// isOutlier() only.
		if (iteration != ind.getOutlierIteration()) {
			boolean wasOutlier = ind.isOutlier();
			ind.setOutlier(iteration);
			if (ind.isOutlier() && !wasOutlier)
				noOutliers++;
			else if (!ind.isOutlier() && wasOutlier)
				noOutliers--;
		}
		return iteration;
	}

	/**
	 * Excluded individuals and outliers are always left out; the parameters
	 * are not used.
	 * 
	 * @param isExcluded
	 *            boolean. Not used.
	 * @param isOutlier
	 *            boolean. Not used.
	 * @return A string in which all individual names are separated by ';'
	 */
	public String toString(boolean isExcluded, boolean isOutlier) {
		Iterator<String> i = keySet().iterator();
		Individual ind;
		String data = name + ": ";
		while (i.hasNext()) {
			ind = get(i.next());
			// The result ends with "; " after the last name, e.g. "Group: a; b; ". With no match
			// it is just the group name and ": ".
			if (ind.getProcessingStatus() != EXCLUDED && (!ind.isOutlier()))
				data += ind.ID + "; ";
		}
		return data;
	}

	/**
	 * get the non-rejected subset defined by state
	 */
	public Individual[] getSubset(int state) {
		Individual ind;
		ArrayList<Individual> subset = new ArrayList<Individual>(10);
		Iterator<String> i = keySet().iterator();
		while (i.hasNext()) {
			ind = get(i.next());
			// Requires exactly this status, unlike the sex variant below, which takes this status
			// or higher.
			if (ind.getProcessingStatus() == state && !ind.isRejected())
				subset.add(ind);
		}
		return toArray(subset);
	}

	/**
	 * get the non-rejected subset defined by sex and minimum state
	 */
	public Individual[] getSubset(int sex, int state) {
		Individual ind;
		ArrayList<Individual> subset = new ArrayList<Individual>(10);
		Iterator<String> i = keySet().iterator();
		while (i.hasNext()) {
			ind = get(i.next());
			if (ind.sex() == sex && ind.getProcessingStatus() >= state
					&& !ind.isRejected())
				subset.add(ind);
		}
		return toArray(subset);
	}

	private static Individual[] toArray(ArrayList<Individual> subset) {
		int length = subset.size();
		Individual[] array = new Individual[length];
		for (int i = 0; i < length; i++)
			array[i] = subset.get(i);
		return array;
	}

	/**
	 * Converts an individual group to an array
	 */
	public Individual[] toArray() {
		// Without an argument only individuals with status 2 or more are included.
		return toArray(ASC);
	}

	/**
	 * Converts an individual group to an array
	 * 
	 * @param state
	 *            The minimum state that the individual must have in order to be
	 *            converted and be part of the generated array.
	 */
	public Individual[] toArray(int state) {
		// Follows the insertion order of this map.
		Collection<Individual> c = this.values(state);
		int length = c.size();
		Individual[] ind = new Individual[length];
		Iterator<Individual> i = c.iterator();
		for (int index = 0; index < length; index++)
			ind[index] = i.next();
		return ind;
	}

	/**
	 * Using the data stored in this indGroup, calculates a Matrix array of all
	 * recorded landmarks.
	 * 
	 * @param onlySubset
	 *            boolean. True if you wish to include only the consensus
	 *            landmarks.
	 * @param status
	 *            Integer. The minimum processing status of the individuals.
	 * @param distortionCorrection
	 *            boolean. True if you wish to apply distortion correction.
	 * @param rotationCorrection
	 *            boolean. True if you wish to apply rotation correction.
	 */
	public Matrix[] getRawLandmarkMatrices(boolean onlySubset, int status,
			boolean distortionCorrection, boolean rotationCorrection) {
		// The status filter is applied here and again inside the static method, with the same
		// threshold.
		return getRawLandmarkMatrices(toArray(status), onlySubset, status,
				distortionCorrection, rotationCorrection);
	}

	/**
	 * Using the given individuals that have a spline group, calculates a
	 * Matrix array of all recorded landmarks.
	 * 
	 * @param onlySubset
	 *            boolean. True if you wish to include only the consensus
	 *            landmarks.
	 * @param status
	 *            Integer. The minimum processing status of the individuals.
	 * @param distortionCorrection
	 *            boolean. True if you wish to apply distortion correction.
	 * @param rotationCorrection
	 *            boolean. True if you wish to apply rotation correction.
	 */
	public static Matrix[] getRawLandmarkMatrices(Individual[] inds,
			boolean onlySubset, int status, boolean distortionCorrection,
			boolean rotationCorrection) {
		ArrayList<Individual> subsubset = new ArrayList<Individual>(10);
		int length = inds.length;
		int index;
		// Individuals without a spline group are dropped, so indices in the result need not match
		// indices in inds.
		for (index = 0; index < length; index++)
			if (inds[index].hasSplineGroup()
					&& inds[index].getProcessingStatus() >= status)
				subsubset.add(inds[index]);
		length = subsubset.size();
		inds = toArray(subsubset);
		Matrix[] m = new Matrix[length];
		for (index = 0; index < length; index++)
			m[index] = inds[index].getRawLandMarks().getCorrectedDataMatrix(
					onlySubset, distortionCorrection, rotationCorrection);

		return m;
	}

	/**
	 * 
	 * Using the data stored in this indGroup, calculates a Matrix array of all
	 * recorded semi-landmarks.
	 * 
	 * @param splineNo
	 *            Integer. The number of the spline.
	 * @param numberOfSemiLandMarks
	 *            Integer. The number of semi-landmarks on this spline.
	 * @param status
	 *            Integer. The minimum processing status of the individuals.
	 * @param distortionCorrection
	 *            boolean. True if you wish to apply distortion correction.
	 * @param rotationCorrection
	 *            boolean. True if you wish to apply rotation correction.
	 */
	public Matrix[] getSemiLandmarkMatrices(int splineNo,
			int numberOfSemiLandMarks, int status, boolean distortionCorrection,
			boolean rotationCorrection) {

		return getSemiLandmarkMatrices(toArray(status), splineNo,
				numberOfSemiLandMarks, status, distortionCorrection,
				rotationCorrection);
	}

	/**
	 * 
	 * Using the given individuals that have a spline group, calculates a
	 * Matrix array of all recorded semi-landmarks.
	 * 
	 * @param splineNo
	 *            Integer. The number of the spline.
	 * @param numberOfSemiLandMarks
	 *            Integer. The number of semi-landmarks on this spline.
	 * @param status
	 *            Integer. The minimum processing status of the individuals.
	 * @param distortionCorrection
	 *            boolean. True if you wish to apply distortion correction.
	 * @param rotationCorrection
	 *            boolean. True if you wish to apply rotation correction.
	 */
	public static Matrix[] getSemiLandmarkMatrices(Individual[] inds,
			int splineNo, int numberOfSemiLandMarks, int status,
			boolean distortionCorrection, boolean rotationCorrection) {
		ArrayList<Individual> subsubset = new ArrayList<Individual>(10);
		int length = inds.length;
		int index;
		// Same filter as for landmarks: a spline group and status at least the given value.
		for (index = 0; index < length; index++)
			if (inds[index].hasSplineGroup()
					&& inds[index].getProcessingStatus() >= status)
				subsubset.add(inds[index]);

		length = subsubset.size();
		inds = toArray(subsubset);
		Matrix[] m = new Matrix[length];
		for (index = 0; index < length; index++)
			m[index] = inds[index].getSplineGroup().getSemiLandMarks(splineNo,
					numberOfSemiLandMarks, distortionCorrection,
					rotationCorrection);

		return m;
	}

	/**
	 * Returns the individuals with a processing status of at least 2.
	 */
	@Override
	public Collection<Individual> values() {
		// Only values() filters. size(), keySet() and entrySet() still cover every individual,
		// whatever its status.
		return values(ASC);
	}

	/**
	 * Returns a Collection of the individuals in the hashmap whose processing
	 * status is at least inclusionCriterion.
	 * 
	 * @param inclusionCriterion
	 *            minimum state required to be included
	 */
	public Collection<Individual> values(int inclusionCriterion) {
		// A new map is built on each call, so the returned collection is a snapshot. Changing it
		// does not touch this group.
		LinkedHashMap<String, Individual> c = new LinkedHashMap<String, Individual>(
				10);
		Iterator<Individual> values = super.values().iterator();
		while (values.hasNext()) {
			Individual ind = values.next();
			if (ind.getProcessingStatus() >= inclusionCriterion)
				c.put(ind.ID, ind);
		}
		return c.values();
	}

	/**
	 * Returns all included individuals to their default parameters.
	 */
	public void reset() {
		// Only individuals with status 2 or more are reset, because values() filters.
		Iterator<Individual> i = this.values().iterator();
		while (i.hasNext())
			i.next().reset();
	}

	/**
	 * Saves the progress of all included individuals.
	 */
	public void saveAll() {
		// As in reset, only individuals with status 2 or more are saved.
		Iterator<Individual> i = this.values().iterator();
		while (i.hasNext()) {
			i.next().saveData(true);
		}
	}

	/**
	 * 
	 * @param fraction
	 *            as a double between 0 and 1
	 * @return new indGroup with this fraction of individuals
	 */
	public IndGroup getFraction(double fraction) {
		IndGroup fractionInd = new IndGroup(LMDef, dim, "Fraction");
		Individual[] individuals = toArray();
		int[] series = Random.seriesInt(individuals.length);
		// Truncates toward zero, e.g. 10 individuals with fraction 0.35 give a cutoff of 3.
		int cutoff = (int) (individuals.length * fraction);
		for (int i = 0; i < series.length; i++) {
			if (series[i] <= cutoff)
				fractionInd.put(individuals[i].ID, individuals[i]);
		}
		return fractionInd;
	}

	/**
	 * 
	 * @return new indGroup with the individuals that are outliers
	 */
	public IndGroup getOutliers() {
		IndGroup outlierInd = new IndGroup(LMDef, dim, "Outliers");
		// Only individuals with status 2 or more are checked for being outliers.
		Individual[] individuals = toArray();
		for (int i = 0; i < individuals.length; i++) {
			if (individuals[i].isOutlier()) {
				outlierInd.put(individuals[i].ID, individuals[i]);
			}
		}
		return outlierInd;
	}
}
