/*
 * Parses NTSYS-style text into one Matrix per individual, each with noValues/dim rows of dim
 * coordinates. Lines starting with a double quote are ignored. The first line with "1" as its
 * first token and "0" as its fourth is taken as the header, and its "L" suffixes mean that name or
 * label lists follow. Without a header, the sizes are inferred from the first data line and the
 * number of remaining lines. save writes a "1 n values 0" header and one linear row per matrix.
 */
package kim.bin.bio.wings.fileTypes;

import commonSense.math.linear.Matrix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.util.Side;
import kim.io.file.ReadDataFile;

/**
 * Reads and writes NTSYS files.
 * 
 */
public class NTSFile implements IndividualStatus, Side {
  
  public static Matrix[] read(File f, int dim) throws java.io.FileNotFoundException, IOException {
    String data = ReadDataFile.getData(f);
    System.out.println("NTSFile (add): file: " + f);
    StringTokenizer lines = new StringTokenizer(data, "\n\r"); // Force to be Unix line-delimited
    StringTokenizer cells;
    String line = "", temp1 = "", temp2 = "", temp3 = "", temp4 = "";
    
    boolean info = false;
    int noIndividuals = 0;
    int noValues = 0;
    int count = 0;
    int indCount = 0;
    double[][] values = null;
    Matrix[] m = null;
    
    while (lines.hasMoreTokens()) {
      line = lines.nextToken();
      // Quote-prefixed lines count as comments, but the label-list lines consumed inside the
      // header branch are not checked for quotes.
      if (!line.trim().startsWith("\"")) {
        
        cells = new StringTokenizer(line, "\t ");
        temp1 = cells.nextToken();
        // A data line may hold fewer than four values, such as one point per line.
        temp2 = cells.hasMoreTokens() ? cells.nextToken() : "";
        temp3 = cells.hasMoreTokens() ? cells.nextToken() : "";
        temp4 = cells.hasMoreTokens() ? cells.nextToken() : "";
        // For example, "1 20L 24 0" means 20 individuals with a name list, and 24 values each with
        // no label list.
        if (temp1.equals("1") && temp4.equals("0") && !info) { // Header line: 1, no. of individuals, no. of values, 0
          info = true;
          
          // "20L" loses its last character to give 20. Then name tokens are consumed from the
          // following lines until 20 are counted, however they are spread across lines.
          if (-1 != temp2.toUpperCase().indexOf('L')) { // There's a list of individual names in further rows
            noIndividuals = Integer.parseInt(temp2.substring(0, temp2.length() - 1)); // Throw away the 'L' 
            m = new Matrix[noIndividuals];
            count = 0;
            while (count < noIndividuals) {
              cells = new StringTokenizer(lines.nextToken(), "\t ");
              while (cells.hasMoreTokens()) {
                cells.nextToken(); // Throw away name
                count++;
              }
            }
          }
          else {
            noIndividuals = Integer.parseInt(temp2);
            m = new Matrix[noIndividuals];
          }
          count = 0;
          if (-1 != temp3.toUpperCase().indexOf('L')) { // There's a list of value labels in further rows
            noValues = Integer.parseInt(temp3.substring(0, temp3.length() - 1)); // Throw away the 'L' 
            count = 0;
            while (count < noValues) {
              cells = new StringTokenizer(lines.nextToken(), "\t ");
              while (cells.hasMoreTokens()) {
                cells.nextToken(); // Throw away label
                count++;
              }
            }
          }
          else {
            noValues = Integer.parseInt(temp3);
          }
          // The scalar count becomes a point count: 24 values with dim 2 gives 12 rows, and the
          // division rounds down.
          noValues /= dim;
          // Skips the data parsing below, so the header line is not read as values.
          continue;
        }
        else if (!info) {
          // countTokens counts the remaining non-empty lines, so 6 values on this line, 4 lines
          // after it and dim 2 give 5 individuals of 3 points each.
          noIndividuals = 1 + lines.countTokens();
          m = new Matrix[noIndividuals];
          noValues = (new StringTokenizer(line, "\t ")).countTokens();
          System.out.println("NTSFile: Found no size information, so extracted differently to: 1 " + noIndividuals + " " + noValues + " 0");
          noValues /= dim;
          info = true;
          
        }
        // One individual may span several lines, and further lines are pulled until noValues
        // points are filled. Each line must hold whole points, or nextToken throws.
        cells = new StringTokenizer(line, "\t ");
        System.out.println("NTSFile.add (length): " + cells.countTokens());
        values = new double[noValues][dim];
        count = 0;
        while (count < noValues) {
          while (cells.hasMoreTokens()) {
            for (int x = 0; x < dim; x++) {
              values[count][x] = Double.parseDouble(cells.nextToken());
            }
            count++;
          }
          if (count < noValues) {
            System.out.println(count + " " + noValues);
            cells = new StringTokenizer(lines.nextToken(), "\t ");
          }
        }
        // If there are fewer data rows than the header count, the remaining array entries stay
        // null; if the file has no data at all, m is null.
        m[indCount] = new Matrix(values);
        indCount++;
      }
    }
    System.out.println("NTSFIle(read): count=" + indCount);
    return m;
  }
  
  public static void save(Matrix[] m, File name) throws FileNotFoundException, IOException {
    System.out.println("NTSFile(save): " + name);
    int count = 0;
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(name)), true);
    try {
      // The header size comes from the first matrix alone, so m must be non-empty and all its
      // matrices are expected to have the same shape.
      out.println("1 " + m.length + " " + (m[0].getRowDimension() * m[0].getColumnDimension()) + " 0");
      for (int x = 0; x < m.length; x++) {
        // read fills points in order, dim values at a time, so each row's linear string has to
        // list the coordinates point by point.
        out.println(m[x].toLinearString(" "));
      }
    } finally {
      out.close();
    }
  }
  
  public void read(File file) {
    throw new UnsupportedOperationException("Not yet implemented");
  }
  
  public static javax.swing.filechooser.FileNameExtensionFilter getFilter() {
    // The filter matches the single extension "nts".
    return new javax.swing.filechooser.FileNameExtensionFilter("NTS files (*.nts)", "nts");
  }
}
