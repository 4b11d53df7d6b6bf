/*
 * Checks that Procrustes alignment removes rotation, scale and translation. Four individuals are
 * built from the master model moved by different transforms, one of them not splined. Landmark GPA
 * and outline GPA must both give three identical shapes; the IMAGELOADED individual is left out.
 */
package kim.bin.bio.wings.individual;

import static org.junit.jupiter.api.Assertions.*;

import commonSense.math.linear.Matrix;
import commonSense.math.linear.PointXD;

import java.io.File;

import org.junit.jupiter.api.Test;

import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;

class AlignmentTest {
	static final LandMarkDefinition DEFINITION = LandMarkDefinitionFile.load(new File("data/wings.definition"));
	static final double[] NO_DISTORTION = {1.0, 1.0};

	/** The master model turned by angle, scaled by scale and shifted by (dx, dy). */
	private static Individual moved(double angle, double scale, double dx, double dy) throws Exception {
		// The master is read again on each call, so every moved copy starts from unmoved points.
		SplineGroup master = CPXFile.read(new File("data/wings.cp0"), DEFINITION);
		SplineGroup sg = new SplineGroup(master.getNoSplines());
		for (int s = 0; s < sg.getNoSplines(); s++) {
			double[][] points = master.getSpline(s).getData();
			for (int p = 0; p < points.length; p++)
				points[p] = move(points[p], angle, scale, dx, dy);
			sg.setSpline(s, new Spline(points, NO_DISTORTION));
		}
		Individual ind = new Individual(DEFINITION, 2);
		// Both the individual and each spline use distortion {1, 1}, so only the transform differs
		// between wings.
		ind.setDistortions(NO_DISTORTION);
		// The two user marks go through the same transform as the splines, keeping them in step
		// with the outline.
		ind.setUserMarkCoordinates(new PointXD(move(new double[] {100, 200}, angle, scale, dx, dy)),
				new PointXD(move(new double[] {580, 200}, angle, scale, dx, dy)));
		ind.setSplineGroup(sg);
		ind.setProcessingStatus(IndividualStatus.SPLINED);
		return ind;
	}

	/**
	 * Rotates about the origin, then scales, then shifts. For example, (100, 200) with angle 0,
	 * scale 1.5 and shift (40, −25) becomes (190, 275).
	 */
	private static double[] move(double[] p, double angle, double scale, double dx, double dy) {
		return new double[] {scale * (Math.cos(angle) * p[0] - Math.sin(angle) * p[1]) + dx,
				scale * (Math.sin(angle) * p[0] + Math.cos(angle) * p[1]) + dy};
	}

	/**
	 * Each shape must have the given row count and match shapes[0] entry by entry within 1e-9;
	 * exactly three shapes are expected.
	 */
	private static void assertSameShapes(Matrix[] shapes, int rows) {
		assertEquals(3, shapes.length);
		for (Matrix shape : shapes) {
			assertEquals(rows, shape.getRowDimension());
			double[][] expected = shapes[0].getData(), actual = shape.getData();
			for (int r = 0; r < expected.length; r++)
				assertArrayEquals(expected[r], actual[r], 1e-9);
		}
	}

	@Test
	void landMarkAndOutlineGPAGiveTheSameShapeForMovedWings() throws Exception {
		Individual notSplined = moved(0.0, 1.0, 0, 0);
		notSplined.setProcessingStatus(IndividualStatus.IMAGELOADED);
		Alignment alignment = new Alignment(new Individual[] {moved(0.0, 1.0, 0, 0), moved(0.3, 1.5, 40, -25), notSplined,
				moved(-0.2, 0.7, -10, 60)});
		Matrix[] landMarks = alignment.landMarkGPA(true);
		assertSameShapes(landMarks, DEFINITION.getNoLandMarks(true));
		// The first two landmarks must differ in x, so a result where every point collapses onto
		// one spot cannot pass.
		assertNotEquals(landMarks[0].getData()[0][0], landMarks[0].getData()[1][0], 1e-3);
		// With 20 outline points each aligned shape has 20 rows.
		assertSameShapes(alignment.outlineGPA(20), 20);
	}
}
