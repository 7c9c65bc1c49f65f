/*
 * Sends an HTTP GET only to learn whether any response came back, and discards the body. Headers
 * and query parameters come from the public fields, which are set before execute. The listener
 * hears success or failure on the UI thread.
 */
package com.rensanor.renvalix;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import renvalix.lpi.interfaces.IGetNoParseRequestListener;
import renvalix.lpi.web.WClient;

public class ATgetNoParseRequest extends AsyncTask<String, String, Boolean>{
	
	/** Interfaces */
	private IGetNoParseRequestListener getRequestListener;

	/** Simple Get extras */
	public HashMap<String,String> headers;
	public Map <String, String> getParams;
	
	/**
	 * <h1>ATgetNoParseRequest.</h1>
	 * <p/>
	 * @param getRequestListener
	 * 			  GetNoParseRequestListener listener
	 */
	public ATgetNoParseRequest(IGetNoParseRequestListener getRequestListener) {
		this.getRequestListener=getRequestListener;
	}

	/**
	 * All requests are made here.
	 */
	@Override
	protected Boolean doInBackground(String... targetURL) {
		
		String payload = null;
		
		// Headers ?
		if (this.headers != null)
			payload = new WClient().getRequest(targetURL[0], this.headers, this.getParams);
		else
			payload = new WClient().getRequest(targetURL[0], this.getParams);
		
		// A null payload, meaning no response, is the only failure case; an empty body still
		// counts as success.
		if ( payload == null )
				return false;
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean isFine) {
		// No response at all ?
		if (isFine != true){
				// isFine is never null here, since doInBackground always returns true or false.
				this.getRequestListener.onGetNoParseRequestFail();
		} else {
				this.getRequestListener.onGetNoParseRequestFinish();
		}
			
	}
}
