/*
 * Checks that SpliningParameterFrame.cp0copy copies a model file from another folder into the work
 * directory under the same name and with the same bytes. It also checks that checkCP0 then gives
 * -1, and that a file already in the work directory comes back as it is.
 */
package kim.bin.bio.wings.splining;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kim.bin.bio.wings.GlobalVariables;

class SpliningParameterFrameTest {

	@Test
	void cp0copyBringsAFileFromAnotherFolderIntoTheWorkDirectory(@TempDir Path work, @TempDir Path other) throws Exception {
		GlobalVariables.workDirectory = work.toFile();
		Path source = other.resolve("model.cp0");
		Files.copy(Path.of("data/wings.cp0"), source);
		SpliningParameterFrame frame = new SpliningParameterFrame();

		File copy = frame.cp0copy(source.toFile());

		assertEquals(work.resolve("model.cp0").toFile(), copy);
		assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(copy.toPath()));
		assertEquals(-1, frame.checkCP0(copy));
		// a file already in the work directory and not yet listed is taken as it is
		assertEquals(copy, frame.cp0copy(copy));
	}
}
