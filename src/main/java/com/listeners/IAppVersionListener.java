/*
 * Callback fired when the running app version must be updated.
 */
package com.listeners;

public interface IAppVersionListener {
	
    //response callback
    void onAppUpdateNeeded();
	
}
