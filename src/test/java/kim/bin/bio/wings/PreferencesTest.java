/*
 * Checks that the Preferences dialog, once its second text field holds a definition file and Save
 * is released, closes and writes wings.properties into the directory named by user.dir. The test
 * points user.dir at a temporary directory, where it reads the file back, and restores the real
 * value in finally.
 */
package kim.bin.bio.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

	@Test
	void saveWritesTheChosenDefinitionFile(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		File definition = new File(userDir, "data/wings.definition");
		System.setProperty("user.dir", dir.toString());
		try {
			SwingUtilities.invokeLater(() -> new Preferences(new JFrame(), false));
			Preferences dialog = null;
			// The dialog is built later on the event thread, so the test polls up to 100 times,
			// 100 ms apart, for a showing one.
			for (int i = 0; i < 100 && dialog == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w instanceof Preferences && w.isShowing()) {
						dialog = (Preferences) w;
					}
				}
			}
			assertNotNull(dialog);
			Preferences shown = dialog;
			SwingUtilities.invokeAndWait(() -> {
				SwingParts.find(JTextField.class, shown.getContentPane()).get(1).setText(definition.getPath());
				AbstractButton save = SwingParts.showing("Save");
				save.dispatchEvent(new MouseEvent(save, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			});
			// An empty task queued after the click runs only once the Save handling queued before
			// it has finished, so the checks below see its result.
			SwingUtilities.invokeAndWait(() -> { });
			assertFalse(shown.isDisplayable());
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(dir.resolve("wings.properties").toFile())) {
				props.load(in);
			}
			assertEquals(definition.getPath(), props.getProperty("landmark.definition"));
			// The three overlay settings are not touched by the test; these are the values the
			// dialog saved for them.
			assertEquals("true", props.getProperty("overlay.store"));
			assertEquals("tiff", props.getProperty("overlay.fileType"));
			assertEquals("originalSize", props.getProperty("overlay.size"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
