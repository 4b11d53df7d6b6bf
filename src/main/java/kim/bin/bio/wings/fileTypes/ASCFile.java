package kim.bin.bio.wings.fileTypes;

import commonSense.math.linear.PointXD;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.dataImport.DataCheck;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bio.Sex;
import kim.io.file.ReadDataFile;

/**
 * Reads and writes ASCII files. Each record is on a line: String: image file name, x1 y1 x2 y2,
 * String: who traced the wing, Date, String: time of measurement, String: ID, String: sex,
 * Double: pixel to mm ratio, optionally followed by distortion values and a comment.
 * 
 */

public class ASCFile implements IndividualStatus {
	private ASCFile() {
	}

	/**
	 * Lines with fewer than 11 space- or tab-separated tokens are skipped. Any exception shows a
	 * dialog with the failing line and returns null. The work directory changes even when reading
	 * fails.
	 */
	public static IndGroup read(File f) throws FileNotFoundException, IOException {

		GlobalVariables.workDirectory = f.getParentFile();

		String data = ReadDataFile.getData(f);
		StringTokenizer lines = new StringTokenizer(data, "\n\r");
		int noLines = lines.countTokens();
		// The capacity counts every line, including skipped ones.
		IndGroup individuals = new IndGroup(noLines, GlobalVariables.LMDefinition, 2, "" + f.getName());
		String comment = "";
		String dump = "";
		String line = "";
		double temp = 0.0;
		double yMax = 0.0;

		try {
			while (lines.hasMoreTokens()) {
				line = lines.nextToken();
				StringTokenizer cells = new StringTokenizer(line, " \t");
				if (cells.countTokens() >= 11) {
					Individual ind = new Individual(GlobalVariables.LMDefinition, GlobalVariables.dimensions);
					String name = cells.nextToken();
					if (ind.setImageFile(name) == false) {
						LogFrame.log("MISSING IMAGE FILE: " + name);
						ind.setProcessingStatus(ASC);
					} else
						ind.setProcessingStatus(IMAGE);

					// The image file name doubles as the ID, so records naming the same image
					// share an ID.
					ind.ID = name;

					double x1 = DataCheck.checkDouble(cells.nextToken());
					double y1 = DataCheck.checkDouble(cells.nextToken());
					double x2 = DataCheck.checkDouble(cells.nextToken());
					double y2 = DataCheck.checkDouble(cells.nextToken());

					// track the maximum y-value
					yMax = y1 > yMax ? y1 : yMax;
					yMax = y2 > yMax ? y2 : yMax;

					ind.setUserMarkCoordinates(new PointXD(x1, y1), new PointXD(x2, y2));

					// name of the person doing the digitization
					ind.imagedBy = cells.nextToken();
					// date
					ind.date = DataCheck.checkDate(cells.nextToken());

					// time of the day
					ind.time = cells.nextToken();

					// genotype
					ind.strainID = cells.nextToken();

					// sex
					ind.sex = DataCheck.checkSex(cells.nextToken());

					// calibration
					ind.setPixelToMmScaling(DataCheck.checkDouble(cells.nextToken()));

					// Up to one extra token per dimension is read as a distortion. Only values
					// strictly between 0.9 and 1.1 are kept: "0.98" becomes a distortion, while
					// "5" is added to the comment as "5.0 ", and an unparsable token is added as
					// written.
					if (cells.hasMoreTokens()) {
						for (int x = 0; x < GlobalVariables.dimensions; x++) {
							try {
								dump = cells.nextToken();
								temp = DataCheck.checkDouble(dump);
								if (temp > 0.9 && temp < 1.1) {
									ind.distortions[x] = temp;
								} else {
									comment = comment + temp + " ";
								}
							} catch (NumberFormatException nfe) {
								comment = comment + dump + " ";
							}
						}
					} else {
						// default distortions
						ind.distortions[0] = 1.0;
						// Without extra tokens the second axis defaults to 0.986 and all other
						// axes to 1.0.
						ind.distortions[1] = 0.986;
						for (int x = 2; x < GlobalVariables.dimensions; x++) {
							ind.distortions[x] = 1.0;
						}
					}
					while (cells.hasMoreTokens()) {
						// Remaining tokens are concatenated with no separator between them.
						comment = comment + cells.nextToken();
					}
					ind.setComment(comment);
					// comment is shared across lines, so it must be reset after each record.
					comment = "";
					individuals.put(ind.ID, ind);

				}
			} // for lines
			return individuals;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(new Frame(), "Error in ASC file at line: " + line + "\n" + e.getMessage());
			return null;
		}
	}

	/**
	 * saves individuals inside the IndGroup
	 * 
	 * @param individuals Group with individuals
	 * @param file to write to
	 * @param reScale True: coordinates are scaled with ratio pixel/mm, False: original value (pixel)
	 * @param included True: only save included files/individuals
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public static void save(IndGroup individuals, File file, boolean reScale, boolean included)
			throws FileNotFoundException, IOException {
		System.out.println("ASCFile: file to be saved " + file);
		// Any existing file is overwritten.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		Iterator<Individual> iterator = individuals.values().iterator();
		Individual ind;
		while (iterator.hasNext()) {
			ind = null;

			// When included is true, individuals with status 0 are skipped; this loop advances to
			// the next one that can be written.
			while (ind == null && iterator.hasNext()) {
				if (included) {
					ind = iterator.next();
					if (ind.getProcessingStatus() == EXCLUDED)
						ind = null;
				} else
					ind = iterator.next();
			}

			if (ind != null) {
				out.print(ind.getImageFileName() + " ");
				out.print(ind.getManualCoordinates(reScale, false) + " ");
				out.print(ind.imagedBy + " ");
				out.print(ind.date + " ");
				out.print(ind.time + " ");
				out.print(ind.strainID + " ");
				out.print(Sex.names[ind.sex] + " ");
				// Distortions and comments are not written, so reading the file back gives the
				// default distortions.
				out.println(ind.getPixelToMmScaling(reScale) + " ");
			}
			out.flush();
		}
		out.close();
	}

	/**
	 * Return a FileFilter to handle ASCII files
	 * 
	 * @return a file filter
	 */
	public static FileNameExtensionFilter getFilter() {
		return new FileNameExtensionFilter("ASC files (*.asc, *.ascii)", "asc", "ascii");
	}
}
