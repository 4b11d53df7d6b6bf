/*
 * Drives the whole program through its own Swing window: one instance is started for all the
 * tests, and each test writes synthetic wing images, their .asc list, the master model and
 * optionally .cp files into a fresh directory, loads it through the file chooser and presses
 * buttons, menu items and sliders as a user does. Background work and dialogs are waited for by
 * polling on the event thread, and clicks that may open a modal dialog are queued with invokeLater
 * so the test thread stays free to answer it. State shared between tests, the open-radius slider
 * and the spline mode, is set back in finally blocks.
 */
package kim.bin.bio.wings;

import static kim.bin.bio.wings.SwingParts.find;
import static kim.bin.bio.wings.SwingParts.showing;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kim.awt.composite.JSliderIntegerPanel;
import kim.bin.bio.wings.debug.DebugFrame;
import kim.bin.bio.wings.fileTypes.ASCFile;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.images.DisplayImage;
import kim.bin.bio.wings.images.EditFrame;
import kim.bin.bio.wings.images.EditableImage;
import kim.bin.bio.wings.images.TiffViewerFrame;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualFrame;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.bin.bio.wings.spline.SplinePropertiesFrame;
import kim.bin.bio.wings.splining.SpliningParameterFrame;

/**
 * The program's jobs through its own window, started as the README starts it, with the dialogs
 * answered as a user answers them.
 */
class WingsTest implements IndividualStatus {

	/**
	 * Number of synthetic wings; the last one is the deformed wing that the outlier checks expect.
	 */
	private static final int WINGS = 9;

	/**
	 * Holds wings.properties for the whole run; static so it outlives each test.
	 */
	@TempDir
	static Path home;
	/**
	 * A new directory per test, so each test loads only its own wings and .cp files.
	 */
	@TempDir
	Path work;
	private static String userDir = System.getProperty("user.dir");
	private static Wings wings;
	private File dir;

