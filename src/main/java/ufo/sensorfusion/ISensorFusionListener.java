/*
 * Callbacks for fused orientation angles, magnetic-field values and calibration state;
 * HSensorFusion implements them.
 */
package ufo.sensorfusion;

public interface ISensorFusionListener {
    
    public void onOrientationChanged(float[] euler);
    public void onMagneticFieldChanged(float[] values);   
    public void onCalibrationNeeded();
    public void onCalibrationReady();
    
}
