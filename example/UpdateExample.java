import java.io.File;

import org.galbetec.undistributed.DistributeUtil;

/**
 * Ships a TV guide update and gets it back: uploads the file of the first
 * argument, then downloads the update 'tvguide' into the folder of the second.
 */
public class UpdateExample {

	/**
	 * Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException before
	 * anything is sent.
	 */
	public static void main(String[] args) throws Exception {
		DistributeUtil.zipCryptAndUpload(new File(args[0]));
		// Runs only after the upload has returned.
		DistributeUtil.httpGet("tvguide", new File(args[1]));
	}
}
