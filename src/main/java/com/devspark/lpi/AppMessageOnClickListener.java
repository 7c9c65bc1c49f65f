package com.devspark.lpi;

/**
 * Generic Interface for implemente OnClick for AppMessage
 */
public interface AppMessageOnClickListener {
		
	/**
	 * Implemented by the Activity given to AppMessageHelper. It is called after all messages are
	 * cancelled.
	 */
	public void onAppMessageClick(); 
	
}
