/*
 * Checks IndividualFrame's table of wings: the Outliers, Unsplined and All radio buttons and the
 * sex combo box filter the shown rows, the table model updates its status and outlier cells, and
 * the row popup rejects and restores a wing. Shared static GlobalVariables are set at the start of
 * each test because they persist between tests.
 */
package kim.bin.bio.wings.individual;

import static kim.bin.bio.wings.individual.IndGroupTest.ind;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.SwingParts;

class IndividualFrameTest {

	/**
	 * Reads column 0 of every row the view currently shows, so it reflects any filtering.
	 */
	private static List<String> shown(JTable table) {
		List<String> ids = new ArrayList<>();
		for (int r = 0; r < table.getRowCount(); r++) {
			ids.add(table.getValueAt(r, 0).toString());
		}
		return ids;
	}

	@Test
	void filtersShowOutliersUnsplinedOrOneSex() throws Exception {
		GlobalVariables.individualLock = false;
		// Only flags 1 and 2 are on; "Male" in the combo box later shows only the sex-1 wing "a".
		GlobalVariables.sexes = new boolean[] {false, true, true, false, false, false};
		IndGroup group = new IndGroup(null, 2, "test");
		group.put("a", ind("a", IndividualStatus.SPLINED, 1));
		group.put("b", ind("b", IndividualStatus.IMAGELOADED, 2));
		group.put("c", ind("c", IndividualStatus.SPLINE_FAILED, 2));
		group.put("d", ind("d", IndividualStatus.SPLINED, 2));
		SwingUtilities.invokeAndWait(() -> {
			IndividualFrame frame = new IndividualFrame(group);
			Container pane = frame.getContentPane();
			JTable table = SwingParts.find(JTable.class, pane).get(0);
			// Maps radio buttons by label; toMap would throw if two labels were the same.
			Map<String, JRadioButton> show = SwingParts.find(JRadioButton.class, pane).stream().collect(Collectors.toMap(JRadioButton::getText, b -> b));
			assertEquals(List.of("a", "b", "c", "d"), shown(table));

			// The frame is told about the change through updateIndividual before the Outliers
			// filter is chosen.
			group.get("d").setOutlier(1);
			frame.updateIndividual(group.get("d"));
			show.get("Outliers").doClick();
			assertEquals(List.of("d"), shown(table));

			// IMAGELOADED "b" and SPLINE_FAILED "c" count as unsplined; the SPLINED wings do not.
			show.get("Unsplined").doClick();
			assertEquals(List.of("b", "c"), shown(table));

			// All is chosen first so that only the sex filter applies.
			show.get("All").doClick();
			SwingParts.find(JComboBox.class, pane).get(0).setSelectedItem("Male");
			assertEquals(List.of("a"), shown(table));
		});
	}

	@Test
	void opensForAGroupWithoutWings() throws Exception {
		GlobalVariables.individualLock = false;
		// A group without wings still builds a table, with zero rows.
		SwingUtilities.invokeAndWait(() -> assertEquals(0, SwingParts.find(JTable.class, new IndividualFrame(new IndGroup(null, 2, "test")).getContentPane()).get(0).getRowCount()));
	}

	@Test
	void statusAndOutlierUpdatesReachTheirCells() {
		Individual a = ind("a", IndividualStatus.IMAGELOADED, 1);
		IndividualTableModel model = new IndividualTableModel(new Individual[] {a});
		a.setProcessingStatus(IndividualStatus.SPLINED);
		a.setOutlier(1);
		// The individual is changed first, then the model is told, and the cells show "Splined"
		// and "Yes".
		model.setIndividualStatus(a);
		model.setOutlier(a);
		assertEquals("Splined", model.getValueAt(0, 1));
		assertEquals("Yes", model.getValueAt(0, 2));
	}

	@Test
	void popupRejectsAndRestoresTheClickedRow() throws Exception {
		GlobalVariables.individualLock = false;
		IndGroup group = new IndGroup(null, 2, "test");
		group.put("a", ind("a", IndividualStatus.SPLINED, 1));
		group.put("b", ind("b", IndividualStatus.SPLINED, 2));
		SwingUtilities.invokeAndWait(() -> {
			JFrame window = new JFrame();
			JDesktopPane desktop = new JDesktopPane();
			window.setContentPane(desktop);
			window.setSize(800, 600);
			// The frame sits in a visible desktop so the popup can be shown and the table found as
			// showing.
			desktop.add(new IndividualFrame(group));
			window.setVisible(true);
		});
		for (String item : new String[] {"Reject", "Restore"}) {
			SwingUtilities.invokeAndWait(() -> {
				// Searches without a container and keeps only the table that is showing.
				JTable table = SwingParts.find(JTable.class).stream().filter(Component::isShowing).findFirst().get();
				java.awt.Rectangle row = table.getCellRect(1, 0, true);
				// A right-button release with the popup-trigger flag set, inside row 1, which is
				// "b".
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
				SwingParts.showing(item).doClick();
				// The loop runs Reject then Restore; only "b" changes, and its status cell reads
				// Rejected and then Splined again.
				assertEquals(item.equals("Reject"), group.get("b").isRejected());
				assertEquals(item.equals("Reject") ? "Rejected" : "Splined", table.getValueAt(1, 1));
				assertFalse(group.get("a").isRejected());
			});
		}
	}
}
