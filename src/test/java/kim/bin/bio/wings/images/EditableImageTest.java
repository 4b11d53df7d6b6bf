/*
 * Drives an EditableImage with synthetic mouse events and popup menu clicks to drag, add and
 * remove spline control points, then undoes the changes. An individual gets the master splines and
 * a blank 640×480 grey PNG written to a temporary work directory. The component is created and
 * shown on the event thread before any event is sent, and every step runs through invokeAndWait so
 * the assertions see the finished edit.
 */
package kim.bin.bio.wings.images;

import static kim.bin.bio.wings.SwingParts.showing;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kim.bin.bio.wings.GlobalVariables;

import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.Spline;

class EditableImageTest {

	/**
	 * A field rather than a local variable, because the lambda passed to invokeAndWait assigns it.
	 */
	private EditableImage image;

	/** Sends a mouse event at image coordinates (x, y); the image has border 10, magnification 1. */
	private void mouse(int id, int x, int y, int modifiers, int button) {
		// Component coordinates are image coordinates plus the border of 10; magnification 1 means
		// no scaling is needed.
		image.dispatchEvent(new MouseEvent(image, id, System.currentTimeMillis(), modifiers, x + 10, y + 10, 1, false, button));
	}

	@Test
	void dragAddRemoveAndUndoEditTheShownSplines(@TempDir Path dir) throws Exception {
		LandMarkDefinition def = LandMarkDefinitionFile.load(new File("data/wings.definition"));
		Individual ind = new Individual(def, 2);
		ind.ID = "wing0001";
		ind.setSplineGroup(CPXFile.read(new File("data/wings.cp0"), def));
		GlobalVariables.workDirectory = dir.toFile();
		BufferedImage wing = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		wing.getGraphics().fillRect(0, 0, 640, 480);
		ImageIO.write(wing, "png", dir.resolve("wing0001.png").toFile());
		ind.setImageFile("wing0001.png");
		// Pixel data is loaded before setIndividual, so the component has an image to show.
		ind.loadRawImageData();
		SwingUtilities.invokeAndWait(() -> {
			image = new EditableImage();
			image.setIndividual(ind);
			JFrame frame = new JFrame("edit");
			frame.add(image);
			frame.pack();
			frame.setVisible(true);
		});
		// Keeps the spline object from before the edits so it can be compared with the one present
		// after undo.
		Spline l3 = ind.getSplineGroup().getSpline(1);
		SwingUtilities.invokeAndWait(() -> {
			image.stackSplines();
			// control point 1 of L3 lies at (250, 215)
			mouse(MouseEvent.MOUSE_PRESSED, 251, 214, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
			mouse(MouseEvent.MOUSE_DRAGGED, 255, 225, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
			// The point ends at the release position (260, 230), not at the last drag position
			// (255, 225).
			mouse(MouseEvent.MOUSE_RELEASED, 260, 230, 0, MouseEvent.BUTTON1);
		});
		assertArrayEquals(new double[] {260, 230}, ind.getSplineGroup().getSpline(1).getData()[1]);
		assertTrue(ind.modified);

		// A right press opens the popup; adding a point grows the same spline object l3 from 4 to
		// 5 rows.
		SwingUtilities.invokeAndWait(() -> mouse(MouseEvent.MOUSE_PRESSED, 500, 203, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3));
		SwingUtilities.invokeAndWait(() -> showing("Add control point").doClick());
		assertEquals(5, l3.getRowDimension());
		assertTrue(image.modelModified);

		// Removing a point near (420, 205) takes l3 back to 4 rows.
		SwingUtilities.invokeAndWait(() -> mouse(MouseEvent.MOUSE_PRESSED, 420, 205, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3));
		SwingUtilities.invokeAndWait(() -> showing("Remove control point").doClick());
		assertEquals(4, l3.getRowDimension());

		// After one undo, spline 1 has its point back at (250, 215) and is a different object from
		// l3.
		SwingUtilities.invokeAndWait(() -> image.undo());
		assertArrayEquals(new double[] {250, 215}, ind.getSplineGroup().getSpline(1).getData()[1]);
		assertNotSame(l3, ind.getSplineGroup().getSpline(1));
		// Writes a screenshot only when the screenshot system property names a file.
		if (System.getProperty("screenshot") != null) {
			BufferedImage shot = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> image.paint(shot.getGraphics()));
			ImageIO.write(shot, "png", new File(System.getProperty("screenshot")));
		}
	}
}
