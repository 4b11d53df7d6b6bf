package kim.bin.bio.wings.splining;

import java.util.ArrayList;
import java.util.List;

import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;

/**
 * Places the master model on a cleaned vein skeleton: finds the joints of the skeleton, takes for
 * each landmark of the model the nearest joint as its best feature, and moves the model by the
 * least-squares similarity transform (shift, turn and scale) of its landmarks onto those features.
 * All points are rows of {x, y}.
 */
public class RegisterSplineModel {

	/** joints closer than this to one found before are the same joint */
	private static final double JOINT_DISTANCE = 2.5;
	/** rounds of matching the landmarks to joints */
	private static final int ROUNDS = 5;

	private double[][] joints;
	private SplineGroup rawSplineGroup = null;
	private double[][] featurePoints = new double[0][];
	private double[][] bestFeaturePoints = new double[0][];
	private SplineGroup registeredSplineGroup = null;
	/** the similarity transform: from the centre from, turned and scaled by (a, b), to the centre to */
	private double[] from, to;
	private double a, b;

	/**
	 * @param skeleton the cleaned skeleton, 255 on the veins, indexed [x][y]
	 * @param model the master model; null registers nothing
	 */
	public RegisterSplineModel(int[][] skeleton, SplineGroup model, LandMarkDefinition definition) {
		List<double[]> found = new ArrayList<double[]>();
		for (int x = 0; x < skeleton.length; x++)
			for (int y = 0; y < skeleton[x].length; y++) {
				if (skeleton[x][y] == 0)
					continue;
				int crossings = ImageProcessing.crossingNumber(skeleton, x, y);
				if ((crossings == 1 || crossings >= 3) && nearest(found, x, y) > JOINT_DISTANCE)
					found.add(new double[] { x, y });
			}
		joints = found.toArray(new double[0][]);
		if (model == null)
			return;
		rawSplineGroup = model.splineGroupCopy();
		Individual modelInd = new Individual(definition, 2);
		modelInd.setSplineGroup(rawSplineGroup);
		featurePoints = modelInd.getRawLandMarks().getCorrectedDataMatrix(false, false, false).getData();
		// Two joints at least, or the transform could shrink the model to a point.
		if (joints.length < 2)
			return;
		// Nearest joints, and the model moved onto them, in rounds: a landmark nearer to the joint
		// of a neighbour at first finds its own once the others have moved the model.
		double[][] moved = featurePoints;
		for (int round = 0; round < ROUNDS; round++) {
			bestFeaturePoints = new double[featurePoints.length][];
			for (int i = 0; i < featurePoints.length; i++) {
				for (double[] joint : joints)
					if (bestFeaturePoints[i] == null || distance(joint, moved[i]) < distance(bestFeaturePoints[i], moved[i]))
						bestFeaturePoints[i] = joint;
			}
			registeredSplineGroup = transform(rawSplineGroup);
			moved = new double[featurePoints.length][];
			for (int i = 0; i < featurePoints.length; i++)
				moved[i] = move(featurePoints[i]);
		}
	}

	private static double nearest(List<double[]> points, double x, double y) {
		double best = Double.MAX_VALUE;
		for (double[] p : points)
			best = Math.min(best, distance(p, new double[] { x, y }));
		return best;
	}

	private static double distance(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	/**
	 * @return the raw model moved by the similarity transform that takes the feature points nearest
	 *         (least squares) onto the best feature points, which move then applies
	 */
	private SplineGroup transform(SplineGroup raw) {
		int n = featurePoints.length;
		from = new double[2];
		to = new double[2];
		for (int i = 0; i < n; i++)
			for (int c = 0; c < 2; c++) {
				from[c] += featurePoints[i][c] / n;
				to[c] += bestFeaturePoints[i][c] / n;
			}
		double norm = 0;
		a = 0;
		b = 0;
		for (int i = 0; i < n; i++) {
			double mx = featurePoints[i][0] - from[0], my = featurePoints[i][1] - from[1];
			double tx = bestFeaturePoints[i][0] - to[0], ty = bestFeaturePoints[i][1] - to[1];
			a += mx * tx + my * ty;
			b += mx * ty - my * tx;
			norm += mx * mx + my * my;
		}
		a /= norm;
		b /= norm;
		SplineGroup registered = new SplineGroup(raw.getNoSplines());
		for (int s = 0; s < raw.getNoSplines(); s++) {
			double[][] points = raw.getSpline(s).getData();
			for (int i = 0; i < points.length; i++)
				points[i] = move(points[i]);
			registered.setSpline(s, new Spline(points, raw.getSpline(s).getDistortions()));
		}
		return registered;
	}

	/** @return the point moved by the transform that transform found last */
	private double[] move(double[] p) {
		double dx = p[0] - from[0], dy = p[1] - from[1];
		return new double[] { to[0] + a * dx - b * dy, to[1] + b * dx + a * dy };
	}

	/** @return the branch and end points of the skeleton */
	public double[][] getJoints() {
		return joints;
	}

	/** @return a copy of the master model */
	public SplineGroup getRawSplineGroup() {
		return rawSplineGroup;
	}

	/** @return the landmarks of the raw model, one per landmark of the definition */
	public double[][] getFeaturePoints() {
		return featurePoints;
	}

	/** @return for each landmark of the raw model the nearest joint */
	public double[][] getBestFeaturePoints() {
		return bestFeaturePoints;
	}

	/** @return the raw model moved onto the best features, or null when it could not be */
	public SplineGroup getRegisteredSplineGroup() {
		return registeredSplineGroup;
	}
}
