/*
 * Reads and writes ASC, CP, CPX and NTS files through the fileTypes readers and writers, plus a
 * folder reader, and checks that what is saved reads back equal. Every file goes into a JUnit
 * temporary directory. The master spline file and the landmark definition are loaded once from
 * data/. wing() builds one fully filled Individual whose splines come from that master, and
 * assertSameSplines compares spline groups point by point.
 */
package kim.bin.bio.wings.fileTypes;

import static org.junit.jupiter.api.Assertions.*;

import commonSense.math.linear.Matrix;
import commonSense.math.linear.PointXD;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.SplineGroup;

class FileTypesTest {
	/**
	 * Relative paths, so the tests must run with the project root as working directory.
	 */
	static final File MASTER = new File("data/wings.cp0");
	static final LandMarkDefinition DEFINITION = LandMarkDefinitionFile.load(new File("data/wings.definition"));

	@TempDir
	Path dir;

	/**
	 * Used both for input files and for empty placeholder images whose only job is to exist.
	 */
	private File write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	private static Individual wing(String image) throws Exception {
		// Assigns a shared static field, which stays set for any later test in the same JVM.
		GlobalVariables.spliner = "tester";
		Individual ind = new Individual(DEFINITION, 2);
		ind.setImageFile(image);
		ind.ID = image;
		ind.setUserMarkCoordinates(new PointXD(10.5, 20), new PointXD(300, 40.25));
		ind.imagedBy = "kim";
		ind.date = "12/03/2008";
		ind.time = "1015";
		ind.strainID = "strainA";
		ind.sex = 4;
		ind.pixelToMmScaling = 100.5;
		ind.splineParameters.threshold = 11;
		// The spline group is the master itself, so a saved copy of this individual must match
		// MASTER.
		ind.setSplineGroup(CPXFile.read(MASTER, DEFINITION));
		return ind;
	}

	/**
	 * Passes only when both groups have the same spline count and each spline at the same index
	 * has identical data.
	 */
	private static void assertSameSplines(SplineGroup expected, SplineGroup actual) {
		assertEquals(expected.getNoSplines(), actual.getNoSplines());
		for (int i = 0; i < expected.getNoSplines(); i++)
			assertArrayEquals(expected.getSpline(i).getData(), actual.getSpline(i).getData());
	}

	@Test
	void ascFileIsReadSavedAndReadBackTheSame() throws Exception {
		// Only wing0001.tif exists on disk, so only the first row is expected to count as an image
		// (status IMAGE); wing0002 stays at ASC.
		write("wing0001.tif", "");
		// Row one has two distortion values and a trailing word, row two has none, and "too short"
		// is expected to be skipped because the total is 2.
		File asc = write("wings.asc", "wing0001.tif 10.5 20 300 40.25 kim 12/03/2008 10:15 strainA F 100.5 0.98 0.99 left\n"
				+ "wing0002.tif 11 21 301 41 ann 13-Mar-2008 10:20 strainB PM 99.0\n"
				+ "too short\n");
		IndGroup read = ASCFile.read(asc);
		assertEquals(2, read.totalNumber());
		assertEquals(1, read.getImageCount());
		Individual first = read.get("wing0001.tif");
		assertEquals(IndividualStatus.IMAGE, first.getProcessingStatus());
		assertEquals(IndividualStatus.ASC, read.get("wing0002.tif").getProcessingStatus());
		// "F" in the sex column is read as code 2.
		assertEquals(2, first.sex);
		assertArrayEquals(new double[] {0.98, 0.99}, first.distortions);
		// A row without distortion values receives {1.0, 0.986}.
		assertArrayEquals(new double[] {1.0, 0.986}, read.get("wing0002.tif").distortions);

		File saved = dir.resolve("saved.asc").toFile();
		ASCFile.save(read, saved, false, true);
		IndGroup back = ASCFile.read(saved);
		assertEquals(2, back.size());
		// Fields are compared one by one because the read-back objects are new instances.
		for (Individual ind : read.values()) {
			Individual again = back.get(ind.ID);
			assertEquals(ind.getManualCoordinates(false, false), again.getManualCoordinates(false, false));
			assertEquals(ind.imagedBy, again.imagedBy);
			assertEquals(ind.date, again.date);
			assertEquals(ind.time, again.time);
			assertEquals(ind.strainID, again.strainID);
			assertEquals(ind.sex, again.sex);
			assertEquals(ind.pixelToMmScaling, again.pixelToMmScaling);
		}
	}

	@Test
	void ascNonNumberInDistortionPlaceGoesToTheComment() throws Exception {
		// "abc" sits where the second distortion value would be, so reading must keep 0.97, fall
		// back to 1.0 for the second value, and leave the scaling at 100.
		File asc = write("wings.asc", "wing0003.tif 1 2 3 4 kim 12/03/2008 10:15 strainA M 100 0.97 abc more words\n");
		Individual ind = ASCFile.read(asc).get("wing0003.tif");
		assertNotNull(ind);
		assertEquals(0.97, ind.distortions[0]);
		assertEquals(1.0, ind.distortions[1]);
		assertEquals(100.0, ind.pixelToMmScaling);
	}

