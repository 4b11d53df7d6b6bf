/*
 * Fills the About panel with three stacked labels: the program name in bold at 20 points, the
 * version read from Wings.version, and a one-line description.
 */
package kim.bin.bio.wings.util;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kim.bin.bio.wings.Wings;

/**
 * The content of the About dialog: the program's name and version.
 */
public class AboutWings extends JPanel {

	private static final long serialVersionUID = 1L;

	public AboutWings() {
		// Zero rows and one column stack the labels one per row, however many are added.
		super(new GridLayout(0, 1));
		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		JLabel name = new JLabel("Wings");
		name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
		add(name);
		add(new JLabel("Version " + Wings.version));
		add(new JLabel("Splines fitted to the veins of wing images, for wing morphometrics."));
	}
}
