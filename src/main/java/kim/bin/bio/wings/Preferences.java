/*
 * A modal dialog for editing the program settings and writing them to wings.properties in the
 * directory the program was started from. The constructor seeds the controls either from
 * GlobalVariables.props or from fixed defaults, wires the listeners, and then shows the dialog.
 * Save, Cancel and closing the window all go through addProperties, which rebuilds the settings,
 * copies them into the JVM system properties and stores the file. If that fails, the program
 * exits. Because the dialog is modal, the constructor returns only after the dialog has been
 * disposed.
 */
package kim.bin.bio.wings;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import kim.awt.composite.JFileLocationPanel;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.fileTypes.SpecificFilter;
import kim.util.JGridBag;

/**
 * UI to set preferences, i.e. program locations
 */
public class Preferences extends JDialog {

    private static final long serialVersionUID = 1L;
    private JLabel propertiesL = new JLabel("Properties location: ");
    private JLabel LMDefinitionL = new JLabel("LandMark definition file location: ");    
    private JFileLocationPanel propertiesSelector;
    private JFileLocationPanel LMDefinitionSelector;
    private JButton ok = new JButton("Save");
    private JButton cancel = new JButton("Cancel");
    /**
     * Directory holding wings.properties, used both as the start location of the file selectors
     * and as the place the file is written; it is set to the JVM's user.dir.
     */
    private File dir = null;
    private JCheckBox saveOverlays = new JCheckBox("Save overlay images");
    private JLabel fileTypeL = new JLabel("File type");
    private ButtonGroup fileTypes = new ButtonGroup();
    private JRadioButton jpeg = new JRadioButton("*.jpg");
    private JRadioButton tiff = new JRadioButton("*.tiff");
    private JRadioButton png = new JRadioButton("*.png");
    private JLabel fileSizeL = new JLabel("File size");
    private ButtonGroup fileSizes = new ButtonGroup();
    private JRadioButton originalSize = new JRadioButton("Original");
    private JRadioButton smallSize = new JRadioButton("Small (app. 320 x 240)");

    /**
     * @param f the wings frame
     */
    public Preferences(JFrame f) {
        // Passes filePresent = true, so GlobalVariables.props must already be loaded before this
        // constructor runs, or the property lookups below fail.
        this(f, true);
    } // Preferences

