/*
 * Callbacks a UFO view sends when a UI motion starts and finishes.
 */
package ufo.lpi;

public interface UFOUIMotionListener {
	void onUFOUIMotionFinish(int movementID);
	void onUFOUIMotionStart(int movementID);
}
