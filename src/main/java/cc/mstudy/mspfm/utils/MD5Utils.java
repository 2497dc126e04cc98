/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes.
 */
package cc.mstudy.mspfm.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，密码以MD5的32位小写十六进制串提交给服务器
 */
public class MD5Utils {

	public static String getMd5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 and %02x pads it, so the 16 bytes
				// always give 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java requires MD5 and UTF-8 to be present, so this is not reached on a standard
			// runtime.
			throw new IllegalStateException(e);
		}
	}
}
