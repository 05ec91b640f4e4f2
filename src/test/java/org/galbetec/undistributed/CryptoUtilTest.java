/*
 * Checks the crypting helpers against their own output. A file crypted with cryptFile must come
 * back byte for byte through uncryptFile, a crypted properties file must load through
 * getUncryptedProperties, and data that was never crypted must be refused. Each test writes its
 * input into a fresh temporary folder, so no case depends on another.
 */
package org.galbetec.undistributed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] content) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void uncryptFileGivesBackWhatCryptFileCrypted() throws Exception {
		// Bytes 0 to 99 give an input whose values are all distinct, so output that still matched
		// the plain input would be caught.
		byte[] plain = new byte[100];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
		File crypted = folder.newFile("crypted.dat");
		File uncrypted = folder.newFile("uncrypted.bin");
		CryptoUtil.cryptFile(write("plain.bin", plain), crypted);
		CryptoUtil.uncryptFile(crypted, uncrypted);
		// Only the first 100 bytes of the crypted file are compared, since it may be longer than
		// the input, and they must not equal the plain bytes.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(Files.readAllBytes(crypted.toPath()), plain.length)));
		assertArrayEquals(plain, Files.readAllBytes(uncrypted.toPath()));
	}

	@Test
	public void getUncryptedPropertiesReadsACryptedPropertiesFile() throws Exception {
		File crypted = folder.newFile("settings.dat");
		CryptoUtil.cryptFile(write("settings.properties", "login=staff\nport=2121\n".getBytes("UTF-8")), crypted);
		Properties props = CryptoUtil.getUncryptedProperties(crypted);
		assertEquals("staff", props.getProperty("login"));
		assertEquals("2121", props.getProperty("port"));
	}

	@Test(expected = IOException.class)
	public void uncryptFileRefusesDataNotCryptedWithTheKey() throws Exception {
		CryptoUtil.uncryptFile(write("plain.txt", "not crypted".getBytes("UTF-8")), folder.newFile("out.bin"));
	}
}
