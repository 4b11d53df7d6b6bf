package kim.bin.bio.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

	private static <T> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	@Test
	void saveWritesTheChosenDefinitionFile(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		File definition = new File(userDir, "data/wings.definition");
		System.setProperty("user.dir", dir.toString());
		try {
			SwingUtilities.invokeLater(() -> new Preferences(new JFrame(), false));
			Preferences dialog = null;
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
				List<JTextField> fields = new ArrayList<>();
				collect(shown.getContentPane(), JTextField.class, fields);
				fields.get(1).setText(definition.getPath());
				List<JButton> buttons = new ArrayList<>();
				collect(shown.getContentPane(), JButton.class, buttons);
				JButton save = buttons.stream().filter(b -> "Save".equals(b.getText())).findFirst().get();
				save.dispatchEvent(new MouseEvent(save, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			});
			SwingUtilities.invokeAndWait(() -> { });
			assertFalse(shown.isDisplayable());
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(dir.resolve("wings.properties").toFile())) {
				props.load(in);
			}
			assertEquals(definition.getPath(), props.getProperty("landmark.definition"));
			assertEquals("true", props.getProperty("overlay.store"));
			assertEquals("tiff", props.getProperty("overlay.fileType"));
			assertEquals("originalSize", props.getProperty("overlay.size"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
