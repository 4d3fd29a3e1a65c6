/*
 * Turns a string into a repeatable lower-case hex token by DES-encrypting it under a key string.
 * Callers share one instance, which has no fields, and each call builds its own Cipher.
 */
package quavovia.ansdrevoid.ttdeen.d;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	
	private static final DesCipher instance = new DesCipher();
	
	private DesCipher(){
	}

	public static DesCipher getInstance(){
		return instance;
	}
	
	/**
	 * DES in ECB mode, so the same data and key always give the same output, written as lower
	 * case hex. The key is the key string's UTF-8 bytes, cut or padded with zeros to 8 bytes.
	 */
	public String encrypt(String data, String key){
		try{
			// Arrays.copyOf pads a short key with zero bytes and drops any bytes past the eighth,
			// so the key "a.b" becomes 3 bytes followed by 5 zeros.
			DESKeySpec keySpec = new DESKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			// PKCS5 padding always adds 1 to 8 bytes, so the 16-byte "/sdcard/file.apk" gains a
			// full block and encrypts to 24 bytes, or 48 hex characters.
			byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The mask stops a negative byte from sign-extending, so -1 prints as ff and each
				// byte gives exactly two characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}catch(Exception e){
			// Checked crypto exceptions, and a NullPointerException from a null data or key, all
			// leave wrapped in an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
	
}
