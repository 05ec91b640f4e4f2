/*
 * Wraps byte streams so that data passing through is DES-encrypted or decrypted with one key read
 * from a classpath resource, and builds file-to-file and Properties helpers on those wrappers.
 * Each wrapper calls getKey, which finds the resource through getKeyUrl, reads its bytes and turns
 * them into a SecretKey, so the key is read again for every stream. The wrappers rethrow checked
 * crypto and key-loading failures as CryptoException. The file helpers own every stream they open
 * and close it in finally blocks.
 */
package org.galbetec.undistributed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.galbetec.util.StreamUtils;

public class CryptoUtil {

	/**
	 * Returns the URL of the key used to crypt and uncrypt the value. By
	 * default is located in /data/key.dat
	 *
	 * @exception IllegalStateException is thrown if the key could not be find.
	 */
	public static URL getKeyUrl() throws IllegalStateException {
		URL keyUrl = CryptoUtil.class.getResource("/data/key.dat");
		if (keyUrl == null)
			throw new IllegalStateException("The key could not be find");
		return keyUrl;
	}

	/**
	 * Returns an InputStream of the crypted 'inStream' InputStream. All data
	 * read from this InputStream is uncrypted.
	 */
	public static InputStream getUncryptedInputStream(InputStream inStream)
		throws CryptoException {
		try {
			Cipher cipher;
			// The transformation must match the one in getCryptedOutputStream, or bytes written
			// there cannot be read back here.
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			// The returned stream wraps inStream, and closing it also closes inStream.
			CipherInputStream cryptedZipStream = new CipherInputStream(inStream, cipher);
			return cryptedZipStream;
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Returns an OutputStream of the 'out' OutputStream. All writes to this
	 * outputStream are crypted, before written to 'out'.
	 */
	public static OutputStream getCryptedOutputStream(OutputStream out)
		throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// With PKCS5 padding, the last padded block reaches out only when the returned stream
			// is closed, so callers must close it, not just flush it.
			CipherOutputStream cryptedStream = new CipherOutputStream(out, cipher);
			return cryptedStream;
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Reads the whole key resource each call. DESKeySpec takes the first 8 bytes and throws
	 * InvalidKeyException when fewer are present.
	 */
	public static SecretKey getKey()
		throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		InputStream keyStream = getKeyUrl().openStream();
		try {
			byte[] keyBytes = StreamUtils.getBytes(keyStream);
			keyStream.close();
			DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			return keyFactory.generateSecret(desKeySpec);
		} finally {
			keyStream.close();
		}
	}

	public static void cryptFile(File from, File to) throws IOException, CryptoException {
		FileInputStream fromStream = new FileInputStream(from);
		try {
			OutputStream toStream = new FileOutputStream(to);
			try {
				// toStream is reassigned so the finally closes the cipher wrapper, which writes
				// the final block and closes the file. If wrapping fails, the finally closes the
				// plain file stream, leaving to empty.
				toStream = getCryptedOutputStream(toStream);
				StreamUtils.copy(fromStream, toStream);
			} finally {
				toStream.close();
			}
		} finally {
			fromStream.close();
		}
	}

	public static void uncryptFile(File from, File to) throws IOException, CryptoException {
		InputStream fromStream = new FileInputStream(from);
		try {
			// Reassigned so the outer finally closes the decrypting wrapper together with the file
			// beneath it.
			fromStream = getUncryptedInputStream(fromStream);
			OutputStream toStream = new FileOutputStream(to);
			try {
				StreamUtils.copy(fromStream, toStream);
			} finally {
				toStream.close();
			}
		} finally {
			fromStream.close();
		}
	}

	public static Properties getUncryptedProperties(File from)
		throws IOException, CryptoException {
		InputStream fromStream = new FileInputStream(from);
		try {
			return getUncryptedProperties(fromStream);
		} finally {
			fromStream.close();
		}
	}

	public static Properties getUncryptedProperties(InputStream fromStream)
		throws IOException, CryptoException {
		// Once wrapping succeeds, the caller's stream is closed before this returns.
		// Properties.load reads the decrypted bytes as ISO 8859-1 text.
		fromStream = getUncryptedInputStream(fromStream);
		try {
			Properties props = new Properties();
			props.load(fromStream);
			return props;
		} finally {
			fromStream.close();
		}
	}
}
