package org.galbetec.util;

/** Carries the HTTP settings of the update download, /data/net.dat. */
public class XMLTV {
}
