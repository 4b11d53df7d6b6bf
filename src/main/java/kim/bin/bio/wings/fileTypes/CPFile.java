/*
 * Reads and writes spline files for an Individual. The public read, add and replace methods all
 * pass into one private parser. The parser first takes metadata from the leading "#" header, then
 * reads a spline count and, for each spline, a point count and that many coordinate rows. It
 * accepts two header layouts: a "# CPversion: 2.0" line followed by "key: value" lines, or a
 * single line of space-separated fields in fixed order. The increment flag decides whether the
 * parsed splines become a new version or replace the current group. save writes the keyed layout,
 * and reading a file sets GlobalVariables.workDirectory as a side effect.
 */
package kim.bin.bio.wings.fileTypes;

import commonSense.math.linear.PointXD;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileNameExtensionFilter;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.dataImport.DataCheck;
import kim.bin.bio.wings.dataImport.DataException;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.bio.Sex;
import kim.io.file.ReadDataFile;

public class CPFile implements IndividualStatus {
  
  /**
   * Builds a fresh Individual and parses without incrementing, so the splines go in through
   * replaceSplineGroup; the result is null when the first line lacks "#".
   */
  public static Individual read(File f, LandMarkDefinition LMDefinition, int dim) throws java.io.FileNotFoundException, IOException, DataException {
    Individual ind = new Individual(LMDefinition, dim);
    return add(f, ind, false);
  }
  
  /**
   * Adds the spline data to this individual's SplineGroup
   * 
   * @param f the CP file to add
   */
  public static Individual add(File f, Individual ind) throws java.io.FileNotFoundException, IOException, DataException {
    // Passes increment true, so the splines are installed with setSplineGroup and splineVersion
    // goes up by one.
    return add(f, ind, true);
  }
  
  /**
   * Replaces this individual's SplineGroup with the spline data of the file
   * 
   * @param f the CP file to read
   */
  public static Individual replace(File f, Individual ind) throws java.io.FileNotFoundException, IOException, DataException {
    // Same parse as add, but with increment false, so splineVersion is left unchanged.
    return add(f, ind, false);
  }
  
