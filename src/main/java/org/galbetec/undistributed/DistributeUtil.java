/*
 * Prepares a file for distribution and fetches such packages back, printing progress to standard
 * output. zipCryptAndUpload zips a file, encrypts the zip with CryptoUtil and stores it over FTP,
 * using server settings decrypted from a bundled resource. httpGet reads encrypted bytes from a
 * URL named in another encrypted resource, decrypts them into a temporary zip and unzips that into
 * a directory.
 */
package org.galbetec.undistributed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.galbetec.undistributed.batch.XMLTVUpdater;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XMLTV;

public class DistributeUtil {

	public static void zipCryptAndUpload(File file)
		throws IOException, CryptoException {
		// The root drops the last extension: /tmp/prog.xml gives /tmp/prog.zip and /tmp/prog.dat.
		// The search covers the whole path, so /a.b/c gives the root /a.
		int index = file.getAbsolutePath().lastIndexOf(".");
		String rootName =
			(index == -1)
				? file.getAbsolutePath()
				: file.getAbsolutePath().substring(0, index);
		System.out.println("Zip the file ...");
		File zipFile = new File(rootName + ".zip");
		IOUtil.zip(file, zipFile);
		System.out.println("Crypt the file ...");
		File crypedFile = new File(rootName + ".dat");
		CryptoUtil.cryptFile(zipFile, crypedFile);
		System.out.println("Upload the file ...");
		// The decrypted properties supply ip, port, login, password and location. A missing port
		// makes Integer.parseInt throw NumberFormatException.
		Properties props =
			CryptoUtil.getUncryptedProperties(
				XMLTVUpdater.class.getResourceAsStream("/data/ftp.dat"));
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(props.getProperty("ip"), Integer.parseInt(props.getProperty("port")));
			ftpClient.login(props.getProperty("login"), props.getProperty("password"));
			// Binary mode keeps the encrypted bytes from line-ending conversion.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			FileInputStream inStream = new FileInputStream(crypedFile);
			boolean uploadOk;
			try {
				// storeFile reports a server refusal as false, which is turned into an IOException
				// below.
				uploadOk = ftpClient.storeFile(props.getProperty("location"), inStream);
			} finally {
				inStream.close();
			}
			if (uploadOk)
				System.out.println("Upload done.");
			else
				throw new IOException("An unknown error occured during the file upload");
		} finally {
			ftpClient.disconnect();
		}
	}

	public static void httpGet(String httpRessourceName, File outDir)
		throws IOException, CryptoException {
		// File.createTempFile needs a prefix of at least three characters, so short resource names
		// throw IllegalArgumentException.
		File cryptedFile = File.createTempFile(httpRessourceName, ".cry");
		System.out.println("Get the TV programm update ...");
		Properties props =
			CryptoUtil.getUncryptedProperties(
				XMLTV.class.getResourceAsStream("/data/net.dat"));
		InputStream cryptedStream =
			IOUtil.readURL(
				new URL(props.getProperty(httpRessourceName)),
				null,
				props.getProperty("login"),
				props.getProperty("password"));
		InputStream uncryptedStream =
			CryptoUtil.getUncryptedInputStream(cryptedStream);
		File zipfile = File.createTempFile(httpRessourceName, ".zip");
		try {
			FileOutputStream zipFileOutStream = new FileOutputStream(zipfile);
			try {
				StreamUtils.copy(uncryptedStream, zipFileOutStream);
			} finally {
				// The zip output is closed before unzipping so all decrypted bytes are on disk.
				zipFileOutStream.close();
				uncryptedStream.close();
				cryptedFile.delete();
			}
			IOUtil.unzip(zipfile, outDir);
		} finally {
			// The temporary zip is deleted even when unzipping fails.
			zipfile.delete();
		}
	}
}
