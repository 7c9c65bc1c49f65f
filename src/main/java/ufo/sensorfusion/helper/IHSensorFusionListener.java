/*
 * Receives HSensorFusion's output: octant and band indices with pixel offsets, whether sensors
 * started, and relayed calibration events.
 */
package ufo.sensorfusion.helper;

public interface IHSensorFusionListener {
    
    public void onHSensorFusionPositionReady(int direction, int vision, float delta_position_x, float delta_position_y);
    public void onHSensorFusionSensorStatus(boolean ready);
    public void onHSensorFusionCalibrationNeeded();
    public void onHSensorFusionCalibrationReady();
    
}
