/*
 * Replacement written for this project: stands in for the author's kim.io.file.FileCopy,
 * which no registry serves. Only the member that Wings uses.
 */
package kim.io.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopy {

    /**
     * Copies source to target, replacing target.
     * @return target
     */
    public static File plain(File source, File target) {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }
}
