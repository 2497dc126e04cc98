/*
 * Wraps input streams so that reading them yields data decrypted with DES in CBC mode with PKCS5
 * padding, using a key built from the constructor's string.
 */
package cc.mstudy.mspfm.utils;

import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {
	/** 解密工具 */
	private Cipher decryptCipher;
	private Key key;

	/** 加密密钥 */
	public DesUtils(String strkey) {
		// 随机向量,需与加密时使用的随机向量一致
		IvParameterSpec param = new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5,
				6, 7, 8 });
		SecretKeySpec key = new SecretKeySpec(strkey.getBytes(), "DES");
		try {
			this.decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			this.decryptCipher.init(Cipher.DECRYPT_MODE, key, param);
		} catch (Exception e) {
			// When cipher setup fails, the cipher stays null and the stream method returns null
			// instead of wrapping.
			this.decryptCipher = null;
			e.printStackTrace();
		}
	}

	// 解密文件
	public InputStream getdecryptFileInputStream(InputStream fin) {
		// Callers must check for null, which comes back both for a null stream and for a failed
		// constructor.
		if (fin == null || this.decryptCipher == null) {
			return null;
		}
		// Decryption happens piece by piece as the returned stream is read.
		CipherInputStream input = new CipherInputStream(fin,
				this.decryptCipher);
		return input;
	}
}
