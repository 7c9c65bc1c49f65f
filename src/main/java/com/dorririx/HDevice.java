/*
 * Gives a readable device label and the platform's per-device Android ID.
 */
package com.dorririx;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class HDevice {
	
	// return a beauty device name
	public String deviceName(){
		String manufacturer = Build.MANUFACTURER;
		String model        = Build.MODEL;
		// Models already starting with the maker's name are returned alone, so the name is not
		// doubled.
		if (model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}
	
	// returns device UUID
	public String UUID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
}
