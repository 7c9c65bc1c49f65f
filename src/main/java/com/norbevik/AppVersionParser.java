/*
 * Checks a version-check JSON reply and reports problems only by throwing JSONException; returning
 * normally means the version is supported.
 */
package com.norbevik;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionParser {
 	
	// constructor 
	public AppVersionParser(){
		
	}
	
	//parse response
	public void parse(Context ctx, String jsonString) throws JSONException{
		
		JSONObject json = new JSONObject(jsonString);
		
		String status = json.getJSONObject("response").getString("status"); 
		// An error status throws with the server's error text; malformed JSON or any missing key
		// also throws from org.json.
		if( status.equals("error")){
			throw new JSONException(json.getJSONObject("response").getString("error")); 
		}
			
		// fail when the current app version is no longer supported
		if(!json.getJSONObject("response").getJSONObject("payload").getBoolean("supported"))
			throw new JSONException((String) null);

	}
	
}
