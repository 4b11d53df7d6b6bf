// Small replacement written for this project, standing in for the author's
// library class kim.swing.JTable.VerticalTableHeaderCellRenderer (not available from any registry).
package kim.swing.JTable;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

/**
 * Header renderer that draws its text turned by 90 degrees, reading from
 * bottom to top. Its preferred size has width and height swapped, so the
 * preferred height is the width of the text.
 */
public class VerticalTableHeaderCellRenderer extends DefaultTableHeaderCellRenderer {

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(d.height, d.width);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (isOpaque() && getBackground() != null) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            String text = getText();
            if (text == null || text.isEmpty()) {
                return;
            }
            Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            if (hints instanceof Map) {
                g2.addRenderingHints((Map<?, ?>) hints);
            } else {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            g2.setFont(getFont());
            g2.setColor(getForeground());
            FontMetrics fm = g2.getFontMetrics();
            Insets in = getInsets();
            int along = getHeight() - in.top - in.bottom;   // room for the text length
            int across = getWidth() - in.left - in.right;   // room for the text height
            // Origin at the bottom left of the inner area, x axis pointing up.
            g2.translate(in.left, getHeight() - in.bottom);
            g2.rotate(-Math.PI / 2);
            g2.clipRect(0, 0, along, across);
            int x = Math.max(0, (along - fm.stringWidth(text)) / 2);
            int y = (across - fm.getHeight()) / 2 + fm.getAscent();
            g2.drawString(text, x, y);
        } finally {
            g2.dispose();
        }
    }
}
