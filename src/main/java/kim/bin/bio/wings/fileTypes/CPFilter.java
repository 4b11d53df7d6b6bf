package kim.bin.bio.wings.fileTypes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the *.cp spline files, and directories when asked to.
 */
public class CPFilter implements FilenameFilter {
	private final boolean acceptDirectories;

	public CPFilter(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}

	public boolean accept(File dir, String name) {
		if (new File(dir, name).isDirectory()) return acceptDirectories;
		return name.toLowerCase().endsWith(".cp");
	}
}
