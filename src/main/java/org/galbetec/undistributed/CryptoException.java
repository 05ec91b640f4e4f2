package org.galbetec.undistributed;

/**
 * Thrown when a file, a stream or properties could not be crypted or
 * uncrypted. Holds the exception that caused it.
 */
public class CryptoException extends Exception {

	/**
	 * Keeps the cause, so callers can still see which error stopped the crypt.
	 */
	public CryptoException(Throwable cause) {
		super(cause);
	}
}
