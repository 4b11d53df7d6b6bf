/*
 * Shows a TiffViewerFrame for four wings inside a desktop pane, then steps through them with the
 * next and previous buttons, the number field and reject. Each step checks through shown() that
 * the label and getCurrentIndividual() name the same wing. The wings have no definition and no
 * images, and the last one has status IMAGE so it cannot be shown.
 */
package kim.bin.bio.wings.images;

import static kim.bin.bio.wings.SwingParts.find;
import static kim.bin.bio.wings.SwingParts.showing;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;

class TiffViewerFrameTest {

	private TiffViewerFrame viewer;

	/**
	 * Sends only a release event at (5, 5) instead of calling doClick, so it exercises what
	 * listens for mouse releases on the button.
	 */
	private static void release(AbstractButton button) {
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** @return the individual the viewer says it shows, which must be the one it acts on */
	private String shown() {
		// Takes the first label containing "Viewing"; get() fails the test if there is none.
		String label = find(JLabel.class, viewer.getContentPane()).stream().map(JLabel::getText).filter(t -> t.contains("Viewing")).findFirst().get();
		assertEquals("    Viewing " + viewer.getCurrentIndividual().ID, label);
		return viewer.getCurrentIndividual().ID;
	}

	@Test
	void nextPreviousGoToAndRejectActOnTheShownWing() throws Exception {
		IndGroup group = new IndGroup(null, 2, "test");
		for (String id : new String[] { "wing0000", "wing0001", "wing0002", "wing0003" }) {
			Individual ind = new Individual(null, 2);
			ind.ID = id;
			// the last has no image loaded, so it cannot be shown
			ind.setProcessingStatus(id.equals("wing0003") ? IndividualStatus.IMAGE : IndividualStatus.SPLINED);
			group.put(id, ind);
		}
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("viewer");
			JDesktopPane desktop = new JDesktopPane();
			frame.setContentPane(desktop);
			frame.setSize(900, 400);
			// The constructor throws a checked exception, which a Runnable cannot pass on, so it
			// is wrapped.
			try {
				viewer = new TiffViewerFrame(group);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			desktop.add(viewer);
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("wing0000", shown());
			release(showing("next"));
			assertEquals("wing0001", shown());
			release(showing("previous"));
			assertEquals("wing0000", shown());
			JFormattedTextField number = find(JFormattedTextField.class, viewer.getContentPane()).get(0);
			// Entering 2 and firing the action shows wing0002, so the field is a zero-based index
			// into the group.
			number.setText("2");
			number.postActionEvent();
			assertEquals("wing0002", shown());
			release(showing("reject"));
			// Only the wing shown when reject was pressed becomes rejected.
			assertTrue(group.get("wing0002").isRejected());
			assertFalse(group.get("wing0000").isRejected());
			// no wing after the last one can be shown, so the viewer steps back
			assertEquals("wing0001", shown());
		});
	}
}
