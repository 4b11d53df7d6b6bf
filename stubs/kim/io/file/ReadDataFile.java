/*
 * Replacement written for this project: stands in for the author's kim.io.file.ReadDataFile,
 * which no registry serves. Only the member that Wings uses.
 */
package kim.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ReadDataFile {

    /**
     * @return the whole file as a String
     */
    public static String getData(File f) throws FileNotFoundException, IOException {
        try (InputStream in = new FileInputStream(f)) {
            return new String(in.readAllBytes());
        }
    }
}
