package org.galbetec.undistributed.batch;

/** Carries the FTP settings of the upload, /data/ftp.dat. */
public class XMLTVUpdater {
}
