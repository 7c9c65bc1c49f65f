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
		
		JSONObject jsonArray = new JSONObject(jsonString);
		
		// A missing "response", "status", "payload" or "supported" key also throws JSONException.
		String status = jsonArray.getJSONObject("response").getString("status"); 
		if( status.equals("error")){
			throw new JSONException(jsonArray.getJSONObject("response").getString("error")); 
		}
			
		// fail when the current app version is no longer supported
		if(!jsonArray.getJSONObject("response").getJSONObject("payload").getBoolean("supported"))
			throw new JSONException((String) null);

	}
	
}
