/*
 * Loads a working directory into GlobalVariables: first the single .asc file, which gives the
 * individuals, and then each individual's spline .cp file together with its numbered follow-up
 * files. doIt runs startData and then splined. startData fills GlobalVariables.individuals, and
 * splined requires that field to be set. File paths are built from GlobalVariables.workDirectory
 * rather than from the directory argument, so both must name the same folder. Each loaded
 * individual is marked EXCLUDED, SPLINED or CORRECTED, and the return value tells the UI how much
 * of the set is splined or edited.
 */
package kim.bin.bio.wings.dataImport;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.Wings;
import kim.bin.bio.wings.WingsStatus;
import kim.bin.bio.wings.fileTypes.ASCFile;
import kim.bin.bio.wings.fileTypes.CPFile;
import kim.bin.bio.wings.fileTypes.CPFilter;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;

/**
 * Import splines from a directory.
 * This class imports the data from a directory including the *.asc, *.cp0 and *.cp[123456789]/n
 */
public class ImportSplineDir implements IndividualStatus, WingsStatus {

    private ImportSplineDir() {
        //no instances
    } // ImportSplineDir


    /**
     * This sets up the data importing mechanism
     * @param directory the directory to analyze
     * @return the resulting wings status
     */
    public static int doIt(File directory) {
        System.out.println("ImportSplineDir: " + directory);
        File[] fileList;
        // A null directory yields NO_WORKING_DIR and changes no global state.
        if (directory == null) {
            return NO_WORKING_DIR;
        } // if
        LogFrame.log("Selected: " + directory + " as working directory.");
        fileList = directory.listFiles();
        // The result is stored globally before it is checked, so a failed import leaves
        // GlobalVariables.individuals null, and splined is not reached.
        GlobalVariables.individuals = startData(fileList);
        if (GlobalVariables.individuals == null) {
            System.out.println("ImportSplineDir: nothing");
            return NO_WORKING_DIR;
        } // if
        return splined();
    } // doIt

