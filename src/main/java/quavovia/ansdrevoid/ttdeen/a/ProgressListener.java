/*
 * Callbacks for a task's start, its progress against a total length, and its finish.
 */
package quavovia.ansdrevoid.ttdeen.a;

public interface ProgressListener {

	void onStart();
	
	void onProgress(int progress, int length);
	
	void onFinish();
	
}
