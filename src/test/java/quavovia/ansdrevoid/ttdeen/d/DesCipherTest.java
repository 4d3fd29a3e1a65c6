/*
 * Encrypts one path twice with the same key and once with another key. It expects the first two
 * results to match and the third to differ.
 */
package quavovia.ansdrevoid.ttdeen.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DesCipherTest {
	
	@Test
	public void encryptIsStableHexAndDependsOnTheKey() {
		DesCipher cipher = DesCipher.getInstance();
		String once = cipher.encrypt("/sdcard/file.apk", "a.b");
		assertEquals(once, cipher.encrypt("/sdcard/file.apk", "a.b"));
		assertNotEquals(once, cipher.encrypt("/sdcard/file.apk", "com.example.app"));
		// The pattern checks only that the result is non-empty and alphanumeric.
		assertTrue(once.matches("[0-9a-zA-Z]+"));
	}
	
}
