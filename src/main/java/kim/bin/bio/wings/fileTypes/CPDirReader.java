package kim.bin.bio.wings.fileTypes;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.landmark.LandMarkDefinition;

/**
 * Reads all .cp files in a folder: for every wing number the file wing&lt;number&gt;.cp and the
 * compound files wing&lt;number&gt;.&lt;N&gt;.cp where N = 1, 2, 3 ...
 * 
 */

public class CPDirReader implements IndividualStatus {

	/**
	 * dir must be a directory, since listFiles returns null otherwise.
	 */
	public static IndGroup extractFolder(File dir, double[] dis, LandMarkDefinition LMDefinition) {
		IndGroup individuals = new IndGroup(LMDefinition, 2, "");
		return extractFolder(individuals, dir, dis, LMDefinition);

	}

	public static IndGroup extractFolder(IndGroup individuals, File dir, double[] dis, LandMarkDefinition LMDefinition) {
		System.out.println("Recieved a indGroup with " + individuals.size() + " individuals");
		File files[] = dir.listFiles(new CPFilter(false));

		HashMap<Integer, Integer> maxCpByNumber = new HashMap<Integer, Integer>(10);
		Integer fileNumber = null; // individual
		Integer cpValue = null; // compund number

		Integer zero = new Integer(0);
		String fileName = "";
		for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
			fileName = files[fileIndex].getName();
			// Assumes "wing" plus four digits, with the compound index between the two dots. For
			// example, wing1234.2.cp gives wing 1234, compound 2.
			fileNumber = new Integer(fileName.substring(4, 8));
			if (fileName.indexOf('.') == fileName.lastIndexOf('.'))
				cpValue = zero;
			else
				cpValue = new Integer(fileName.substring(9, fileName.lastIndexOf('.')));
			// Keeps only the highest compound index per wing; compounds 1 to that maximum are
			// added later in order.
			if (maxCpByNumber.get(fileNumber) == null)
				maxCpByNumber.put(fileNumber, cpValue);
			else
				maxCpByNumber.put(fileNumber, largerInt(maxCpByNumber.get(fileNumber), cpValue));
		}

		Individual ind = null;
		Iterator<Integer> it = maxCpByNumber.keySet().iterator();
		int number = 0;
		int noCP = 0;
		Integer temp = null;

		while (it.hasNext()) {
			try {
				temp = it.next();
				number = temp;
				noCP = maxCpByNumber.get(temp);
				ind = CPFile.read(new File(dir, String.format("wing%04d.cp", number)), LMDefinition, 2);
				// The ID is prefixed with the folder path, so equal wing numbers from different
				// folders stay distinct.
				ind.ID = "" + dir + File.separator+"" + ind.ID;
				ind.setDistortions(dis);
				individuals.put(ind.ID, ind);
				if (!ind.imageFileExists()) {
					individuals.setState(ind.ID, EXCLUDED);
				} else {
					individuals.setState(ind.ID, IMAGELOADED);
				}
				if (noCP > 0) {
					// Wings with compound files get state 9, which replaces the 0 or 6 set above.
					individuals.setState(ind.ID, CORRECTED);
					for (int x = 1; x <= noCP; x++) {
						ind = CPFile.add(new File(dir, String.format("wing%04d.%d.cp", number, x)), ind);
					}
				}
			} catch (Exception e) {
				// A wing whose files cannot all be read is reported, and the next wing is read.
				System.out.println("Problems with wing: " + number);
				e.printStackTrace();
			}
		}
		return individuals;
	}

	private static Integer largerInt(Integer first, Integer second) {
		if (first.intValue() > second.intValue())
			return first;
		else
			return second;
	}
}
