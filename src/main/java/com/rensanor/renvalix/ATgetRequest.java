/*
 * Runs one HTTP GET off the UI thread and hands the parsed result to a listener. doInBackground
 * fetches the URL in params[0] through WClient, then locks the shared parser to feed it the URL,
 * payload and keyholders, check integrity, publish the raw payload for caching and parse it.
 * onProgressUpdate passes the cache entry to the listener on the UI thread. onPostExecute then
 * reports failure with the stored error text, or success, as a fusion result when fusionName is
 * set.
 */
package com.rensanor.renvalix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import renvalix.lpi.exceptions.APIErrorException;
import renvalix.lpi.interfaces.IGetRequestListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.parsers.AbstractParser;
import renvalix.lpi.web.WClient;

public class ATgetRequest extends AsyncTask<String, String, AbstractResponse> {	
	private static final String TAG = "Renvalix > ATgetRequest >";
	
	/**
	 * Public fields are read in doInBackground, so they must be set before execute() is called.
	 */
	public HashMap<String, String> headers;
	public Map<String, String> getParams;
	/**
	 * When set, it prefixes the cache key and routes success to onGetRequestFusionFinish.
	 */
	public String fusionName;
	
	private IGetRequestListener getRequestListener;
	private List<Keyholder> keyholders;
	private AbstractParser payloadTypeParser;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private String errorResponse;

	public ATgetRequest(
			IGetRequestListener getRequestListener,
			AbstractParser payloadTypeParser,
			List<Keyholder> keyholders) {
		
		this.getRequestListener = getRequestListener;
		this.payloadTypeParser = payloadTypeParser;
		this.keyholders = keyholders;		
	}
	
	@Override
	protected AbstractResponse doInBackground(String... params){		
		AbstractResponse response = null;
		
		String payload;
		
		// With headers null, the header-less WClient overload is used.
		if (headers != null) {
			payload = new WClient().getRequest(params[0], this.headers, getParams);
		} else {
			payload = new WClient().getRequest(params[0], getParams);
		}		
		
		// A null payload is reported as "No connection", and the parser is not touched.
		if (payload == null){
			this.errorResponse = "No connection";
		
		} else {					
			try {
				// Requests may run at once and share the parser, which holds one payload at a time.
				synchronized (payloadTypeParser) {
					payloadTypeParser.setUrl(params[0]);
					payloadTypeParser.setPayload(payload);
					payloadTypeParser.setKeyholderConfig(keyholders);
					payloadTypeParser.integrityScanning();
					// Publishing after integrityScanning means a payload that fails that check
					// throws first and is never cached.
					this.sendResponseToCache(params[0], payload);
					response = payloadTypeParser.parseGet();
				}
			
			} catch (NullPointerException e) {
				if (LPIEnvironment.staging == true) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
				this.errorResponse = e.getMessage();
			
			} catch (JSONException e) {
				if (LPIEnvironment.staging == true) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
				this.errorResponse = e.getMessage();
			
			} catch (UnsupportedEncodingException e) {
				if (LPIEnvironment.staging == true) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}				
				this.errorResponse = e.getMessage();
			
			} catch (APIErrorException e) {
				// API errors carry their own error text and are not logged.
				this.errorResponse = e.error;
			} 
		}	
		
		return response;
	}
	
	@Override
	protected void onProgressUpdate(String... payload) {
		// The third slot is "" for a fusion child request and null otherwise, so only its
		// null-ness is tested.
		boolean child_request = false;
		
		if (payload[2] != null) {
			child_request = true;
		}

		getRequestListener.onGetRequestReadyForCache(payload[0], payload[1], child_request);
	}
	
	@Override
	protected void onPostExecute(AbstractResponse response){
		if (response == null) {		
			// A null response means one of the failure paths ran and left its text in
			// errorResponse.
			getRequestListener.onGetRequestFail(this.errorResponse);
	
		} else {
			if (this.fusionName != null) {
				getRequestListener.onGetRequestFusionFinish(response, this.fusionName, true);
			} else {
				getRequestListener.onGetRequestFinish(response);
			}			
		}
	}
	
	private void sendResponseToCache(String url, String payload) {
		String response[] = new String[3];
		
		if (this.fusionName != null) {
			// For example, fusionName "home" and url "u" give the key "home_|_u", and
			// onProgressUpdate marks it as a child request.
			response[0] = this.fusionName + "_|_" + url;
			response[1] = payload;
			response[2] = "";
		
		} else {
			response[0] = url;
			response[1] = payload;
			response[2] = null;
		}		
		
		//sending to parent cache
		if (payload != null) {
			this.publishProgress(response);
		}
	}
	
}