  /**
   * Reads the meta-data and spline data of a CP file into the individual
   * 
   * @param f the CP file to read
   * @param increment whether to add the splines as a new version or replace the current ones
   */
  private static Individual add(File f, Individual ind, boolean increment) throws java.io.FileNotFoundException, IOException, DataException {
    // The whole file is read into one string first; setting workDirectory to its folder affects
    // where later file dialogs open.
    String data = ReadDataFile.getData(f);
    GlobalVariables.workDirectory = f.getParentFile();
    // Because StringTokenizer merges runs of delimiters, CRLF endings and blank lines never show
    // up as tokens.
    StringTokenizer lines = new StringTokenizer(data, "\n\r"); // Force to be Unix line-delimited
    StringTokenizer cells;
    String dump, key, currentLine = lines.nextToken();
    double temp;
    // Callers must handle the null result; this is the only rejection path that does not throw.
    if (!currentLine.startsWith("#")) {
      System.out.println("(CPFile.read) Cannot process file!");
      return null;
    }
    int x, y, z, points, noSplines = 0;
    ind.setWingCode(f.getName());
    
    // Only this exact first line, ignoring case, selects the keyed layout; any other "#" line is
    // parsed by the fixed-position branch.
    if (currentLine.equalsIgnoreCase("# CPversion: 2.0")) { // This file is a version with extended meta-data
      key = "";
      
      do {
        // '#', ':', space and tab all split, so "# ScaleFactor: 0.5" gives key "ScaleFactor" and
        // value "0.5"; each value is just the single token after the key. The version line itself
        // gives key "CPversion", which matches no branch and is skipped.
        cells = new StringTokenizer(currentLine, "#: \t");
        
        key = cells.nextToken();
        
        if (key.equalsIgnoreCase("Image")) {
          ind.ID = cells.nextToken();
          ind.setImageFile(ind.ID);
        }
        else if (key.equalsIgnoreCase("UserCoordinates")) {
          // Four tokens are read as two x,y points.
          ind.setUserMarkCoordinates(new PointXD(DataCheck.checkDouble(cells.nextToken()), DataCheck.checkDouble(cells.nextToken())), new PointXD(DataCheck.checkDouble(cells.nextToken()), DataCheck.checkDouble(cells.nextToken())));
        }
        else if (key.equalsIgnoreCase("Imager") || key.equalsIgnoreCase("ImagedBy")) ind.imagedBy = cells.nextToken();
        else if (key.equalsIgnoreCase("Date")) ind.date = DataCheck.checkDate(cells.nextToken());
        else if (key.equalsIgnoreCase("Time")) ind.time = DataCheck.checkTime(cells.nextToken());
        else if (key.equalsIgnoreCase("ID") || key.equalsIgnoreCase("StrainID")) ind.strainID = cells.nextToken();
        else if (key.equalsIgnoreCase("Sex")) ind.sex = DataCheck.checkSex(cells.nextToken());  
        else if (key.equalsIgnoreCase("Spliner") || key.equalsIgnoreCase("SplinedBy")) ind.splinedBy = cells.nextToken();
        else if (key.equalsIgnoreCase("ScaleFactor")) ind.pixelToMmScaling = DataCheck.checkDouble(cells.nextToken());
        else if (key.equalsIgnoreCase("OpenRadius")) {
          System.out.println(ind.splineParameters.toString());
          ind.splineParameters.openRadius = DataCheck.checkInt(cells.nextToken());
          // Only OpenRadius sets this flag; the other spline-parameter keys change their values
          // without setting it.
          ind.hasIndividualSplineParameters = true;
        }
        else if (key.equalsIgnoreCase("StructuralElementHeight")) ind.splineParameters.structElementHeight = DataCheck.checkInt(cells.nextToken());
        else if (key.equalsIgnoreCase("Threshold")) ind.splineParameters.threshold = DataCheck.checkInt(cells.nextToken());
        else if (key.equalsIgnoreCase("FillSize")) ind.splineParameters.fillSize = DataCheck.checkInt(cells.nextToken());
        else if (key.equalsIgnoreCase("ShortCleanSegment")) ind.splineParameters.shortCleanSegment = DataCheck.checkInt(cells.nextToken());
        else if (key.equalsIgnoreCase("LongCleanSegment")) ind.splineParameters.longCleanSegment = DataCheck.checkInt(cells.nextToken());
        else if (key.equalsIgnoreCase("Status") && cells.nextToken().equalsIgnoreCase("REJECTED")) {
          // A REJECTED status stops parsing at once, so later header lines and any spline data are
          // ignored and the existing splines stay as they are.
          ind.setRejected(true);
          return ind;
        }
        
        // If the file ends inside the header, nextToken throws NoSuchElementException.
        currentLine = lines.nextToken();
      }
      while (currentLine.startsWith("#"));
    }
    else { // This file is the original version with no meta-data
      // The raw line is stored first, then overwritten with the leftover fields once the fixed
      // fields are parsed.
      ind.setComment(currentLine);
      cells = new StringTokenizer(currentLine, " \t");
      
      // The first two whitespace fields are skipped; the third is the image ID.
      cells.nextToken();
      cells.nextToken();
      ind.ID = cells.nextToken();
      ind.setImageFile(ind.ID);
      
      // The next ten fields are read in fixed order: four coordinates, imager, date, time, strain,
      // sex and scale. A missing field throws NoSuchElementException.
      ind.setUserMarkCoordinates(new PointXD(DataCheck.checkDouble(cells.nextToken()), DataCheck.checkDouble(cells.nextToken())), new PointXD(DataCheck.checkDouble(cells.nextToken()), DataCheck.checkDouble(cells.nextToken())));
      
      ind.imagedBy = cells.nextToken();
      ind.date = DataCheck.checkDate(cells.nextToken());
      ind.time = DataCheck.checkTime(cells.nextToken());
      ind.strainID = cells.nextToken();
      ind.sex = DataCheck.checkSex(cells.nextToken());
      ind.pixelToMmScaling = DataCheck.checkDouble(cells.nextToken());
      
      String comment = "";
      dump = "";
      
      temp = 0.0;
      // Up to GlobalVariables.dimensions trailing tokens are tried as per-axis distortions, and
      // only values strictly between 0.9 and 1.1 are kept. For example, "0.99 1.5" with two
      // dimensions sets axis 0 to 0.99, leaves axis 1 unchanged and puts "1.5" in the comment.
      if (cells.hasMoreTokens()) {
        for (x = 0; x < GlobalVariables.dimensions; x++) { // Extract manual scaling factors if present
          try {
            dump = cells.nextToken();
            temp = DataCheck.checkDouble(dump);
            if ((temp > 0.9) && (temp < 1.1)) {
              ind.distortions[x] = temp;
            }
            else {
              comment += temp + " ";
            }
          }
          catch (NumberFormatException nfe) {
            comment += dump + " ";
          }
        }
      }
      else { // Set to default values
        // With no trailing fields, every axis gets 1.0 except axis 1, which gets 0.986.
        ind.distortions[0] = 1.0;
        ind.distortions[1] = 0.986;
        for (x = 2; x < GlobalVariables.dimensions; x++) {
          ind.distortions[x] = 1.0;
        }
      }
      
      // Any remaining tokens are joined into the comment with no separator between them.
      while (cells.hasMoreTokens()) {
        comment += cells.nextToken();
      }
      ind.setComment(comment);
      comment = "";
      currentLine = lines.nextToken();
    }
    
    // A rejected individual that was passed into add or replace keeps its splines, because no
    // spline data is read for it.
    if (!ind.isRejected()) {
      // The first non-header line must be a plain integer; otherwise parseInt throws
      // NumberFormatException.
      noSplines = Integer.parseInt(currentLine);
      SplineGroup splines = new SplineGroup(noSplines);
      points = 0;
      double[][] values = null;
      // One distortion array is fetched here and shared by every Spline built below.
      double[] dis = ind.getDistortions();
      
      for (x = 0; x < noSplines; x++) {
        // With dim 2, a block "3", "1 2", "3 4", "5 6" gives a 3x2 array; extra columns on a row
        // are ignored.
        points = DataCheck.checkInt(lines.nextToken());
        values = new double[points][ind.dim];
        for (y = 0; y < points; y++) {
          cells = new StringTokenizer(lines.nextToken());
          for (z = 0; z < ind.dim; z++) {
            values[y][z] = DataCheck.checkDouble(cells.nextToken());
          }
        }
        splines.setSpline(x, new Spline(values, dis));
      }
      if (increment) {
        ind.setSplineGroup(splines);
        ind.splineVersion++;
      }
      else {
        ind.replaceSplineGroup(splines);
      }
    }
    
    return ind;
  }
  
