/*
 * Holds one global, mutable staging flag, set true by default.
 */
package com.rensanor.coverflow;

public class LPIEnvironment {
	
	/* Staging flag */
	public static boolean staging = true;
}
