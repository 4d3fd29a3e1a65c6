/*
 * Saves positions for two threads of one download path, changes one of them, then deletes the
 * path. It prints what the store loads back after each step.
 */
package quavovia.ansdrevoid.ttdeen.a;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: Robolectric stands in for the Android device and hands over the
 * application Context. Run it with: mvn -B -q test -Dtest=PositionStoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class PositionStoreExample {
	
	@Test
	public void run() {
		PositionStore store = SqlitePositionStore.getInstance(RuntimeEnvironment.getApplication());
		String downPath = "/sdcard/Download/big-file.zip";
		
		// The maps are raw, keyed by thread index with the saved position as the value.
		Map positions = new HashMap();
		positions.put(0, 1024);
		positions.put(1, 4096);
		store.savePositions(downPath, positions);
		System.out.println("saved:   " + store.loadPositions(downPath));
		
		Map update = new HashMap();
		update.put(1, 8192);
		// Only thread 1 changes, from 4096 to 8192, and thread 0 keeps 1024.
		store.updatePositions(downPath, update);
		System.out.println("updated: " + store.loadPositions(downPath));
		
		store.deletePositions(downPath);
		// With the path's rows gone, the load is expected to print an empty map.
		System.out.println("deleted: " + store.loadPositions(downPath));
	}
	
}
