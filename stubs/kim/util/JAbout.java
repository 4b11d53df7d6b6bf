// Small replacement written for this project, standing in for the author's
// library class kim.util.JAbout (not available from any registry).
package kim.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A simple "about" dialog: the given content with an OK button below it.
 * The dialog is built and packed by the constructor; call setVisible(true)
 * to show it (it is then centred on its owner).
 */
public class JAbout extends JDialog {

    private final JFrame owner;

    public JAbout(JFrame owner, String title, boolean modal, JPanel content) {
        super(owner, title, modal);
        this.owner = owner;
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        if (content != null) {
            getContentPane().add(content, BorderLayout.CENTER);
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            pack();
            setLocationRelativeTo(owner);
        }
        super.setVisible(visible);
    }
}
