/*
 * Shared mutable static state: a production flag and a stored response.
 */
package com.telteza.cineplanetchile;

import renvalix.lpi.keyholders.AbstractResponse;

public class AppEnv {
	
	// Es produccion?
	public static boolean production = true;
	
	// Keyholders
	public static AbstractResponse responseKeyholders = null;
}
