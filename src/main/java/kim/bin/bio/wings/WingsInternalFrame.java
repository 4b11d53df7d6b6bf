package kim.bin.bio.wings;

import java.awt.GridBagLayout;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Base class of the program's internal frames: closable, resizable and
 * iconifiable, hidden (not disposed) on close so it can be shown again with
 * setVisible. Its content pane is the panel {@code content}, which starts
 * with the GridBagLayout {@code gb}.
 */
public class WingsInternalFrame extends JInternalFrame {

    protected GridBagLayout gb = new GridBagLayout();
    protected JPanel content = new JPanel(gb);
    protected JScrollPane scrollPane;

    public WingsInternalFrame(String title) {
        super(title, true, true, false, true);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setContentPane(content);
    }
}