    /**
     * Analyze the selected directory and load the necessary files.
     * Directly called after selection of directory through UI.
     * @param fileList the directory to analyze
     * @return IndGroup the individual group thus created
     */
    private static IndGroup startData(File[] fileList) {
        File ascFile = null;
        IndGroup individuals = null;
        int x;
        String s;
        int numberOfASCFiles = 0;

        // Called before the scan, so the master files found below are recorded after it runs.
        Wings.reworkCpXList();
        // The list is scanned from the end, so when several .asc files exist, ascFile ends up as
        // the one with the lowest index.
        for (x = fileList.length - 1; x >= 0; x--) {
            s = "" + fileList[x];
            // Keeps only the name after the last path separator, so the suffix and dot tests look
            // at the file name alone.
            s = s.substring(s.lastIndexOf(File.separator) + 1, s.length());
            if (s.endsWith(".asc")) {
                LogFrame.log("ImportSplineDir(startData): Found asc-file: " + s);
                numberOfASCFiles++;
                ascFile = fileList[x];
            } // if
            // Example: "wing.cp3" passes; "wing.1.cp3" fails the single-dot test, and "wing.cp"
            // has no digit after cp.
            if ((s.endsWith(".cp0") ||
                    s.endsWith(".cp1") ||
                    s.endsWith(".cp2") ||
                    s.endsWith(".cp3") ||
                    s.endsWith(".cp4") ||
                    s.endsWith(".cp5") ||
                    s.endsWith(".cp6") ||
                    s.endsWith(".cp7") ||
                    s.endsWith(".cp8") ||
                    s.endsWith(".cp9")) &&
                    (s.lastIndexOf('.') == s.indexOf('.'))) {
                LogFrame.log("ImportSplineDir(startData): Found spline data master file: " + GlobalVariables.workDirectory + File.separator + s);
                // Every matching name is passed with the same index 1, and its path is built from
                // workDirectory, not from the scanned array.
                Wings.setCPXFile(1, GlobalVariables.workDirectory + File.separator + s);
            } // if
        } // for
        // With more than one .asc file the user must choose one; cancelling the chooser aborts the
        // import with null.
        if (numberOfASCFiles > 1) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(ASCFile.getFilter());
            chooser.setCurrentDirectory(GlobalVariables.workDirectory);
            chooser.setApproveButtonText("Select");
            chooser.setMultiSelectionEnabled(false);
            chooser.setDialogTitle("ImportSplineDir(startData): Please select the correct ASC file");
            if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog(null)) {
                return null;
            } // if
            ascFile = chooser.getSelectedFile();
            Wings.ascFileName.setText(ascFile.getName());
            // After a choice the count is set to 1, so the single-file branch below reads the
            // chosen file.
            numberOfASCFiles = 1;
        } else if (ascFile != null) {
            Wings.ascFileName.setText(ascFile.getName());
        } // if
        if (numberOfASCFiles == 1) {
            String name = Wings.ascFileName.getText();
            System.out.println("ImportSplineDir(startData): " + name);
            // The species name is the text before the first dot, for example "fly.wings.asc" gives
            // "fly"; a name with no dot would make substring throw.
            GlobalVariables.speciesName = name.substring(0, name.indexOf('.'));
            individuals = importAscFile();
            LogFrame.log("ImportSplineDir(startData): Start data available");
            return individuals;
        } else if (numberOfASCFiles == 0) {
            Wings.ascFileName.setText("*.asc");
            JOptionPane.showMessageDialog(null, "No *.asc file found. Import aborted.");
            LogFrame.log("ImportSplineDir(startData): ERROR: No *.asc file found.");
            return null;
        } else {
            return null;
        } //else
    } // startData

    /**
     * Import the ascFile
     * @return IndGroup the individual group created
     */
    public static IndGroup importAscFile() {
        IndGroup individuals = null;
        try {
            // Reads the file named in the ascFileName field from workDirectory, so that field must
            // be set before this method is called.
            individuals = ASCFile.read(new File(GlobalVariables.workDirectory, Wings.ascFileName.getText()));
        } catch (FileNotFoundException fnfe) {
            Logger.getLogger(ImportSplineDir.class.getName()).log(Level.SEVERE, null, fnfe);
            LogFrame.log(fnfe + "");
            return null;
        } catch (IOException ioe) {
            Logger.getLogger(ImportSplineDir.class.getName()).log(Level.SEVERE, null, ioe);
            LogFrame.log(ioe + "");
            return null;
        } // try
        if (individuals == null) {
            return null;
        } // if
        // Example: 40 individuals but only 37 image counts gives the warning; the group is
        // returned either way.
        if (individuals.getImageCount() < individuals.size()) {
            LogFrame.log("ImportSplineDir(startData): Found " + 
                individuals.size() + " individuals in the asc file, but " +
                individuals.getImageCount() +
                " with an image file!");
        } else {
            LogFrame.log("ImportSplineDir(startData): Found " +
                individuals.getImageCount() +
                " individuals with corresponding images.");
        } // if
        return individuals;
    } // importAscFile

    /**
     * Imports the data from a spline data directory.
     * Imports the *.asc, *.cp0 and *.cp[123456789]/n
     * @return int the UI status
     */
    public static int splined() {
        System.out.println("ImportSplineDir(splined): " + GlobalVariables.workDirectory);
        // All files passing the filter are read in the order listFiles returns them; the status
        // starts at ALL_SPLINED and may drop later.
        FilenameFilter fnf = new CPFilter(false);
        int imageCount = 0;
        File[] files = GlobalVariables.workDirectory.listFiles(fnf);
        int noFiles = files.length;
        Individual ind = null;
        String fileName = "";
        String name = "";
        int status = ALL_SPLINED;
        int count = 0;
        File f = null;
        boolean doubt = true;

        try {
            for (int x = 0; x < noFiles; x++) {
                System.out.println("Importing: " + files[x]);
                fileName = files[x].getName();
                // Skips names such as "a.1.cp", which are follow-up files read inside the loop
                // below, not primary files.
                if (fileName.lastIndexOf('.') == fileName.indexOf('.')) { //only one dot allowed
                    ind = CPFile.read(files[x], GlobalVariables.LMDefinition, 2);
                    // Stored under the individual's ID, so a later file with the same ID replaces
                    // the earlier entry.
                    GlobalVariables.individuals.put(ind.ID, ind);
                    // Only individuals with an image count toward imageCount, which decides the
                    // final status.
                    if (!ind.imageFileExists()) {
                        GlobalVariables.individuals.setState(ind.ID, EXCLUDED);
                    } else {
                        GlobalVariables.individuals.setState(ind.ID, SPLINED);
                        imageCount++;
                    } //else
                    name = fileName.substring(0, fileName.indexOf('.'));
                    count = 0;
                    // Each individual starts its search for follow-up files with one gap allowed.
                    doubt = true;
                    // look for numbered follow-up files, stopping after two consecutive gaps
                    while (true) {
                        count++;
                        // Example: with "a.1.cp" and "a.3.cp" present, 1 is read, 2 is a first
                        // gap, 3 is read and resets the allowance, 4 is a first gap and 5 ends the
                        // search.
                        f = new File(GlobalVariables.workDirectory, name + "." + count + ".cp");
                        if (f.exists()) {
                            doubt = true;
                            ind = CPFile.add(f, ind);
                            // Any follow-up file that yields an individual marks it CORRECTED and
                            // moves the overall status to EDITED.
                            if (ind != null) {
                                status = EDITED;
                                GlobalVariables.individuals.setState(ind.ID, CORRECTED);
                            } // if
                        } else {
                            if (!doubt) {
                                break;
                            } // if
                            doubt = false;
                        } // if
                    } // while
                } // if
            } // for
        } catch (FileNotFoundException fnfe) {
            Logger.getLogger(ImportSplineDir.class.getName()).log(Level.SEVERE, null, fnfe);
            // Any failure stops the whole import; f holds the last follow-up path built, or null
            // if none has been tried yet.
            JOptionPane.showMessageDialog(new Frame(), "Error in CP file: " + f + "\n" + fnfe.getMessage());
        } catch (IOException ioe) {
            Logger.getLogger(ImportSplineDir.class.getName()).log(Level.SEVERE, null, ioe);
            JOptionPane.showMessageDialog(new Frame(), "Error in CP file: " + f + "\n" + ioe.getMessage());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(new Frame(), "Error in CP file: " + f + "\n" + e.getMessage());
        } // try
        // Example: 40 individuals in total, but only 38 with images loaded, gives PARTIAL_SPLINED;
        // this overrides EDITED.
        if (imageCount != GlobalVariables.individuals.totalNumber()) {
            return PARTIAL_SPLINED;
        } //if
        return status;
    } // splined

}
