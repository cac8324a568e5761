// Stand-in for the kobjects library (org.kobjects.base64), written for this project: hands on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped, as kobjects does. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
