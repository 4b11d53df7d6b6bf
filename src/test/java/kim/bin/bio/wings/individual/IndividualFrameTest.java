package kim.bin.bio.wings.individual;

import static kim.bin.bio.wings.individual.IndGroupTest.ind;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import kim.bin.bio.wings.GlobalVariables;

class IndividualFrameTest {

	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container) {
				collect((Container) child, found);
			}
		}
	}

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
		GlobalVariables.sexes = new boolean[] {false, true, true, false, false, false};
		IndGroup group = new IndGroup(null, 2, "test");
		group.put("a", ind("a", IndividualStatus.SPLINED, 1));
		group.put("b", ind("b", IndividualStatus.IMAGELOADED, 2));
		group.put("c", ind("c", IndividualStatus.SPLINE_FAILED, 2));
		group.put("d", ind("d", IndividualStatus.SPLINED, 2));
		SwingUtilities.invokeAndWait(() -> {
			IndividualFrame frame = new IndividualFrame(group);
			List<Component> parts = new ArrayList<>();
			collect(frame.getContentPane(), parts);
			JTable table = (JTable) parts.stream().filter(p -> p instanceof JTable).findFirst().get();
			JRadioButton outliers = null, unsplined = null, all = null;
			JComboBox<?> sexes = null;
			for (Component p : parts) {
				if (p instanceof JRadioButton && ((JRadioButton) p).getText().equals("Outliers")) outliers = (JRadioButton) p;
				if (p instanceof JRadioButton && ((JRadioButton) p).getText().equals("Unsplined")) unsplined = (JRadioButton) p;
				if (p instanceof JRadioButton && ((JRadioButton) p).getText().equals("All")) all = (JRadioButton) p;
				if (p instanceof JComboBox) sexes = (JComboBox<?>) p;
			}
			assertEquals(List.of("a", "b", "c", "d"), shown(table));

			group.get("d").setOutlier(1);
			frame.updateIndividual(group.get("d"));
			outliers.doClick();
			assertEquals(List.of("d"), shown(table));

			unsplined.doClick();
			assertEquals(List.of("b", "c"), shown(table));

			all.doClick();
			sexes.setSelectedItem("Male");
			assertEquals(List.of("a"), shown(table));
		});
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
			desktop.add(new IndividualFrame(group));
			window.setVisible(true);
		});
		for (String item : new String[] {"Reject", "Restore"}) {
			SwingUtilities.invokeAndWait(() -> {
				List<Component> parts = new ArrayList<>();
				for (Window w : Window.getWindows()) {
					collect(w, parts);
				}
				JTable table = (JTable) parts.stream().filter(p -> p instanceof JTable && p.isShowing()).findFirst().get();
				java.awt.Rectangle row = table.getCellRect(1, 0, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
				parts.clear();
				for (Window w : Window.getWindows()) {
					collect(w, parts);
				}
				parts.stream().filter(p -> p instanceof JMenuItem && ((JMenuItem) p).getText().equals(item) && p.isShowing()).map(p -> (JMenuItem) p).findFirst().get().doClick();
				assertEquals(item.equals("Reject"), group.get("b").isRejected());
				assertEquals(item.equals("Reject") ? "Rejected" : "Splined", table.getValueAt(1, 1));
				assertFalse(group.get("a").isRejected());
			});
		}
	}
}
