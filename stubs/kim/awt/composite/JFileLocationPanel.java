// Small replacement written for this project, standing in for the author's
// library class kim.awt.composite.JFileLocationPanel (not available from any registry).
package kim.awt.composite;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import kim.awt.button.JFileChooserButton;

/**
 * A text field holding a file path and a browse button. Choosing a file puts
 * its absolute path in the field and fires a property change named
 * propertyName with the file as new value.
 */
public class JFileLocationPanel extends JPanel {

    private final JTextField field = new JTextField(25);
    private final JFileChooserButton button;

    public JFileLocationPanel(String propertyName, File dir, FileFilter filter, int selectionMode) {
        super(new BorderLayout(5, 0));
        button = new JFileChooserButton(propertyName, dir, filter, selectionMode, false);
        button.addPropertyChangeListener(propertyName, e -> {
            File file = (File) e.getNewValue();
            if (file != null) {
                field.setText(file.getAbsolutePath());
            }
            firePropertyChange(propertyName, e.getOldValue(), file);
        });
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** Returns the trimmed text of the field; the flag is not used. */
    public String getText(boolean unused) {
        return field.getText().trim();
    }

    public void setText(String value) {
        field.setText(value);
    }

    /** Sets value, or shownWhenEmpty when value is null or empty. */
    public void setText(String value, String shownWhenEmpty) {
        field.setText(value == null || value.isEmpty() ? shownWhenEmpty : value);
    }
}
