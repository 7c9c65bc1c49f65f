/*
 * Callback told which view leaves and which view replaces it.
 */
package com.listeners;

import android.view.View;

public interface ISwitchViewsListener {
	
	void onSwitch(View out, View in); 

}
