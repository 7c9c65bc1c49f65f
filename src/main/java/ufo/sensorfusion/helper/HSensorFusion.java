/*
 * Turns fused orientation into screen offsets. Each orientation callback maps azimuth to degrees
 * in 0–360 and picks one of eight azimuth octants and one of three roll bands. It then computes x
 * and y pixel offsets from each range's reference point and forwards them to the
 * IHSensorFusionListener. The range boundaries live in COrientation's static tables, which the
 * translate and restore methods shift or reset in place, so every instance sees the change on its
 * next callback. Calibration events are relayed unchanged; magnetic-field values are ignored.
 */
package ufo.sensorfusion.helper;

import android.content.Context;

import ufo.sensorfusion.ISensorFusionListener;
import ufo.sensorfusion.SensorFusion;

public class HSensorFusion implements ISensorFusionListener{

    public SensorFusion gSensorFusion;   

    private IHSensorFusionListener gHSensorFusionListener;
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;

    /**
     * Starts the sensor source during construction and reports the result through
     * onHSensorFusionSensorStatus; the listener is assigned before start() because that report
     * dereferences it.
     */
    public HSensorFusion(Context ctx, IHSensorFusionListener hSensorFusionListener, int screenWidth, int screenHeight){

        SCREEN_WIDTH = screenWidth;
        SCREEN_HEIGHT = screenHeight;

        gSensorFusion = new SensorFusion(ctx, this);

        gHSensorFusionListener = hSensorFusionListener;

        if(gSensorFusion.start()) {
            gHSensorFusionListener.onHSensorFusionSensorStatus(true);
        } else {
            gHSensorFusionListener.onHSensorFusionSensorStatus(false);
        }
    }

    public void onOrientationChanged(float[] orientation) {
        // radians to degrees
        float azimuth = (float)(orientation[0] * 57.29577951308232);
        float clean_azimuth = azimuth;

        // map (-180, 0) onto (180, 360)
        if(clean_azimuth < 0)
        {
            clean_azimuth = 180 + (180 - Math.abs(azimuth));
        }

        int direction = getDirection(clean_azimuth);
        // orientation[2] serves as roll and is compared to the vision bands without conversion to
        // degrees.
        int vision = getVision(orientation[2]);

        float delta_shift_x = getDeltaShiftX(direction, clean_azimuth);
        float delta_shift_y = getDeltaShiftY(vision, orientation[2]);

        gHSensorFusionListener.onHSensorFusionPositionReady(direction, vision, delta_shift_x, delta_shift_y);
    }

    public void onMagneticFieldChanged(float[] values) {}

    public void onCalibrationNeeded() {
        gHSensorFusionListener.onHSensorFusionCalibrationNeeded();
    }

    public void onCalibrationReady() {
        gHSensorFusionListener.onHSensorFusionCalibrationReady();
    }

    /**
     * Shifts all three roll bands in place, up by subtracting n and down by adding it, with no
     * clamping; calls accumulate until restoreVision.
     */
    public void translateVisionUp(float n)
    {
        for(int i = 0; i < 3; i++)
        {
            COrientation.DYNAMIC_VISION[i][0] -= n;
            COrientation.DYNAMIC_VISION[i][1] -= n;
        }
    }

    public void translateVisionDown(float n)
    {
        for(int i = 0; i < 3; i++)
        {
            COrientation.DYNAMIC_VISION[i][0] += n;
            COrientation.DYNAMIC_VISION[i][1] += n;
        }
    }

    /**
     * Rotates every boundary left with wraparound: with n = 10, {0,45} becomes {350,35}, a wrapped
     * octant whose start exceeds its end. An end landing exactly on 0 becomes 360 because of the
     * <= test.
     */
    public void translateOctantLeft(int n)
    {
        for(int i = 0; i < 8; i++)
        {
            if((COrientation.DYNAMIC_OCTANT[i][0] - n) < 0)
                COrientation.DYNAMIC_OCTANT[i][0] = 360 - (Math.abs(COrientation.DYNAMIC_OCTANT[i][0] - n));
            else
                COrientation.DYNAMIC_OCTANT[i][0] -= n;

            if((COrientation.DYNAMIC_OCTANT[i][1] - n) <= 0)
                COrientation.DYNAMIC_OCTANT[i][1] = 360 - (Math.abs(COrientation.DYNAMIC_OCTANT[i][1] - n));
            else
                COrientation.DYNAMIC_OCTANT[i][1] -= n;
        }
    }

    /**
     * Rotates right, subtracting 360 once a value passes 360, so {315,360} with n = 10 becomes
     * {325,10}; a value landing exactly on 360 stays 360.
     */
    public void translateOctantRight(int n)
    {
        for(int i = 0; i < 8; i++)
        {
            if((COrientation.DYNAMIC_OCTANT[i][0] + n) > 360)
                COrientation.DYNAMIC_OCTANT[i][0] = Math.abs((COrientation.DYNAMIC_OCTANT[i][0] + n) - 360);
            else
                COrientation.DYNAMIC_OCTANT[i][0] += n;

            if((COrientation.DYNAMIC_OCTANT[i][1] + n) > 360)
                COrientation.DYNAMIC_OCTANT[i][1] = Math.abs((COrientation.DYNAMIC_OCTANT[i][1] + n) - 360);
            else
                COrientation.DYNAMIC_OCTANT[i][1] += n;
        }
    }

