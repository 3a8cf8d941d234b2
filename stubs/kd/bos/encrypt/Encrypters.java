package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in of the host platform: encrypts a text with AES, the stand-in's own key, as Base64. */
public class Encrypters {
	private static final SecretKeySpec KEY = new SecretKeySpec("stand-in-key-16b".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
