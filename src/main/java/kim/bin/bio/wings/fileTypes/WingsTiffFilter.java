package kim.bin.bio.wings.fileTypes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the TIFF files that Wings writes itself (overlays saved as TIFF), never the wing images
 * it reads, and directories when asked to.
 */
public class WingsTiffFilter implements FilenameFilter {
	private final boolean acceptDirectories;

	public WingsTiffFilter(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}

	public boolean accept(File dir, String name) {
		if (new File(dir, name).isDirectory()) return acceptDirectories;
		return name.toLowerCase().endsWith(".overlay.tiff");
	}
}
