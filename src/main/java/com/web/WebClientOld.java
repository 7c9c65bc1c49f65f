/*
 * Blocking HTTP helpers: GET and form POST return the response body as one string, a URL can be
 * opened as a raw stream, and chosen response headers can be read into a map. Each method catches
 * I/O failures, logs them only when AppEnv.production is false, and returns null instead of
 * throwing, so callers must check for null. Each call waits until the network answers.
 */
package com.web;

import android.util.Log;

import com.telteza.cineplanetchile.AppEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebClientOld {

	// Returns a html or string content with GET method from an URL
	public String getUrlContent(String urlStr) {

		try {

			// A new DefaultHttpClient is made on every call, so no client state is shared between
			// requests.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlStr);
			
			// add a X-API-KEY header
			get.addHeader("X-API-KEY","YOUR_API_KEY"); 
			HttpResponse response = client.execute(get);

			InputStream inputStream = response.getEntity().getContent();

			BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
			
			StringBuilder sb = new StringBuilder();

			String s = "";

			try {
				// readLine drops line terminators, so a multi-line body comes back joined, e.g.
				// "a\nb" becomes "ab".
				while ((s = buffer.readLine()) != null) {
					sb.append(s);
				}
			} finally {
				// Closing in finally releases the stream even when a read fails; the IOException
				// still reaches the outer catch.
				inputStream.close();
			}

			return sb.toString();

		} catch (IOException e) {

			// Only I/O failures are caught; the caller then gets null rather than partial text.
			if (!AppEnv.production)
				Log.i("Getting URL content error", e.toString());
			return null;
		}
	}

	// Returns a html or string content with POST method from an URL
		public String PostUrlContent(String urlStr, Map<String, String> postParams) {

			try {
				
				HttpPost post = new HttpPost(urlStr);
				List<NameValuePair> nValuePairs = new ArrayList<NameValuePair>(postParams.size());

				//loop through map HashMap key->value
				Iterator<Map.Entry<String, String>> entries = postParams.entrySet().iterator();
				// Each map entry becomes one form pair, URL-encoded into the body; an empty map
				// sends an empty body.
				while (entries.hasNext()) {
				       
				  Map.Entry<String, String> entry = entries.next();				  
				  nValuePairs.add(new BasicNameValuePair(entry.getKey() , entry.getValue()));
				}				

				// Encode the POST vars
				UrlEncodedFormEntity uEntity = new UrlEncodedFormEntity(nValuePairs);
			    
				// Set HTML ENTITY
				post.setEntity(uEntity);

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				
				InputStream inputStream = response.getEntity().getContent();
                
				BufferedReader buffer   = new BufferedReader(new InputStreamReader(inputStream));
						
				StringBuilder sb = new StringBuilder();

				String s = "";
				
				try {
					while ((s = buffer.readLine()) != null) {
						
						sb.append(s);
					}
				} finally {
					inputStream.close();
				}

				return sb.toString();

			} catch (IOException e) {

				if (!AppEnv.production)
					Log.i("Getting URL content error", e.toString());
				return null;
			}
		}
	
	// Returns a file stream from URL
	public InputStream getUrlFile(String urlStr) {

		// On success the caller owns the open stream and must close it; on any I/O failure null is
		// returned.
		InputStream fileStream = null;
		
		try {

			URL url = new URL(urlStr);
			fileStream = url.openStream();

		} catch (IOException e) {
			
			if (!AppEnv.production)
				Log.i("Downloading file error:", e.toString());
			return fileStream;
		}

		return fileStream;
	}

	// Returns fields content in Header from URL
	public Map<String, String> getUrlHeaderFields(String urlStr,String[] fieldsStr) {

		Map<String, String> contentFields = new HashMap<String, String>();
		URLConnection connection;

		try {

			URL url = new URL(urlStr);
			// openConnection does not connect yet; the first getHeaderField call sends the
			// request.
			connection = url.openConnection();

			// Each requested header is stored under its given name; the first missing one turns
			// the whole result into null and stops the loop, so a non-null map holds every field,
			// and an empty array gives an empty map.
			for (int i = 0; i < fieldsStr.length; i++) {
				
				if (connection.getHeaderField(fieldsStr[i]) == null){
					
					 contentFields = null;
					 break;
				 }
					
				contentFields.put(fieldsStr[i], connection.getHeaderField(fieldsStr[i]));
			}
			// Only the header was wanted: the connection and its stream are let go
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();

		} catch (MalformedURLException e) {
			
			if (!AppEnv.production)
				Log.i("URL format error", e.toString());
			return null;
			
		} catch (IOException e) {
			
			if (!AppEnv.production)
				Log.i("URL error", e.toString());
			return null;
			
		}

		return contentFields;
	}

}