	/** One program for all the tests, as a user starts it; each test selects a new working directory. */
	@BeforeAll
	static void start() throws Exception {
		// Written before main runs, so the program starts with the definition from data/ under the
		// real working directory and with overlays not stored.
		Properties props = new Properties();
		props.setProperty("properties.dir", home.resolve("wings.properties").toString());
		props.setProperty("landmark.definition", new File(userDir, "data/wings.definition").getPath());
		props.setProperty("overlay.store", "false");
		props.setProperty("overlay.size", "smallSize");
		props.setProperty("overlay.fileType", "png");
		try (FileOutputStream out = new FileOutputStream(home.resolve("wings.properties").toFile())) {
			props.store(out, null);
		}
		// user.dir is redirected to home before main, and home is where the exit test later reads
		// wings.properties back.
		System.setProperty("user.dir", home.toString());
		Wings.main(new String[0]);
		// Start-up shows an input dialog before the main frame; it is answered with OK after
		// typing some text.
		answer("OK", "tester");
		await(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof Wings && f.isShowing())
					wings = (Wings) f;
			return wings != null;
		});
	}

	@BeforeEach
	void workingDirectory() {
		dir = work.toFile();
	}

	/** Each test starts without an edit frame or a tiff viewer, as after loading a directory. */
	@AfterEach
	void closeFrames() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(EditFrame.class).forEach(EditFrame::dispose);
			find(TiffViewerFrame.class).forEach(TiffViewerFrame::dispose);
		});
	}

	@AfterAll
	static void stop() throws Exception {
		System.setProperty("user.dir", userDir);
		// hidden, not disposed: removing the selector button from the screen fires a property change on it, which reloads the deleted directory
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.setVisible(false);
		});
	}

	/** Waits up to two minutes for the condition, which is checked on the event thread. */
	private static void await(BooleanSupplier condition) throws Exception {
		boolean[] met = new boolean[1];
		// 1200 checks 100 ms apart give the two minutes; the one-element array carries each result
		// out of the lambda, and a final false fails the test.
		for (int i = 0; i < 1200 && !met[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
		}
		assertTrue(met[0], "timed out");
	}

	/** @return the part of this type in a dialog on the screen, once there is one */
	private static <T> T inDialog(Class<T> type) throws Exception {
		// The AtomicReference carries the part out of the polled lambda; with several matching
		// dialogs the last one in window order wins.
		AtomicReference<T> part = new AtomicReference<>();
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && !find(type, w).isEmpty())
					part.set(find(type, w).get(0));
			return part.get() != null;
		});
		return part.get();
	}

	/** Answers the option pane on the screen with this button, after typing input when not null. */
	private static void answer(String button, String input) throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			if (input != null)
				find(JTextField.class, pane).get(0).setText(input);
			// Optional.get throws when no button carries this text, which fails the test.
			find(JButton.class, pane).stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick();
		});
	}

	/** Picks this file in the file chooser on the screen. */
	private static void choose(File file) throws Exception {
		JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Releases the mouse on a button, which is what its listener waits for; later, as it may open a dialog. */
	private static void release(AbstractButton button) {
		SwingUtilities.invokeLater(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Each item is clicked later, so a dialog it opens does not block the test thread; the inner
	 * loop runs only inside menus with this name, and separators, which getItem returns as null,
	 * are skipped.
	 */
	private static void menu(String menu, String item) {
		JMenuBar bar = wings.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (int i = 0; bar.getMenu(m).getText().equals(menu) && i < bar.getMenu(m).getItemCount(); i++) {
				JMenuItem menuItem = bar.getMenu(m).getItem(i);
				if (menuItem != null && menuItem.getText().equals(item))
					SwingUtilities.invokeLater(menuItem::doClick);
			}
	}

	/**
	 * Writes nine synthetic wings, the ninth with its anterior cross vein 60 px further out, the
	 * .asc file that lists them and the master model.
	 * 
	 * @param splined also each wing's .cp file, holding the veins it was drawn from
	 * @return the veins of each wing
	 */
	private SplineGroup[] wings(boolean splined) throws Exception {
		SplineGroup model = CPXFile.read(new File(userDir, "data/wings.cp0"), GlobalVariables.LMDefinition);
		// Copied into the working directory as flies.cp0, which the first test expects loading to
		// pick as the master file.
		Files.copy(new File(userDir, "data/wings.cp0").toPath(), new File(dir, "flies.cp0").toPath());
		// A fixed seed gives the same nine wings on every run, so the expected outlier and means
		// never change.
		Random random = new Random(3);
		SplineGroup[] veins = new SplineGroup[WINGS];
		StringBuilder asc = new StringBuilder();
		for (int i = 0; i < WINGS; i++) {
			// Each wing is shifted by -10 to 10 px in x and y and turned by -3 to 3 degrees, from
			// nextInt(21) - 10 and nextInt(7) - 3.
			veins[i] = SyntheticWing.moved(model, random.nextInt(21) - 10, random.nextInt(21) - 10, random.nextInt(7) - 3);
			if (i == WINGS - 1) {
				// Spline 4 is the cross vein; its points are edited in place and wrapped in a new
				// Spline with the model's distortions.
				double[][] crossVein = veins[i].getSpline(4).getData();
				for (double[] p : crossVein)
					p[0] += 60;
				veins[i].setSpline(4, new Spline(crossVein, model.getSpline(4).getDistortions()));
			}
			String name = String.format("wing%04d.png", i + 1);
			SyntheticWing.draw(veins[i], new File(dir, name));
			asc.append(name + " 100 200 470 110 kim 12/03/2008 10:15 strainA F 100.5\n");
		}
		Files.writeString(new File(dir, "flies.asc").toPath(), asc);
		// The .asc file is read back to get individuals tied to the images, whose saveData writes
		// each wing's .cp file into the directory.
		IndGroup read = ASCFile.read(new File(dir, "flies.asc"));
		for (int i = 0; splined && i < WINGS; i++) {
			Individual ind = read.get(String.format("wing%04d.png", i + 1));
			ind.setSplineGroup(veins[i]);
			ind.saveData(false);
		}
		return veins;
	}

	/** Selects the working directory and waits for its images. */
	private void load() throws Exception {
		// The button is clicked later because it opens a modal file chooser, which choose then
		// answers.
		SwingUtilities.invokeLater(() -> showing("Select working directory").doClick());
		choose(dir);
		await(() -> GlobalVariables.individuals != null && GlobalVariables.individuals.values().stream().allMatch(ind -> ind.getRawImageData() != null));
	}

	private Individual wing(int number) {
		// Individuals are keyed by image name, so wing 9 is wing0009.png.
		return GlobalVariables.individuals.get(String.format("wing%04d.png", number));
	}

	/** Determines the outliers and waits for the edit frame. */
	private EditFrame outliers() throws Exception {
		release(showing("Determine outliers"));
		await(() -> !find(EditFrame.class).isEmpty() && find(EditFrame.class).get(0).isShowing());
		return find(EditFrame.class).get(0);
	}

	/** Opens Windows > Tiff Viewer and waits for it. */
	private static void tiffViewer() throws Exception {
		menu("Windows", "Tiff Viewer");
		await(() -> !find(TiffViewerFrame.class).isEmpty() && find(TiffViewerFrame.class).get(0).isShowing());
	}

	private static JSliderIntegerPanel openRadiusSlider() {
		// The first integer slider of the spline parameter frame is taken as the open radius.
		return find(JSliderIntegerPanel.class, find(SpliningParameterFrame.class).get(0)).get(0);
	}

	/**
	 * Drags the second control point of the ninth wing's first spline 20 px to the right in the
	 * edit frame, then finishes.
	 * 
	 * @return the point's new x
	 */
	private double dragAndFinish(EditFrame edit) throws Exception {
		EditableImage image = find(EditableImage.class, edit).get(0);
		// The point is read from the program's own individual, the one the drag changes.
		double[] point = wing(WINGS).getSplineGroup().getSpline(0).getData()[1];
		// The events use image coordinates 10 px beyond the spline's: with x = 123.4 the press is
		// at 133, the drag ends at 153, and 143, the rounded x plus 20, is returned.
		int x = (int) Math.round(point[0]) + 10, y = (int) Math.round(point[1]) + 10;
		SwingUtilities.invokeAndWait(() -> {
			// Press, drag, release and finish run in one event-thread task, so nothing else runs
			// between them.
			image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + 20, y, 1, false, MouseEvent.BUTTON1));
			image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_RELEASED, 0, 0, x + 20, y, 1, false, MouseEvent.BUTTON1));
			showing("finish").doClick();
		});
		return x + 20 - 10;
	}

	@Test
	void loadingADirectoryListsItsWingsAndMasterModel() throws Exception {
		// No .cp files are written, so every wing is only loaded, not splined.
		wings(false);
		load();
		assertEquals(WINGS, GlobalVariables.individuals.size());
		assertTrue(GlobalVariables.individuals.values().stream().allMatch(ind -> ind.getProcessingStatus() == IMAGELOADED));
		// images but no .cp files yet
		assertEquals(WingsStatus.PARTIAL_SPLINED, GlobalVariables.wingsStatus);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(showing("Spline").isEnabled());
			// Outlier search stays off until the wings are splined.
			assertFalse(showing("Determine outliers").isEnabled());
			assertEquals("flies.asc", Wings.ascFileName.getText());
			assertTrue(find(IndividualFrame.class).get(0).isShowing());
			assertEquals(new File(dir, "flies.cp0").getPath(), GlobalVariables.cpMasterFile);
			SplinePropertiesFrame properties = find(SplinePropertiesFrame.class).get(0);
			assertTrue(properties.isShowing());
			// a header and one row of number, colour and control points for each of the six splines
			assertEquals(3 + 6 * 3, properties.getContentPane().getComponentCount());
		});
		// With unsplined wings, opening the viewer only has to bring up a viewer frame.
		menu("Windows", "Tiff Viewer");
		await(() -> !find(TiffViewerFrame.class).isEmpty());
	}

	@Test
	void splineAllFitsAndSavesEveryWing() throws Exception {
		wings(false);
		load();
		release(showing("Spline"));
		// The run is over once processing is off and all nine wings count as splined.
		await(() -> !GlobalVariables.processing && GlobalVariables.individuals.values(SPLINED).size() == WINGS);
		for (int i = 1; i <= WINGS; i++)
			assertTrue(new File(dir, String.format("wing%04d.cp", i)).isFile());
		assertEquals(WingsStatus.ALL_SPLINED, GlobalVariables.wingsStatus);
		SwingUtilities.invokeAndWait(() -> assertTrue(showing("Determine outliers").isEnabled()));
	}

	@Test
	void aSplineRunKeepsTheOpenRadiusTheSliderShowedAtItsStart() throws Exception {
		wings(false);
		load();
		JSliderIntegerPanel openRadius = openRadiusSlider();
		try {
			// Two runs with different radii show that each run takes the slider's value at its
			// start, not the value of the run before.
			for (int radius : new int[] { 5, 4 }) {
				SwingUtilities.invokeAndWait(() -> openRadius.setValue(radius));
				release(showing("Spline"));
				await(() -> !GlobalVariables.processing && GlobalVariables.individuals.values(SPLINED).size() == WINGS);
				for (int i = 1; i <= WINGS; i++) {
					// Each .cp file records the radius as a comment line, checked together with
					// the radius the wing holds in memory.
					assertTrue(Files.readString(new File(dir, String.format("wing%04d.cp", i)).toPath()).contains("# OpenRadius: " + radius), "wing " + i);
					assertEquals(radius, wing(i).splineParameters.openRadius);
				}
				SwingUtilities.invokeAndWait(() -> assertEquals(radius, openRadius.getValue()));
			}
		} finally {
			// The program is shared by all tests, so the slider goes back to 3, the radius the
			// other tests expect.
			SwingUtilities.invokeAndWait(() -> openRadius.setValue(3));
		}
	}

	@Test
	void pressingThePopupTriggerOnARowOpensItsMenu() throws Exception {
		wings(true);
		load();
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(JTable.class, find(IndividualFrame.class).get(0)).get(0);
			// Row index 2 is the third row, which the loop below expects to be wing0003; the press
			// uses the right button with the popup-trigger flag set.
			java.awt.Rectangle row = table.getCellRect(2, 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
			assertTrue(find(JPopupMenu.class).stream().anyMatch(JPopupMenu::isVisible));
			// Reject is clicked in the same task, while the popup is still showing.
			showing("Reject").doClick();
		});
		for (int i = 1; i <= WINGS; i++)
			assertEquals(i == 3, wing(i).isRejected(), "wing " + i);
	}

	@Test
	void aDebugFrameFromTheViewerClosesAfterTheOutlierSearch() throws Exception {
		wings(true);
		load();
		tiffViewer();
		release(showing("respline"));
		// The debug frame is looked up at once, then awaited until it shows.
		DebugFrame debug = find(DebugFrame.class).get(0);
		await(debug::isShowing);
		// Each image panel of the debug frame must be laid out at its preferred size.
		SwingUtilities.invokeAndWait(() -> assertTrue(find(DisplayImage.class, debug).stream().allMatch(d -> d.getSize().equals(d.getPreferredSize()))));
		outliers();
		// After the outlier search, the frame's default close action must hide it.
		SwingUtilities.invokeAndWait(debug::doDefaultCloseAction);
		assertFalse(debug.isVisible());
	}

	@Test
	void determineOutliersMarksTheDeformedWingAndOpensTheEditFrame() throws Exception {
		wings(true);
		load();
		// Loaded .cp files alone make the status all-splined, without a spline run.
		assertEquals(WingsStatus.ALL_SPLINED, GlobalVariables.wingsStatus);
		EditFrame edit = outliers();
		for (int i = 1; i <= WINGS; i++)
			assertEquals(i == WINGS, wing(i).isOutlier(), "wing " + i);
		SwingUtilities.invokeAndWait(() -> assertTrue(find(JComponent.class, edit).stream()
				.anyMatch(c -> c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText().contains("Editing wing0009.png"))));
	}

	private static JComboBox<?> mode() {
		// The mode combo box is the one whose fourth item is Outliers; the item count check guards
		// getItemAt.
		return find(JComboBox.class).stream().filter(c -> c.getItemCount() > 3 && "Outliers".equals(c.getItemAt(3))).findFirst().get();
	}

	/** @return the content of each wing's .cp file */
	private String[] cpFiles() {
		String[] cp = new String[WINGS];
		try {
			for (int i = 0; i < WINGS; i++)
				cp[i] = Files.readString(new File(dir, String.format("wing%04d.cp", i + 1)).toPath());
		} catch (java.io.IOException e) {
			// Wrapped unchecked because cpFiles is also called inside await's condition, which
			// cannot throw IOException.
			throw new RuntimeException(e);
		}
		return cp;
	}

	@Test
	void splineInModeOutliersResplinesTheOutliersOnly() throws Exception {
		wings(true);
		load();
		outliers();
		String[] before = cpFiles();
		JComboBox<?> mode = mode();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// finish ends the edit of wing 9, and the mode switches to Outliers in the same
				// task.
				showing("finish").doClick();
				mode.setSelectedItem("Outliers");
			});
			release(showing("Spline"));
			// Spline in this mode asks for confirmation, answered Yes.
			answer("Yes", null);
			// The run is awaited by the change in wing 9's .cp file, since the other files must
			// stay as they were.
			await(() -> !GlobalVariables.processing && !cpFiles()[WINGS - 1].equals(before[WINGS - 1]));
		} finally {
			// The mode is shared with later tests, so it is set back to All.
			SwingUtilities.invokeAndWait(() -> mode.setSelectedItem("All"));
		}
		String[] after = cpFiles();
		for (int i = 1; i <= WINGS; i++) {
			// Only the outlier's file changes, and resplining it leaves it still marked an
			// outlier.
			assertEquals(i == WINGS, !after[i - 1].equals(before[i - 1]), "wing " + i);
			assertEquals(i == WINGS, wing(i).isOutlier(), "wing " + i);
		}
	}

	@Test
	void splineInModeUnsplinedKeepsTheSplinedWingsAndGivesTheButtonsBack() throws Exception {
		wings(true);
		load();
		String[] before = cpFiles();
		JComboBox<?> mode = mode();
		try {
			// All wings have .cp files, so Unsplined mode leaves nothing to spline.
			SwingUtilities.invokeAndWait(() -> mode.setSelectedItem("Unsplined"));
			release(showing("Spline"));
			// The run is over when processing stops and Spline is enabled again.
			await(() -> !GlobalVariables.processing && showing("Spline").isEnabled());
		} finally {
			SwingUtilities.invokeAndWait(() -> mode.setSelectedItem("All"));
		}
		assertArrayEquals(before, cpFiles());
		assertTrue(find(TiffViewerFrame.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> assertTrue(showing("Determine outliers").isEnabled()));
	}

	@Test
	void determiningOutliersWhereThereAreNoneLeavesSplineAndTheSearchOn() throws Exception {
		SplineGroup[] veins = wings(true);
		// Every wing gets the veins of wing 1, so all are identical and none should be an outlier.
		for (Individual ind : ASCFile.read(new File(dir, "flies.asc")).values()) {
			ind.setSplineGroup(veins[0]);
			ind.saveData(false);
		}
		load();
		release(showing("Determine outliers"));
		// With no outliers an option pane appears, dismissed here with OK.
		answer("OK", null);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(showing("Spline").isEnabled());
			assertTrue(showing("Determine outliers").isEnabled());
		});
	}

	@Test
	void aReloadedWingKeepsTheParametersItsCpFileRecordsWhenShown() throws Exception {
		wings(true);
		// Every .cp file is rewritten before loading to record radius 5 instead of 3.
		for (File cp : dir.listFiles((d, name) -> name.endsWith(".cp")))
			Files.writeString(cp.toPath(), Files.readString(cp.toPath()).replace("# OpenRadius: 3", "# OpenRadius: 5"));
		load();
		tiffViewer();
		JSliderIntegerPanel openRadius = openRadiusSlider();
		try {
			// Once the viewer is open, the slider shows the radius the loaded files record.
			SwingUtilities.invokeAndWait(() -> assertEquals(5, openRadius.getValue()));
			for (int i = 1; i <= WINGS; i++)
				assertEquals(5, wing(i).splineParameters.openRadius, "wing " + i);
		} finally {
			SwingUtilities.invokeAndWait(() -> openRadius.setValue(3));
		}
	}

	@Test
	void theSlidersActOnTheEditedOutlierAndNotOnceItIsFinished() throws Exception {
		wings(true);
		load();
		tiffViewer();
		EditFrame edit = outliers();
		JSliderIntegerPanel openRadius = openRadiusSlider();
		try {
			// While wing 9 is being edited, the slider changes its radius at once.
			SwingUtilities.invokeAndWait(() -> openRadius.setValue(4));
			assertEquals(4, wing(WINGS).splineParameters.openRadius);
			double x = dragAndFinish(edit);
			// After finish, moving the slider must not respline wing 9: the dragged x is checked
			// against the value dragAndFinish returned.
			SwingUtilities.invokeAndWait(() -> openRadius.setValue(5));
			assertEquals(x, wing(WINGS).getSplineGroup().getSpline(0).getData()[1][0], 1e-9);
			// Wings 1 to 8 keep radius 3 throughout, as only the edited wing follows the slider.
			for (int i = 1; i < WINGS; i++)
				assertEquals(3, wing(i).splineParameters.openRadius, "wing " + i);
		} finally {
			SwingUtilities.invokeAndWait(() -> openRadius.setValue(3));
		}
	}

	@Test
	void anEditSavedAsVersionOneIsReadBackOnReloading() throws Exception {
		wings(true);
		load();
		double x = dragAndFinish(outliers());
		// Finishing an edit writes a version file, wing0009.1.cp, in the working directory.
		assertTrue(new File(dir, "wing0009.1.cp").isFile());
		// Loading the same directory again must read the version-1 file for wing 9.
		load();
		assertEquals(1, wing(WINGS).splineVersion);
		// A wing read from an edited version counts as corrected, and the directory as edited.
		assertEquals(CORRECTED, wing(WINGS).getProcessingStatus());
		assertEquals(x, wing(WINGS).getSplineGroup().getSpline(0).getData()[1][0], 1e-9);
		assertEquals(WingsStatus.EDITED, GlobalVariables.wingsStatus);
	}

	@Test
	void exitWritesTheCpFilesAndWingsProperties() throws Exception {
		wings(true);
		load();
		// With the .cp files gone, any found after the exit can only come from saving on exit.
		for (File cp : dir.listFiles((d, name) -> name.endsWith(".cp")))
			assertTrue(cp.delete());
		// Every permission is granted except exit, which throws, so the exit path runs without
		// ending the test JVM.
		SecurityManager exitTrap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitTrap);
		try {
			menu("File", "Exit");
			answer("Yes", null);
			// the wings are saved before the properties
			await(() -> home.resolve("wings.properties").toFile().length() > 0 && properties().getProperty("working.dir") != null);
		} finally {
			System.setSecurityManager(null);
		}
		for (int i = 1; i <= WINGS; i++)
			assertTrue(new File(dir, String.format("wing%04d.cp", i)).isFile());
		assertEquals(dir.getPath(), properties().getProperty("working.dir"));
	}

	private Properties properties() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(home.resolve("wings.properties").toFile())) {
			props.load(in);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return props;
	}

	@Test
	void generateMasterSplineModelWritesTheMeanOfTheWingsThatAreNoOutliers() throws Exception {
		SplineGroup[] veins = wings(true);
		load();
		// The search marks wing 9 an outlier, so the mean is taken over wings 1 to 8.
		outliers();
		menu("Splines", "Generate Master Spline Model");
		File model = home.resolve("mean.cp0").toFile();
		// The model is written to home, outside the directory the wings are loaded from.
		choose(model);
		await(model::isFile);
		SplineGroup mean = CPXFile.read(model, GlobalVariables.LMDefinition);
		// Six splines, their first four control points, x and y: each must equal the plain mean of
		// the eight veins the wings were drawn from, within 1e-6.
		for (int s = 0; s < 6; s++)
			for (int r = 0; r < 4; r++)
				for (int c = 0; c < 2; c++) {
					double sum = 0;
					for (int i = 0; i < WINGS - 1; i++)
						sum += veins[i].getSpline(s).getData()[r][c];
					assertEquals(sum / (WINGS - 1), mean.getSpline(s).getData()[r][c], 1e-6);
				}
	}
}