	@Test
	void cpFileSavesAndReadsBackAndAddRaisesTheVersion() throws Exception {
		// Set before saving, since CP files are written and read relative to the work directory.
		GlobalVariables.workDirectory = dir.toFile();
		Individual ind = wing("wing0012.tif");
		File cp = dir.resolve("wing0012.cp").toFile();
		CPFile.save(cp, ind);
		Individual back = CPFile.read(cp, DEFINITION, 2);
		assertEquals(ind.ID, back.ID);
		assertEquals(ind.getManualCoordinates(false, false), back.getManualCoordinates(false, false));
		assertEquals("kim", back.imagedBy);
		assertEquals(ind.date, back.date);
		assertEquals(ind.time, back.time);
		assertEquals(ind.strainID, back.strainID);
		assertEquals(4, back.sex);
		assertEquals(100.5, back.pixelToMmScaling);
		assertEquals(ind.splineParameters.toString(), back.splineParameters.toString());
		// A file saved once and read back has spline version 0.
		assertEquals(0, back.splineVersion);
		assertSameSplines(ind.getSplineGroup(), back.getSplineGroup());

		// Changes one entry of spline 2 so that the .1.cp file differs from the base file; adding
		// it to back must raise the version to 1 and carry over the edited splines.
		ind.getSplineGroup().getSpline(2).setEntry(1, 0, 255.5);
		File edited = dir.resolve("wing0012.1.cp").toFile();
		CPFile.save(edited, ind);
		CPFile.add(edited, back);
		assertEquals(1, back.splineVersion);
		assertSameSplines(ind.getSplineGroup(), back.getSplineGroup());

		// A rejected individual is read back as rejected and without any spline group.
		ind.setRejected(true);
		CPFile.save(cp, ind);
		Individual rejected = CPFile.read(cp, DEFINITION, 2);
		assertTrue(rejected.isRejected());
		assertFalse(rejected.hasSplineGroup());
	}

	@Test
	void cpxFileSavesAndReadsBack() throws Exception {
		SplineGroup master = CPXFile.read(MASTER, DEFINITION);
		assertEquals(6, master.getNoSplines());
		File cpx = dir.resolve("copy.cp0").toFile();
		CPXFile.save(master, cpx);
		assertSameSplines(master, CPXFile.read(cpx, DEFINITION));

		// Saving an Individual writes its spline group, which wing() took from the master, so it
		// reads back equal to the master.
		CPXFile.save(wing("wing0012.tif"), cpx);
		assertSameSplines(master, CPXFile.read(cpx, DEFINITION));
	}

	@Test
	void ntsFileSavesAndReadsBackWithAndWithoutLabels() throws Exception {
		// Two shapes of three 2D points each; the same numbers are used in the hand-written files
		// below.
		Matrix[] shapes = {new Matrix(new double[][] {{1, 2}, {3, 4}, {5, 6}}), new Matrix(new double[][] {{7, 8}, {9, 10}, {11, 12.5}})};
		File nts = dir.resolve("shapes.nts").toFile();
		NTSFile.save(shapes, nts);
		Matrix[] back = NTSFile.read(nts, 2);
		assertEquals(2, back.length);
		for (int i = 0; i < 2; i++)
			assertArrayEquals(shapes[i].getData(), back[i].getData());

		// A quoted comment line, a header whose "2L" is followed by a line of labels, and values
		// broken across lines unevenly must still give the same two 3×2 matrices. Values are
		// therefore taken in order regardless of line breaks.
		File labelled = write("labelled.nts", "\" made by hand\n1 2L 6 0\nwingA wingB\n1 2 3 4 5 6\n7 8 9 10\n11 12.5\n");
		back = NTSFile.read(labelled, 2);
		for (int i = 0; i < 2; i++)
			assertArrayEquals(shapes[i].getData(), back[i].getData());
		// Without the L marker there is no label line, and each point sits on its own line.
		back = NTSFile.read(write("points.nts", "1 2 6 0\n1 2\n3 4\n5 6\n7 8\n9 10\n11 12.5\n"), 2);
		for (int i = 0; i < 2; i++)
			assertArrayEquals(shapes[i].getData(), back[i].getData());
	}

	@Test
	void cpDirReaderReadsFourDigitWingsWithTheirFollowUpsPastOneItCannotRead() throws Exception {
		GlobalVariables.workDirectory = dir.toFile();
		write("wing0012.tif", "");
		// A CP file that cannot be parsed and has no image; the reader must move past it without
		// failing.
		write("wing0011.cp", "not a cp file\n");
		Individual ind = wing("wing0012.tif");
		CPFile.save(dir.resolve("wing0012.cp").toFile(), ind);
		// The follow-up file wing0012.1.cp differs in spline 0, so the result must hold the edited
		// splines and version 1.
		ind.getSplineGroup().getSpline(0).setEntry(0, 1, 222.0);
		CPFile.save(dir.resolve("wing0012.1.cp").toFile(), ind);

		IndGroup group = CPDirReader.extractFolder(dir.toFile(), new double[] {1.0, 0.99}, DEFINITION);
		assertEquals(1, group.size());
		// The group key is the full path of the image file inside the folder.
		Individual read = group.get(dir.toFile() + File.separator + "wing0012.tif");
		assertEquals(IndividualStatus.CORRECTED, read.getProcessingStatus());
		assertEquals(1, read.splineVersion);
		assertArrayEquals(new double[] {1.0, 0.99}, read.getDistortions());
		assertSameSplines(ind.getSplineGroup(), read.getSplineGroup());
	}
}
