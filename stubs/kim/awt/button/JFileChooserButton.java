// Small replacement written for this project, standing in for the author's
// library class kim.awt.button.JFileChooserButton (not available from any registry).
package kim.awt.button;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A button that opens a file chooser when clicked. When the user approves a
 * selection, the file is kept and a property change named propertyName is
 * fired with the file as new value.
 */
public class JFileChooserButton extends JButton {

    private final String propertyName;
    private final FileFilter filter;
    private final int selectionMode;
    private final boolean multiSelection;
    private File rootDir;
    private File selectedFile;

    public JFileChooserButton(String text, String propertyName, File dir, FileFilter filter,
            int selectionMode, boolean multiSelection) {
        super(text);
        this.propertyName = propertyName;
        this.rootDir = dir;
        this.filter = filter;
        this.selectionMode = selectionMode;
        this.multiSelection = multiSelection;
        addActionListener(e -> choose());
    }

    public JFileChooserButton(String propertyName, File dir, FileFilter filter,
            int selectionMode, boolean multiSelection) {
        this("...", propertyName, dir, filter, selectionMode, multiSelection);
    }

    /** The last file approved in the chooser, or null. */
    public File getSelectedFile() {
        return selectedFile;
    }

    /** Sets the directory the chooser opens in. */
    public void setRootDir(File dir) {
        this.rootDir = dir;
    }

    private void choose() {
        JFileChooser chooser = new JFileChooser(rootDir);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        chooser.setFileSelectionMode(selectionMode);
        chooser.setMultiSelectionEnabled(multiSelection);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file == null && multiSelection) {
                File[] files = chooser.getSelectedFiles();
                if (files != null && files.length > 0) {
                    file = files[0];
                }
            }
            if (file != null) {
                File old = selectedFile;
                selectedFile = file;
                firePropertyChange(propertyName, old, file);
            }
        }
    }
}
