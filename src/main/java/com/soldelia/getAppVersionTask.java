/*
 * Downloads a version response on a background thread, then parses it on the UI thread with
 * AppVersionParser, passing the context along.
 */
package com.soldelia;

import android.content.Context;
import android.os.AsyncTask;

import com.listeners.IAppVersionListener;
import com.norbevik.AppVersionParser;
import com.web.WebClientOld;

import org.json.JSONException;

public class getAppVersionTask extends AsyncTask<String, Void, String> {
	
	Context context;
	
	public getAppVersionTask (Context c) {
		this.context = c;
	}
  
	@Override
	protected String doInBackground(String... url) {
		
		return new WebClientOld().getUrlContent(url[0]);
	}
  
	@Override
	protected void onPostExecute(String result) {
		
		// A null download does nothing; a JSONException casts the context to IAppVersionListener,
		// so callers must pass a context that implements it.
		if (result != null) {
			
			try {
			
				new AppVersionParser().parse(context, result);

			} catch (JSONException e) {
				
				// Unparseable version response: ask for an update
				((IAppVersionListener) context).onAppUpdateNeeded();

			}
		}
	}
}
