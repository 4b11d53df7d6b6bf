/*
 * Handles spline-only files that carry no individual metadata. read skips the leading "#" lines
 * and parses the same count, points and rows layout as CPFile. It sizes the rows by
 * GlobalVariables.dimensions and uses the global distortions, not an individual's. The two save
 * overloads each write a "# CPXFile" line, then the spline count and each spline's data; the
 * Individual overload also appends the scaling to that line. saveModelFile wraps the SplineGroup
 * overload in a save dialog.
 */
package kim.bin.bio.wings.fileTypes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileNameExtensionFilter;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.io.file.ReadDataFile;

public class CPXFile extends CPFile implements IndividualStatus {
  
  /**
   * Loads the spline data from a CPX file
   * 
   * @param f the CPX file to read
   */
  public static SplineGroup read(File f, LandMarkDefinition LMDefinition) throws java.io.FileNotFoundException, IOException {
    String data = ReadDataFile.getData(f);
    StringTokenizer lines = new StringTokenizer(data, "\n\r"); // Force to be Unix line-delimited
    StringTokenizer cells;
    String firstLine = lines.nextToken();
    
    int x, y, z, points, noSplines = 0;
    
    // All leading "#" lines are discarded, so the scaling written by the Individual save overload
    // is not read back. A file holding only comment lines throws NoSuchElementException.
    while (firstLine.startsWith("#")) {
      firstLine = lines.nextToken();
    }
    
    noSplines = Integer.parseInt(firstLine);
    SplineGroup splines = new SplineGroup(noSplines);
    points = 0;
    double[][] values = null;
    for (x = 0; x < noSplines; x++) {
      points = Integer.parseInt(lines.nextToken());
      // Every row needs at least GlobalVariables.dimensions numeric columns. Values go through
      // Double.parseDouble directly, so a bad number throws NumberFormatException.
      values = new double[points][GlobalVariables.dimensions];
      for (y = 0; y < points; y++) {
        cells = new StringTokenizer(lines.nextToken());
        for (z = 0; z < GlobalVariables.dimensions; z++) {
          values[y][z] = Double.parseDouble(cells.nextToken());
        }
      }
      // Every spline shares the global distortion array.
      splines.setSpline(x, new Spline(values, GlobalVariables.distortions));
      
    }
    
    return splines;
  }
  
  /**
   * Saves the raw spline data of the individual to a CPX file
   * 
   * @param pathName the CPX file to write
   */
  public static void save(Individual ind, File pathName) throws java.io.IOException {
    
    System.out.println("(CPFile.save) " + pathName);
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(pathName)));
    out.print("# CPXFile");
    // The scaling goes on the same line as the marker, for example "# CPXFile 0.01".
    out.println(" " + ind.getPixelToMmScaling(true));
    out.flush();
    SplineGroup sg = ind.getSplineGroup();
    int x, noSplines = sg.getNoSplines();
    out.println(noSplines);
    for (x = 0; x < noSplines; x++) {
      out.println(sg.getSpline(x).getDataString(" ", true, true));
      out.flush();
    }
    out.close();
  }
  
  /**
   * Saves the raw spline data to a CPX file
   * 
   * @param pathName the CPX file to write
   */
  public static void save(SplineGroup sg, File pathName) throws java.io.IOException {
    
    System.out.println("(CPFile.save) " + pathName);
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(pathName)));
    // This overload has no individual, so the marker line carries no scaling.
    out.println("# CPXFile");
    int x, noSplines = sg.getNoSplines();
    out.println(noSplines);
    for (x = 0; x < noSplines; x++) {
      out.println(sg.getSpline(x).getDataString(" ", true, true));
      out.flush();
    }
    out.close();
  }
  
  public static FileNameExtensionFilter getFilter() {
    // The filter accepts the ten extensions cp0 through cp9.
    return new FileNameExtensionFilter("Spline data master files (*.cp0; *.cp1; *.cp2; *.cp3; *.cp4; *.cp5; *.cp6; *.cp7; *.cp8; *.cp9)", "cp0", "cp1", "cp2", "cp3",
        "cp4", "cp5", "cp6", "cp7", "cp8", "cp9");
  }
  
  public static boolean saveModelFile(SplineGroup splines) {
    javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
    chooser.setCurrentDirectory(GlobalVariables.workDirectory);
    chooser.setFileFilter(CPXFile.getFilter());
    // If a directory is chosen, FileWriter cannot open it, and the method returns false.
    chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
    int returnVal = chooser.showSaveDialog(new javax.swing.JFrame());
    if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
      try {
        CPXFile.save(splines, chooser.getSelectedFile());
      }
      catch (IOException ex) {
        // false is returned only when writing fails.
        return false;
      }
    }
    // A cancelled dialog also returns true, so callers cannot tell a cancel from a successful
    // save.
    return true;
  }
  
}
