/*
 * Static staging flag; when true, the image tasks log caught exceptions.
 */
package com.rensanor.imagefetcher;

public class LPIEnvironment {
	
	/* Staging flag */
	public static boolean staging = true;
}
