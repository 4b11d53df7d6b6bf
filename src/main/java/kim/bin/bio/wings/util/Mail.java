package kim.bin.bio.wings.util;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Mail to the maker of the program.
 */
public class Mail {

	/** The program's contact address. */
	public static final String ADDRESS = "wings@example.org";

	private Mail() {
		// no instances
	}

	/**
	 * Opens the user's mail program on a new message to the contact address, or, where there is
	 * none, shows the address.
	 */
	public static void mailKim() {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
				Desktop.getDesktop().mail(new URI("mailto:" + ADDRESS + "?subject=Wings"));
				return;
			}
		} catch (Exception e) {
			// no working mail program: the address is shown below
		}
		JOptionPane.showMessageDialog(null, "Please send your e-mail to " + ADDRESS, "E-mail", JOptionPane.INFORMATION_MESSAGE);
	}
}
