/*
 * Tests the SQLite position store against Robolectric's application context. It covers saving and
 * loading by path, updating only threads that are already saved, deleting a single path, and
 * loading a path that was never saved. Each assertion compares whole maps built by the positions
 * helper, so a thread that is missing or extra fails the test.
 */
package quavovia.ansdrevoid.ttdeen.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlitePositionStoreTest {
	
	// The store is a process-wide singleton, so its rows outlive a test: each test has its own paths.
	private final PositionStore store = SqlitePositionStore.getInstance(RuntimeEnvironment.getApplication());
	
	/**
	 * Reads the arguments in pairs, thread then position, so positions(0, 100, 1, 200) maps 0 to
	 * 100 and 1 to 200. An odd count throws ArrayIndexOutOfBoundsException on the last index.
	 */
	private static Map positions(int... threadAndPosition) {
		Map map = new HashMap();
		for (int i = 0; i < threadAndPosition.length; i += 2) {
			map.put(Integer.valueOf(threadAndPosition[i]), Integer.valueOf(threadAndPosition[i + 1]));
		}
		return map;
	}
	
	@Test
	public void savedPositionsLoadBackForTheirPathOnly() {
		store.savePositions("/save/a", positions(0, 100, 1, 200));
		store.savePositions("/save/b", positions(0, 7));
		assertEquals(positions(0, 100, 1, 200), store.loadPositions("/save/a"));
	}
	
	@Test
	public void updateChangesExistingThreadsAndAddsNone() {
		store.savePositions("/update/a", positions(0, 100, 1, 200));
		// Thread 2 was never saved, so the expected map keeps only threads 0 and 1, with thread 1
		// raised to 250.
		store.updatePositions("/update/a", positions(1, 250, 2, 300));
		assertEquals(positions(0, 100, 1, 250), store.loadPositions("/update/a"));
	}
	
	@Test
	public void deleteRemovesOnlyThatPath() {
		store.savePositions("/delete/a", positions(0, 100));
		store.savePositions("/delete/b", positions(0, 5));
		store.deletePositions("/delete/a");
		assertTrue(store.loadPositions("/delete/a").isEmpty());
		assertEquals(positions(0, 5), store.loadPositions("/delete/b"));
	}
	
	@Test
	public void loadRules() {
		assertTrue(store.loadPositions("/never/saved").isEmpty());
		store.savePositions("/again/a", positions(3, 10));
		// A second save of the same path and thread must leave only the later position, 40.
		store.savePositions("/again/a", positions(3, 40));
		assertEquals(positions(3, 40), store.loadPositions("/again/a"));
	}
	
}
