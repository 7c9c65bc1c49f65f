/*
 * Fetches a version payload with an HTTP GET in the background, then parses it and reports to the
 * listener on the UI thread. Optional headers and query parameters are read from the public
 * fields, so they must be set before execute. A null payload is reported as a network error, and a
 * JSONException from parsing is reported as a failure carrying its text.
 */
package com.rensanor.renvalix;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import renvalix.lpi.interfaces.IAppVersionListener;
import renvalix.lpi.parsers.AppVersionParser;
import renvalix.lpi.web.WClient;

public class ATappVersion extends AsyncTask<String, Void, String>{
	/** Interface */
	private IAppVersionListener appVersionListener;
	
	/** Simple Get extras */
	public HashMap<String,String> headers;
	public Map <String, String> getParams;
	
	/**
	 * <h1>ATappVersion.</h1>
	 * <p/>
	 * This constructor expects an IAppVersionListener.
	 * 
	 * @param appVersionListener
	 * 			  IAppVersionListener listener
	 */
	public ATappVersion(IAppVersionListener appVersionListener) {
		this.appVersionListener = appVersionListener;
	}
	
	/**
	 * All requests are made here.
	 */
	@Override
	protected String doInBackground(String... targetURL) {
		
		// Only the first URL argument is used; any further ones are ignored.
		String payload = null;
		// Headers ?
		if (this.headers != null)
			payload = new WClient().getRequest(targetURL[0], this.headers, this.getParams);
		else
			payload = new WClient().getRequest(targetURL[0], this.getParams);
		
		return payload;
	}
	
	@Override
	protected void onPostExecute(String payload) {
		// No response at all ?
		if (payload == null)
			appVersionListener.onAppVersionCkeckingFail("Network error");	
		else {
			try {
				// Parsing happens here on the UI thread, not in the background step.
				appVersionListener.onAppVersionChekingComplete(new AppVersionParser().parse(payload));
			} catch (JSONException e) {
				appVersionListener.onAppVersionCkeckingFail(e.toString());
			}
		}
	}	
	
}
