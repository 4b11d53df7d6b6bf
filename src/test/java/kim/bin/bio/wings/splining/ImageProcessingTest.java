/*
 * Draws synthetic wings from the master model into PNG files in a temporary work directory and
 * runs ImageProcessing on them. One test fits a single moved wing and compares the result by mean
 * curve distance. Others cover a blank image that fails, the debug view recomputing only from the
 * threshold step, and the background worker. The worker is expected to spline a group, skip a
 * rejected wing, report progress and write .cp files and overlays. The setup resets the static
 * model and work directory before each test, so no test sees another's files.
 */
package kim.bin.bio.wings.splining;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.SyntheticWing;
import kim.bin.bio.wings.debug.DebugImageProcessing;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.SplineGroup;

class ImageProcessingTest {

	@TempDir
	Path dir;
	private LandMarkDefinition def;

	@BeforeEach
	void model() throws Exception {
		def = LandMarkDefinitionFile.load(new File("data/wings.definition"));
		// GlobalVariables is static and shared by all tests, so it is set again before each one.
		GlobalVariables.masterSplineGroup = CPXFile.read(new File("data/wings.cp0"), def);
		GlobalVariables.workDirectory = dir.toFile();
	}

	/** A wing with status IMAGE whose image holds the veins of the group, the master model moved a little. */
	private Individual wing(String id, SplineGroup veins) throws Exception {
		SyntheticWing.draw(veins, dir.resolve(id + ".png").toFile());
		Individual ind = new Individual(def, 2);
		ind.ID = id;
		ind.setProcessingStatus(IndividualStatus.IMAGE);
		// Only the file name is given; the image was drawn into dir, which the setup made the work
		// directory.
		ind.setImageFile(id + ".png");
		ind.loadRawImageData();
		return ind;
	}

	/** @return the mean distance of points along the curves of a to the curves of b */
	private static double distance(SplineGroup a, SplineGroup b) {
		double sum = 0;
		int n = 0;
		for (int s = 0; s < a.getNoSplines(); s++)
			for (double[] p : a.getSpline(s).getBSplineMath().getEvenlySpacedPoints(30)) {
				double[] q = b.getSpline(s).getBSplineMath().findClosestPoint(p).getCoordinates();
				sum += Math.hypot(p[0] - q[0], p[1] - q[1]);
				n++;
			}
		return sum / n;
	}

	@Test
	void fitsTheModelOntoTheVeinsOfAMovedWing() throws Exception {
		// moved so far down that the model's L4 begin lies nearer to where L3 begins than to L4
		SplineGroup veins = SyntheticWing.moved(GlobalVariables.masterSplineGroup, 3, 8, -3);
		Individual ind = wing("wing0001", veins);
		SplineGroup fit = new ImageProcessing(ind).process(0, ind);
		assertEquals(IndividualStatus.SPLINED, ind.getProcessingStatus());
		assertSame(fit, ind.getSplineGroup());
		assertTrue(distance(fit, veins) < 1.5, "fit " + distance(fit, veins));
		// The fit must also beat the unfitted master model, so doing nothing cannot pass.
		assertTrue(distance(fit, veins) < distance(GlobalVariables.masterSplineGroup, veins));
	}

	@Test
	void aBlankImageFailsToSpline() throws Exception {
		// An empty group of zero splines draws no veins, so the image is blank.
		Individual ind = wing("blank", new SplineGroup(0));
		assertNull(new ImageProcessing(ind).process(0, ind));
		assertEquals(IndividualStatus.SPLINE_FAILED, ind.getProcessingStatus());
		assertFalse(ind.hasSplineGroup());
	}

	@Test
	void aRaisedThresholdInTheDebugViewRestartsFromTheThresholdStep() throws Exception {
		Individual ind = wing("wing0001", SyntheticWing.moved(GlobalVariables.masterSplineGroup, 6, -5, 1.5));
		DebugImageProcessing debug = new DebugImageProcessing();
		debug.setIndividual(ind);
		// The arrays are kept before the update so that assertSame can show the opened data was
		// reused, while the threshold data was built anew.
		int[][] opened = debug.openedData, threshold = debug.thresholdData;
		debug.update("threshold", 60);
		assertSame(opened, debug.openedData);
		assertFalse(Arrays.deepEquals(threshold, debug.thresholdData));
		assertEquals(60, ind.splineParameters.threshold);
	}

	@Test
	void theWorkerSplinesAndSavesEachWingWithItsOverlay() throws Exception {
		// System properties are global to the JVM and stay set after this test ends.
		System.setProperty("overlay.store", "true");
		System.setProperty("overlay.fileType", "png");
		System.setProperty("overlay.size", "smallSize");
		GlobalVariables.spliningParameters = SpliningParameterSet.getDefaultSpliningParameterSet();
		IndGroup group = new IndGroup(def, 2, "test");
		for (String id : new String[] { "wing0001", "wing0002", "wing0003" })
			group.put(id, wing(id, SyntheticWing.moved(GlobalVariables.masterSplineGroup, 4, 3, -1)));
		// The rejected wing is expected to produce no progress event and no .cp file.
		group.get("wing0003").setRejected(true);
		List<Object> events = new ArrayList<>();
		ImageProcessing worker = new ImageProcessing(group, true);
		// Progress events are logged as "old new", for example "0 wing0001"; other events, such as
		// the worker's state changes, are logged by their new value.
		worker.addPropertyChangeListener(e -> events.add("Updated".equals(e.getPropertyName()) ? e.getOldValue() + " " + e.getNewValue() : e.getNewValue()));
		worker.execute();
		// Polls every 50 ms up to 200 times, about 10 seconds, until the DONE state appears; if it
		// never does, the assertions below fail.
		for (int wait = 0; wait < 200 && !events.contains(SwingWorker.StateValue.DONE); wait++)
			Thread.sleep(50);
		assertTrue(events.containsAll(List.of("0 wing0001", "1 wing0002")), events.toString());
		// Exactly two entries name a wing, so no wing is reported twice and the rejected one not
		// at all.
		assertEquals(2, events.stream().filter(e -> e.toString().contains("wing")).count());
		assertTrue(dir.resolve("wing0001.cp").toFile().isFile() && dir.resolve("wing0002.cp").toFile().isFile());
		assertFalse(dir.resolve("wing0003.cp").toFile().exists());
		BufferedImage overlay = ImageIO.read(dir.resolve("wing0002.overlay.png").toFile());
		assertEquals(320, overlay.getWidth());
		assertEquals(240, overlay.getHeight());
	}
}
