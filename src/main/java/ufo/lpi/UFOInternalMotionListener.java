/*
 * Callbacks a UFO view sends about calibration, position and centring.
 */
package ufo.lpi;

public interface UFOInternalMotionListener {
	void onUFOCalibrationNeeded();
	void onUFOCalibrationReady();
	void onUFOPositionReady(int lookingAtDegree, int lookingAt);
	void onUFOInCenter();
	void onUFOLostCenter();
}
