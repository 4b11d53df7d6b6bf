/*
 * Builds eight copies of the model wing, each shifted and turned by its own amounts, with the
 * sixth spline of wing5 stretched in y, and checks that Outliers.findOutliers picks out wing5
 * alone. A second test rejects wing5 and expects no outliers at all, a null result and a distance
 * of 0.0 for the rejected wing.
 */
package kim.bin.bio.wings.outliers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import commonSense.math.linear.PointXD;
import kim.bin.bio.wings.SyntheticWing;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.SplineGroup;

class OutliersTest {

	/** Eight wings of the model's shape, each moved and turned, one of them with its last spline stretched by stretch. */
	private static IndGroup wings(double stretch) throws Exception {
		LandMarkDefinition def = LandMarkDefinitionFile.load(new File("data/wings.definition"));
		SplineGroup model = CPXFile.read(new File("data/wings.cp0"), def);
		IndGroup group = new IndGroup(def, 2, "test");
		for (int i = 0; i < 8; i++) {
			// The arguments grow with i, so no two wings sit alike: wing0 takes (0, 0, -4) and
			// wing7 takes (21, -14, 3).
			SplineGroup veins = SyntheticWing.moved(model, 3 * i, -2 * i, i - 4);
			// Only wing5 is distorted: column 1 of the first four control points of spline 5 is
			// scaled, so with stretch 1.2 a value of 100 becomes 120.
			if (i == 5)
				for (int r = 0; r < 4; r++)
					veins.getSpline(5).setEntry(r, 1, veins.getSpline(5).getData()[r][1] * stretch);
			Individual ind = new Individual(def, 2);
			ind.ID = "wing" + i;
			ind.setProcessingStatus(IndividualStatus.SPLINED);
			ind.setUserMarkCoordinates(new PointXD(100, 200), new PointXD(470, 110));
			ind.setSplineGroup(veins);
			group.put(ind.ID, ind);
		}
		return group;
	}

	@Test
	void theWingFarFromTheMeanShapeIsTheOutlier() throws Exception {
		IndGroup group = wings(1.2);
		// an outlier of the first search that is no longer far loses its mark
		group.setOutlierIteration("wing0", 1);
		// The 2 passed here comes back as the outlier iteration of the wing found, as the
		// assertions below check.
		Individual[] outliers = Outliers.findOutliers(group, 2, false);
		assertEquals(1, outliers.length);
		assertSame(group.get("wing5"), outliers[0]);
		assertEquals(2, outliers[0].getOutlierIteration());
		assertEquals(1, group.getOutliers().size());
		// wing0 keeps the model's shape, so its distance must stay below that of the stretched
		// wing.
		assertTrue(group.get("wing0").procrustesDistance < outliers[0].procrustesDistance);
	}

	@Test
	void rejectedWingsAreLeftOutAndWithoutOutliersTheResultIsNull() throws Exception {
		IndGroup group = wings(1.2);
		group.get("wing5").setRejected(true);
		// The seven wings left differ only by moves and turns, so nothing stands out, and the
		// result is null rather than an empty array.
		assertNull(Outliers.findOutliers(group, 1, false));
		assertEquals(0.0, group.get("wing5").procrustesDistance);
		assertTrue(group.getOutliers().isEmpty());
	}
}
