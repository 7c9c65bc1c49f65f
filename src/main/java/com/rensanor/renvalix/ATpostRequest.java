/*
 * Sends one HTTP POST off the UI thread and reports the outcome to a listener. doInBackground
 * posts params[0] with postParams and optional headers, then runs the payload through a parser,
 * using its parsePost step. A success goes out through publishProgress to onPostRequestFinish. A
 * failure comes back as a three-slot array for onPostRequestFail.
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
import renvalix.lpi.interfaces.IPostRequestListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;
import renvalix.lpi.parsers.AbstractParser;
import renvalix.lpi.web.WClient;

public class ATpostRequest extends AsyncTask<String, ResponseKeyholder, String[]> {	
	private static final String TAG = "Renvalix > ATpostRequest >";
	
	public HashMap<String, String> headers;
	public Map<String, String> postParams;
	
	private AbstractParser parser;
	private IPostRequestListener postRequestListener;	
	private List<Keyholder> keyholders;

	public ATpostRequest(
			IPostRequestListener postRequestListener,
			List<Keyholder> keyholders) {
		this.postRequestListener = postRequestListener;
		this.keyholders = keyholders;
		
		//without parser
		this.parser = new AbstractParser() {
			@Override
			public AbstractResponse parseGet() throws JSONException,
			UnsupportedEncodingException {
				return null;
			}
		};
		
	}
	
	@Override
	protected String[] doInBackground(String... params){
		String payload;
				
		if (this.headers != null) {
			payload = new WClient().postRequest(params[0], this.headers, this.postParams);
		
		} else {
			payload = new WClient().postRequest(params[0], this.postParams);
		}
		
		// Stays null on success, so onPostExecute makes no call.
		String[] errors = null;
		
		try {
			this.parser.setUrl(params[0]);
			this.parser.setPayload(payload);
			this.parser.setKeyholderConfig(keyholders);
			this.parser.integrityScanning();
			ResponseKeyholder kh = this.parser.parsePost();			
			// Success is sent through the progress channel, so the listener gets the result on the
			// UI thread before doInBackground returns.
			publishProgress(kh);
		
		} catch (NullPointerException e) {
			if (LPIEnvironment.staging == true) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}

			// Local failures have no API code or object id, so slots 0 and 2 are null.
			errors = new String[] {null, e.getMessage(), null};
		
		} catch (JSONException e) {
			if (LPIEnvironment.staging == true) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}

			errors = new String[] {null, e.getMessage(), null};
		
		} catch (UnsupportedEncodingException e) {
			if (LPIEnvironment.staging == true) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
			
			errors = new String[] {null, e.getMessage(), null};
		
		} catch (APIErrorException e) {
			// Slots are code, error and objectId, in the order onPostRequestFail takes them.
			errors = new String[] {e.code, e.error, e.objectId};
		}		
		
		return errors;
	}
	
	@Override
	protected void onProgressUpdate(ResponseKeyholder... responseHolder) {
		postRequestListener.onPostRequestFinish(responseHolder[0]);
	}
	
	
	@Override
	protected void onPostExecute(String[] error) {
		if (error != null) {
			postRequestListener.onPostRequestFail(error[0], error[1], error[2]);
		}
	}

}
