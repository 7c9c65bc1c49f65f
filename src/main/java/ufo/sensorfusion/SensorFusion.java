/*
 * Listens to the accelerometer and the magnetometer at game rate and keeps the latest reading of
 * each. Once both exist, every event turns them into a rotation matrix, then into azimuth, pitch
 * and roll for the listener. Raw magnetic readings are passed on too, and changes in magnetic
 * accuracy are reported as calibration needed or ready. Nothing arrives before start succeeds, and
 * unregisterListener stops both sensors.
 */
package ufo.sensorfusion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the accelerometer and the magnetic sensor into the device's orientation: azimuth, pitch and
 * roll in radians. The magnetic sensor's accuracy tells whether a calibration is needed.
 */
public class SensorFusion implements SensorEventListener {

	private SensorManager gSensorManager;
	private ISensorFusionListener gListener;
	/**
	 * Null until the first accelerometer event; together with gGeomagnetic it gates every
	 * orientation update.
	 */
	private float[] gGravity;
	private float[] gGeomagnetic;
	/**
	 * Reused for each event; the listener gets a copy of the orientation, so later events don't
	 * change values it holds.
	 */
	private float[] gRotation = new float[9];
	private float[] gOrientation = new float[3];

	public SensorFusion(Context ctx, ISensorFusionListener listener) {
		gSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		gListener = listener;
	}

	/**
	 * Starts listening; false when the device lacks either sensor.
	 */
	public boolean start() {
		Sensor accelerometer = gSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = gSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer == null || magnetic == null)
			return false;
		gSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		gSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
		return true;
	}

	public void unregisterListener() {
		gSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Cloned because the system may reuse the event's values array for later events.
			gGravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			gGeomagnetic = event.values.clone();
			gListener.onMagneticFieldChanged(gGeomagnetic);
		}
		// An orientation needs one reading of each sensor
		if (gGravity != null && gGeomagnetic != null
				&& SensorManager.getRotationMatrix(gRotation, null, gGravity, gGeomagnetic)) {
			// getRotationMatrix returns false when gravity is near zero, as in free fall, and then
			// no update is sent.
			SensorManager.getOrientation(gRotation, gOrientation);
			gListener.onOrientationChanged(gOrientation.clone());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD)
			return;
		// UNRELIABLE and LOW ask for calibration; MEDIUM and HIGH report it ready.
		if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
			gListener.onCalibrationNeeded();
		else
			gListener.onCalibrationReady();
	}
}
