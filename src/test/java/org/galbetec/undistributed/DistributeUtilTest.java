/*
 * Runs zipCryptAndUpload and httpGet against a local UpdateHost that serves one temporary folder
 * by FTP and HTTP. The host is started once before all tests and stopped after them, so its folder
 * keeps whatever earlier tests uploaded. For that reason the first two tests each upload their own
 * content before checking it. The first reads the upload back by hand, uncrypting tvguide.dat and
 * unzipping it, and the second lets httpGet fetch and unpack it.
 */
package org.galbetec.undistributed;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;

import org.galbetec.util.IOUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.UpdateHost;

public class DistributeUtilTest {

	@ClassRule
	public static TemporaryFolder hostFolder = new TemporaryFolder();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static UpdateHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = new UpdateHost(hostFolder.getRoot());
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	private void upload(byte[] content) throws Exception {
		File guide = folder.newFile("guide.xml");
		Files.write(guide.toPath(), content);
		DistributeUtil.zipCryptAndUpload(guide);
	}

	@Test
	public void zipCryptAndUploadStoresTheCryptedZipOfTheFile() throws Exception {
		byte[] content = "<tv><programme/></tv>".getBytes("UTF-8");
		upload(content);
		File zip = folder.newFile("uploaded.zip");
		CryptoUtil.uncryptFile(new File(hostFolder.getRoot(), "tvguide.dat"), zip);
		File unzipped = folder.newFolder("unzipped");
		IOUtil.unzip(zip, unzipped);
		// The archive must hold exactly one entry, named after the uploaded file.
		assertArrayEquals(new String[] {"guide.xml"}, unzipped.list());
		assertArrayEquals(content, Files.readAllBytes(new File(unzipped, "guide.xml").toPath()));
	}

	@Test
	public void httpGetUnzipsTheUploadedUpdateIntoOutDir() throws Exception {
		byte[] content = "<tv><channel/></tv>".getBytes("UTF-8");
		upload(content);
		File outDir = folder.newFolder("out");
		DistributeUtil.httpGet("tvguide", outDir);
		assertArrayEquals(content, Files.readAllBytes(new File(outDir, "guide.xml").toPath()));
	}

	@Test(expected = MalformedURLException.class)
	public void httpGetRefusesANameThatTheSettingsDoNotList() throws Exception {
		DistributeUtil.httpGet("unknown", folder.newFolder("out"));
	}
}
