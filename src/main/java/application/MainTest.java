package application;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class MainTest {

	@Test
	public void testMain() throws Exception {
		// Main rewrites the file in place and keeps the old text in <name>.bak.
		Path dir = Files.createTempDirectory("main");
		Path file = dir.resolve("w.txt");
		Files.writeString(file, "# 見出し\n\"a:100+20=\"\n'a'\n");
		Main.main(new String[] { file.toString() });
		assertEquals("# 見出し\n\"a:100+20=120\"\n'a:120'\n", Files.readString(file));
		assertEquals("# 見出し\n\"a:100+20=\"\n'a'\n", Files.readString(dir.resolve("w.bak")));
	}

	@Test
	public void testBackupBesideFileWithoutExtension() throws Exception {
		// A dot in the folder's name is no extension: the backup of d.x/w is d.x/w.bak.
		Path dir = Files.createDirectory(Files.createTempDirectory("main").resolve("d.x"));
		Path file = dir.resolve("w");
		Files.writeString(file, "'b'\n");
		Main.main(new String[] { file.toString() });
		assertEquals("'b'\n", Files.readString(dir.resolve("w.bak")));
		assertEquals(true, Files.exists(dir.resolve("w.err")));
	}
}
