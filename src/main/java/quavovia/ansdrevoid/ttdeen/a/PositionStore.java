/*
 * Contract for storing, reading, replacing and deleting per-thread positions keyed by a download
 * path.
 */
package quavovia.ansdrevoid.ttdeen.a;

import java.util.Map;

public interface PositionStore {
	
	Map loadPositions(String downPath);
	
	void savePositions(String downPath, Map positions);

	void deletePositions(String downPath);
	
	void updatePositions(String downPath, Map positions);
	
}
