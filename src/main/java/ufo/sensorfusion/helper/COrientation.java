/*
 * Holds the values HSensorFusion reads: reference offsets Xm and Ym, scale divisors ALPHA and
 * BETA, and the octant and vision boundary tables.
 */
package ufo.sensorfusion.helper;

public class COrientation {

	public static final int ROLL_LOW_LIMIT = -2;
	public static final int ROLL_HIGH_LIMIT = -1;

	public static final double PITCH_LOW_LIMIT = -0.3;
	public static final double PITCH_HIGH_LIMIT = 0.3;

	public static final double Xm = 22.5;
	public static final double Ym = 0.5;

	/**
	 * Public, static and mutable: HSensorFusion's translate and restore methods rewrite both
	 * tables in place, so every reader shares one state.
	 */
	public static float [][] DYNAMIC_OCTANT = {{0,45},{45,90},{90,135},{135,180},{180,225},{225,270},{270,315},{315,360}};
	public static float [][] DYNAMIC_VISION = {{-3,-2},{-2,-1},{-1,0}};
	public static final double ALPHA = 4;
	public static final double BETA = 0.09;

}
