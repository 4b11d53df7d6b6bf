package kim.bin.bio.wings.fileTypes;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileNameExtensionFilter;

import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.landmark.LandMarkLocation;
import kim.io.file.ReadDataFile;

/**
 * Reads *.definition files: one landmark a line, "name beginSplineNo endSplineNo onSplineNo
 * inSubset" (spline numbers -1 for none, inSubset 1 or 0); lines starting with '#' are comments.
 */
public class LandMarkDefinitionFile {

    /**
     * @return the definition, or null when the file cannot be read
     */
    public static LandMarkDefinition load(File f) {
        LandMarkDefinition definition = new LandMarkDefinition();
        try {
            StringTokenizer lines = new StringTokenizer(ReadDataFile.getData(f), "\n\r");
            while (lines.hasMoreTokens()) {
                String line = lines.nextToken().trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                StringTokenizer cells = new StringTokenizer(line, " \t");
                definition.add(new LandMarkLocation(cells.nextToken(), Integer.parseInt(cells.nextToken()), Integer.parseInt(cells.nextToken()),
                        Integer.parseInt(cells.nextToken()), "1".equals(cells.nextToken())));
            }
        } catch (IOException e) {
            LogFrame.log("LandMarkDefinitionFile: cannot read " + f + ": " + e);
            return null;
        }
        return definition;
    }

    public static FileNameExtensionFilter getFilter() {
        return new FileNameExtensionFilter("Landmark definition files (*.definition)", "definition");
    }
}
