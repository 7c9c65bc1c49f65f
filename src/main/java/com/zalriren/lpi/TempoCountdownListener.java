package com.zalriren.lpi;

/**
* Listener on Tempo events
*/
public interface TempoCountdownListener {
	
	/**
	* Will be triggered when a new second is arrived 
	*/
	void onTempoCountdownTimeElapsed(String id,long seconds);
	
	/**
	 * Will be triggered when the time is up
	 */
	void onTempoCountdownFinish(String id);
	
}