    /**
     * @param f the wings frame
     * @param filePresent whether the current settings are taken from the loaded properties
     */
    public Preferences(JFrame f, boolean filePresent) {
        // The third argument makes the dialog modal, so the setVisible(true) call at the end
        // blocks until dispose() is called.
        super(f, "Set file locations of external programs!", true);
        dir = new File(System.getProperty("user.dir"));
        propertiesSelector = new JFileLocationPanel("properties", dir, new SpecificFilter(true, "wings.properties"), JFileChooser.FILES_AND_DIRECTORIES);
        LMDefinitionSelector = new JFileLocationPanel("LandMark definition", dir, LandMarkDefinitionFile.getFilter(), JFileChooser.FILES_AND_DIRECTORIES);
        if (filePresent) {
            // Boolean.parseBoolean returns false for a missing key, so a properties file without
            // overlay.store leaves the box unchecked.
            this.saveOverlays.setSelected(Boolean.parseBoolean(GlobalVariables.props.getProperty("overlay.store")));
        } else {
            this.saveOverlays.setSelected(true);
        } // else
        // Brings the format and size buttons into line with the checkbox's starting state before
        // the dialog is shown, because the action listener fires only on later clicks.
        this.setOverlayOptionsEnabled(this.saveOverlays.isSelected());
        this.jpeg.setMnemonic(KeyEvent.VK_J);
        this.tiff.setMnemonic(KeyEvent.VK_T);
        this.png.setMnemonic(KeyEvent.VK_P);
        this.originalSize.setMnemonic(KeyEvent.VK_O);
        this.smallSize.setMnemonic(KeyEvent.VK_S);
        // Each ButtonGroup allows only one selection, and the branches below always select one
        // button per group, so getSelection() in addProperties never returns null.
        this.fileTypes.add(this.jpeg);
        this.fileTypes.add(this.tiff);
        this.fileTypes.add(this.png);
        this.fileSizes.add(this.originalSize);
        this.fileSizes.add(this.smallSize);
        jpeg.setActionCommand("jpeg");
        tiff.setActionCommand("tiff");
        png.setActionCommand("png");
        originalSize.setActionCommand("originalSize");
        smallSize.setActionCommand("smallSize");
        // Example: overlay.fileType "PNG" selects png, "gif" falls through to jpeg, and a missing
        // key or no loaded file selects tiff.
        if (filePresent) {
            if (GlobalVariables.props.getProperty("overlay.fileType") != null) {
                System.out.println("" + GlobalVariables.props.getProperty("overlay.fileType"));
                if (GlobalVariables.props.getProperty("overlay.fileType").equalsIgnoreCase("tiff")) {
                    this.tiff.setSelected(true);
                } else if (GlobalVariables.props.getProperty("overlay.fileType").equalsIgnoreCase("png")) {
                    this.png.setSelected(true);
                } else {
                    this.jpeg.setSelected(true);
                } // else
            } else {
                this.tiff.setSelected(true);
            } // else
        } else {
            this.tiff.setSelected(true);
        } // if
        // A missing overlay.size selects small when a file is loaded, but with no file the default
        // is original; any value other than "originalSize" means small.
        if (filePresent) {
            if (GlobalVariables.props.getProperty("overlay.size") != null) {
                if (GlobalVariables.props.getProperty("overlay.size").equalsIgnoreCase("originalSize")) {
                    this.originalSize.setSelected(true);
                } else {
                    this.smallSize.setSelected(true);
                } // else
            } else {
                this.smallSize.setSelected(true);
            } // else
        } else {
            this.originalSize.setSelected(true);
        } // if
        this.getContentPane().setLayout(new GridBagLayout());
        JGridBag.add(this, propertiesL, 0, 0, 1, 1, 15, 15, 0, 0);
        JGridBag.add(this, propertiesSelector, 1, 0, 3, 1, 15, 0, 0, 15);
        JGridBag.add(this, LMDefinitionL, 0, 1, 1, 1, 0, 15, 0, 0);
        JGridBag.add(this, LMDefinitionSelector, 1, 1, 3, 1, 0, 0, 0, 0);
        JGridBag.add(this, saveOverlays, 0, 2, 1, 1, 0, 15, 0, 0);
        JGridBag.add(this, fileTypeL, 0, 3, 1, 1, 0, 15, 0, 0);
        JGridBag.add(this, jpeg, 1, 3, 1, 1, 0, 0, 0, 0);
        JGridBag.add(this, tiff, 2, 3, 1, 1, 0, 0, 0, 0);
        JGridBag.add(this, png, 3, 3, 1, 1, 0, 0, 0, 0);
        JGridBag.add(this, fileSizeL, 0, 4, 1, 1, 0, 15, 0, 0);
        JGridBag.add(this, originalSize, 1, 4, 1, 1, 0, 0, 0, 0);
        JGridBag.add(this, smallSize, 2, 4, 1, 1, 0, 0, 0, 0);
        JGridBag.add(this, ok, 1, 10, 2, 1, 0, 0, 15, 0);
        JGridBag.add(this, cancel, 3, 10, 1, 1, 0, 0, 15, 15);
        this.propertiesSelector.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if ("properties".equals(e.getPropertyName())) {
                        Properties props = new Properties();
                        // The file is always read from user.dir, whatever path the selector holds;
                        // the values found there are copied back into both selectors.
                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(System.getProperty("user.dir"), "wings.properties")))) {
                            props.load(in);
                            propertiesSelector.setText(props.getProperty("properties.dir", ""), "wings.properties");
                            LMDefinitionSelector.setText(props.getProperty("landmark.definition", ""), "*.definition");
                        } catch (FileNotFoundException fnfe) {
                            // If the file cannot be read, only the properties selector is reset,
                            // to dir plus wings.properties; the landmark definition text is left
                            // unchanged.
                            propertiesSelector.setText(dir + File.separator + "wings.properties");
                        } catch (IOException ioe) {
                            propertiesSelector.setText(dir + File.separator + "wings.properties");
                        } // try
                    } // if
                } // propertyChange
            }); // addPropertyChangeListener
        // Closing the window saves like the Save button, so a dialog with no valid landmark
        // definition cannot be dismissed without ending the program.
        this.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if (Preferences.this.addProperties()) {
                        Preferences.this.dispose();
                    } else {
                        JOptionPane.showMessageDialog(Preferences.this, "Missing essential file locations, wings will exit");
                        System.exit(0);
                    } // if
                } // windowClosing
            }); // addWindowListener
        // Cancel does not discard the edits; it runs the same save-or-exit path as Save.
        cancel.addMouseListener(
            new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (Preferences.this.addProperties()) {
                        Preferences.this.dispose();
                    } else {
                        JOptionPane.showMessageDialog(Preferences.this, "Missing essential file locations, wings will exit");
                        System.exit(0);
                    } // if
                } // mouseReleased
            }); // addMouseListener
        ok.addMouseListener(
            new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (Preferences.this.addProperties()) {
                        Preferences.this.dispose();
                    } else {
                        JOptionPane.showMessageDialog(Preferences.this, "Missing essential data, wings will exit");
                        System.exit(0);
                    } // if
                } // mouseReleased
            }); // addMouseListener
        this.saveOverlays.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Preferences.this.setOverlayOptionsEnabled(Preferences.this.saveOverlays.isSelected());
                } // actionPerformed
            });
        // setLocation and every listener must come before setVisible, because for a modal dialog
        // the call does not return until the dialog closes.
        this.pack();
        this.setLocation(150, 150);
        this.setVisible(true);
    } // Preferences

    /**
     * Records the value only if a file or directory exists at that path; otherwise it throws, and
     * addProperties catches that and reports failure.
     */
    private void setFileProperty(Properties props, String key, String value) throws FileNotFoundException {
        if (new File(value).exists()) {
            props.setProperty(key, value);
            System.setProperty(key, value);
        } else {
            throw new FileNotFoundException("Did not find: " + value);
        } // else
    } // setFileProperty

    /**
     * Writes each setting both to the properties object that will be stored and to the JVM system
     * properties, so other code can read it at once.
     */
    private void setProperty(Properties props, String key, String value) {
        props.setProperty(key, value);
        System.setProperty(key, value);
    } // setProperty

    /**
     * Saves all the necessary data files
     * @return true if and only if all the required data files were added, false otherwise
     */
    private boolean addProperties() {
        // A new Properties object is built on every call; GlobalVariables.props is not updated
        // here.
        Properties props = new Properties();
        try {
            // Set only in the stored file at this point; it reaches the system properties further
            // down, after the write succeeds.
            props.setProperty("properties.dir", dir + File.separator + "wings.properties");
            this.setProperty(props, "overlay.store", "" + saveOverlays.isSelected());
            this.setProperty(props, "overlay.size", fileSizes.getSelection().getActionCommand());
            this.setProperty(props, "overlay.fileType", fileTypes.getSelection().getActionCommand());
            // Runs before the file is written, so a landmark path that does not exist aborts the
            // save and leaves any existing wings.properties untouched.
            this.setFileProperty(props, "landmark.definition", LMDefinitionSelector.getText(true));
            // Replaces the whole file in dir; keys not set above are not kept.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "wings.properties"))) {
                props.store(out, "Properties for wings");
            } // try
            // Reached only after store succeeds, so the system property naming the file is set
            // only once the file really exists.
            setProperty(props, "properties.dir", dir + File.separator + "wings.properties");
            return true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
        } // try
        // Returning false makes each caller show a message and call System.exit(0).
        return false;
    } // addProperties

    /**
     * Enables/disables the overlay options
     * @param status false/true disable/enable
     */
    public void setOverlayOptionsEnabled(boolean status) {
        // Turns the format and size buttons and their labels on or off together; the checkbox
        // itself is never disabled.
        this.jpeg.setEnabled(status);
        this.tiff.setEnabled(status);
        this.png.setEnabled(status);
        this.originalSize.setEnabled(status);
        this.smallSize.setEnabled(status);
        this.fileTypeL.setEnabled(status);
        this.fileSizeL.setEnabled(status);
    } // setOverlayOptionsEnabled

    /**
     * Opens the dialog with filePresent = false, so no loaded properties are needed; the modal
     * constructor blocks until the dialog closes, and only then does the program exit.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame();
        new Preferences(f, false);
        System.exit(0);
    } // main
    
} // Preferences
