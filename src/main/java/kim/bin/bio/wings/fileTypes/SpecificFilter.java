package kim.bin.bio.wings.fileTypes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one file name, and directories when asked to.
 */
public class SpecificFilter extends FileFilter {
	private final boolean acceptDirectories;
	private final String fileName;

	public SpecificFilter(boolean acceptDirectories, String fileName) {
		this.acceptDirectories = acceptDirectories;
		this.fileName = fileName;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) return acceptDirectories;
		return f.getName().equals(fileName);
	}

	public String getDescription() {
		return fileName;
	}
}