  /**
   * Writes the keyed header that the version 2.0 branch of add parses. The spliner recorded is
   * GlobalVariables.spliner, not ind.splinedBy.
   */
  public static void save(File f, Individual ind) throws java.io.IOException {
    
    System.out.println("(CPFile.save) " + f);
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
    out.println("# CPversion: 2.0");
    out.println("# Image: " + ind.getImageFileName());
    out.println("# UserCoordinates: " + ind.getManualCoordinates(false, false));
    out.println("# ImagedBy: " + ind.imagedBy);
    out.println("# Date: " + ind.date);
    out.println("# Time: " + ind.time);
    out.println("# StrainID: " + ind.strainID);
    out.println("# Sex: " + Sex.names[ind.sex]);
    out.println("# ScaleFactor: " + ind.getPixelToMmScaling(false));
    out.println("# SplinedBy: " + GlobalVariables.spliner);
    out.println("# OpenRadius: " + ind.splineParameters.openRadius);
    out.println("# StructuralElementHeight: " + ind.splineParameters.structElementHeight);
    out.println("# Threshold: " + ind.splineParameters.threshold);
    out.println("# FillSize: " + ind.splineParameters.fillSize);
    out.println("# ShortCleanSegment: " + ind.splineParameters.shortCleanSegment);
    out.println("# LongCleanSegment: " + ind.splineParameters.longCleanSegment);
    
    out.flush();
    
    // For a rejected individual the status line takes the place of the spline section, so reading
    // the file back stops at the Status key.
    if (ind.isRejected()) out.println("# Status: REJECTED");
    else {
      SplineGroup sg = ind.getSplineGroup();
      int noSplines = sg.getNoSplines();
      out.println(noSplines);
      for (int x = 0; x < noSplines; x++) {
        // add expects each spline as a point-count line followed by coordinate rows, so this
        // string has to keep that layout.
        out.println(sg.getSpline(x).getDataString(" ", true, true));
        out.flush();
      }
    }
    out.close();
  }
  
  public static FileNameExtensionFilter getFilter() {
    return new FileNameExtensionFilter("CP files (*.cp)", "cp");
  }
}