    /**
     * Rebuilds the default bands (-3,-2], (-2,-1], (-1,0] by stepping n.
     */
    public void restoreVision()
    {
        float n = -3;
        for(int i = 0; i < 3; i++)
        {
            COrientation.DYNAMIC_VISION[i][0] = n;
            COrientation.DYNAMIC_VISION[i][1] = ++n;
        }
    }

    public void restoreOctant()
    {
        float n = 0;
        for(int i = 0; i < 8; i++)
        {
            COrientation.DYNAMIC_OCTANT[i][0] = n;
            // n += 45 advances n and stores the new end in one step.
            COrientation.DYNAMIC_OCTANT[i][1] = n += 45;
        }
    }

    /**
     * Returns the 1-based index of the first octant with start < azimuth <= end. Azimuths in a
     * wrapped octant never pass that test, so the fallback returns the first octant whose start
     * exceeds its end; with none, as for azimuth 0 on defaults, it returns 0.
     */
    private int getDirection(float azimuth)
    {
        int dir = 0;
        for(int i = 0; i < 8; i++)
        {
            if(azimuth > COrientation.DYNAMIC_OCTANT[i][0] && azimuth <= COrientation.DYNAMIC_OCTANT[i][1]) {
                dir = i + 1;
                break;
            }
        }
        // no plain match: fall back to the octant that wraps around 360
        if(dir == 0)
            for(int i = 0; i < 8; i++)
            {
                if(COrientation.DYNAMIC_OCTANT[i][0] > COrientation.DYNAMIC_OCTANT[i][1]) {
                    dir = i + 1;
                    break;
                }
            }
        return dir;
    }

    /**
     * Returns 1–3 for the first band with lower < roll <= upper, or 0 when roll lies outside all
     * bands.
     */
    private int getVision(float roll)
    {
        int v = 0;
        if(roll > COrientation.DYNAMIC_VISION[0][0] && roll <= COrientation.DYNAMIC_VISION[0][1])
            v = 1;
        else if(roll > COrientation.DYNAMIC_VISION[1][0] && roll <= COrientation.DYNAMIC_VISION[1][1])
            v = 2;
        else if(roll > COrientation.DYNAMIC_VISION[2][0] && roll <= COrientation.DYNAMIC_VISION[2][1])
            v = 3;
        return v;
    }

    /**
     * The reference Xmed is the octant end minus Xm; the result is (distance to Xmed / ALPHA)
     * times 10% of screen width, negative past Xmed. Example, defaults, width 1000, azimuth 30:
     * octant 1, Xmed 22.5, result -(7.5/4)*100 = -187.5. For direction 0, Xmed stays 0.
     */
    private float getDeltaShiftX(int dir, float position)
    {
        double m_delta_position = 0;
        double Xmed = 0.0;

        for(int i = 0; i < 8; i++) {
            if(dir == (i + 1)) {
                // For a wrapped octant like {350,35}, Xmed and any position below 300 are lifted
                // by 360 onto one axis: Xmed 372.5, azimuth 20 becomes 380.
                if(COrientation.DYNAMIC_OCTANT[i][0] > COrientation.DYNAMIC_OCTANT[i][1])
                {
                    if(position >= 300)
                    {
                        Xmed = (360 + COrientation.DYNAMIC_OCTANT[i][1]) - COrientation.Xm;
                    }
                    else
                    {
                        position += 360;
                        Xmed = (360 + COrientation.DYNAMIC_OCTANT[i][1]) - COrientation.Xm;  
                    }
                }
                else
                {
                    Xmed = COrientation.DYNAMIC_OCTANT[i][1] - COrientation.Xm;
                }
                break;
            }
        }

        double delta_Xp;
        if(position > Xmed) {
            delta_Xp = position - Xmed;
        } else {
            delta_Xp = Xmed - position;   
        }

        int d;
        if(position > Xmed) {
            d = -1;
        } else {
            d = 1;
        }

        double delta_shift = (delta_Xp / COrientation.ALPHA) * d; 
        m_delta_position = (SCREEN_WIDTH * 0.1) * delta_shift;
        return (float)m_delta_position;
    }

    /**
     * Same scheme on roll: Ymed is the band's upper limit minus Ym, scaled by BETA and 10% of
     * screen height. Example, vision 2, roll -1.2, height 2000: Ymed -1.5, result -(0.3/0.09)*200
     * ≈ -666.7. Vision 0 leaves Ymed at 0.
     */
    private float getDeltaShiftY(int vision, float y )
    {
        double Ymed = 0;
        double delta_shift = 0;
        double m_delta_position = 0;

        if(vision == 1)
        {
            Ymed = COrientation.DYNAMIC_VISION[0][1] - COrientation.Ym;
        }
        else if(vision == 2)
        {
            Ymed = COrientation.DYNAMIC_VISION[1][1] - COrientation.Ym;    
        }
        else if(vision == 3)
        {
            Ymed = COrientation.DYNAMIC_VISION[2][1] - COrientation.Ym;  
        }

        double delta_Yp;
        if(y > Ymed) {
            delta_Yp = y - Ymed;
        } else {
            delta_Yp = Ymed - y;   
        }

        int d;
        if(y > Ymed) {
            d = -1;
        } else {
            d = 1;
        }

        delta_shift = (delta_Yp / COrientation.BETA) * d; 
        m_delta_position = (SCREEN_HEIGHT * 0.1) * delta_shift;
        return (float)m_delta_position;
    }
}
