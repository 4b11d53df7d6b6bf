// Small replacement written for this project, standing in for the author's
// library class kim.util.JGridBag (not available from any registry).
package kim.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Helper to add components to a container laid out with a GridBagLayout.
 */
public final class JGridBag {

    private JGridBag() {
    }

    /** Adds comp at cell (x, y) spanning w columns and h rows, without insets. */
    public static void add(Container c, Component comp, int x, int y, int w, int h) {
        add(c, comp, x, y, w, h, 0, 0, 0, 0);
    }

    /** Adds comp at cell (x, y) spanning w columns and h rows, with the given insets. */
    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(top, left, bottom, right);
        c.add(comp, gbc);
    }
}
