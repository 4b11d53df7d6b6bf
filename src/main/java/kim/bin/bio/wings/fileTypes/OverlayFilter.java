package kim.bin.bio.wings.fileTypes;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the overlay images that Wings writes, &lt;base&gt;.overlay.&lt;jpg|tiff|png&gt;, and
 * directories when asked to.
 */
public class OverlayFilter implements FilenameFilter {
	private final boolean acceptDirectories;

	public OverlayFilter(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}

	public boolean accept(File dir, String name) {
		if (new File(dir, name).isDirectory()) return acceptDirectories;
		return name.toLowerCase().matches(".*\\.overlay\\.(jpg|tiff|png)");
	}
}
