package kim.bin.bio.wings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Finds the parts of the real frames, dialogs and popups that the tests drive.
 */
public class SwingParts {

	/** Every component of the type under the roots, or under every window when none is given. */
	public static <T> List<T> find(Class<T> type, Container... roots) {
		List<T> found = new ArrayList<>();
		for (Container root : roots.length == 0 ? Window.getWindows() : roots) {
			for (Component child : root.getComponents()) {
				if (type.isInstance(child)) {
					found.add(type.cast(child));
				}
				if (child instanceof Container) {
					found.addAll(find(type, (Container) child));
				}
			}
		}
		return found;
	}

	/** The button or menu item with this text that is showing on the screen. */
	public static AbstractButton showing(String text) {
		return find(AbstractButton.class).stream().filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().get();
	}
}
