package com.rensanor.renvalix;

/**
 * With staging true, request tasks log caught exceptions to LogCat.
 */
public class LPIEnvironment {	
	/*
	 * Environment
	 * false for production
	 * true for debugging on LogCat 
	 */
	public static boolean staging = true;	
	
}
