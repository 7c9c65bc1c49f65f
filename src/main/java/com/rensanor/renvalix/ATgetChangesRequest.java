package com.rensanor.renvalix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

/**
 * <h1>ATgetChangesRequest.</h1>
 * <p/>
 * This class is a simple AsyncTask that performs a refresh on demand
 * 
 *
 */
public class ATgetChangesRequest extends AsyncTask<String, String, AbstractResponse>{
	
	private final static String TAG = "Renvalix > ATgetChangesRequest >";
	/**
	 * Stored in errorResponse when the server payload matches the stored one, which ends the task
	 * with no callback.
	 */
	private static final String UP_TO_DATE = "Already up to date";

	/** Interfaces */
	private IGetRequestListener getRequestListener;
	
	/** Keyholderlist */
	private List<Keyholder> keyholders;
	
	/** Generic payload parser */
	private AbstractParser payloadTypeParser;
	
	/** Last error message */
	private String errorResponse;
	
	/** Simple Get extras */
	public HashMap<String,String> headers;
	public Map <String, String> getParams;
	
	/** Currently stored payload, used as reference */
	private String currentStoredPayload;
	
	/**
	 * <h1>ATgetChangesRequest.</h1>
	 * <p/>
	 * @param getRequestListener
	 * 			  GetRequestListener listener
	 * @param payloadTypeParser
	 * 			  AbstractParser parser
	 * @param keyholders
	 * 			  List<Keyholder> keyholders
	 * @param current
	 * 			  the currently stored payload
	 */
	public ATgetChangesRequest(IGetRequestListener getRequestListener, AbstractParser payloadTypeParser,
			List<Keyholder> keyholders, String current) {
		this.getRequestListener=getRequestListener;
		this.payloadTypeParser=payloadTypeParser;
		this.keyholders=keyholders;
		this.currentStoredPayload=current;
	}

	/**
	 * All requests are made here.
	 */
	@Override
	protected AbstractResponse doInBackground(String... targetURL) {
		
		String payload = null;
		AbstractResponse response = null;
		
		// Headers ?
		if (this.headers != null)
			payload = new WClient().getRequest(targetURL[0], this.headers, this.getParams);
		else
			payload = new WClient().getRequest(targetURL[0], this.getParams);
		
		// Nothing ?
		if ( payload != null ) {
			// Look's like the cached payload is already up to date
			if (this.currentStoredPayload != null && md5(payload).equals(md5(this.currentStoredPayload))){
				// Compared by MD5 of both strings; with nothing stored the payload counts as a change.
				// A null return here means no callback fires.
				this.errorResponse = ATgetChangesRequest.UP_TO_DATE;
				return null;
			}
			// Save payload ASAP and print data to the listener
			String [] data = {targetURL[0], payload};
			// Published before parsing so the raw payload reaches the cache callback even if
			// parsing then fails.
			publishProgress(data);
		}
		
		// Also reached with a null payload; no cache callback was sent in that case.
		try {
			
			// Requests may run at once and share the parser, which holds one payload at a time.
			synchronized (this.payloadTypeParser) {
				this.payloadTypeParser.setUrl(targetURL[0]);
				this.payloadTypeParser.setPayload(payload);
				this.payloadTypeParser.setKeyholderConfig(this.keyholders);
				this.payloadTypeParser.integrityScanning();
				response = this.payloadTypeParser.parseGet();
			}

		} catch (NullPointerException e) {
			if (LPIEnvironment.staging){
				Log.d(TAG,e.toString());
				e.printStackTrace();
			}
			this.errorResponse=e.toString();
		} catch (JSONException e) {
			if (LPIEnvironment.staging){
				Log.d(TAG,e.toString());
				e.printStackTrace();
			}
			this.errorResponse=e.toString();
		} catch (UnsupportedEncodingException e) {
			if (LPIEnvironment.staging){
				Log.d(TAG,e.toString());
				e.printStackTrace();
			}
			this.errorResponse=e.toString();
		} catch (APIErrorException e) {
			this.errorResponse=e.error;
		}

		return response;
	}
	
	
	@Override
	protected void onProgressUpdate(String... data) {
		// Hands the fresh payload over for caching
		this.getRequestListener.onGetRequestReadyForCache(data[0], data[1], false);
	}
	
	/**
	 * Notifies only on a parsed response. Failures and the up-to-date case call nothing, and the
	 * error is only recorded.
	 */
	@Override
	protected void onPostExecute(AbstractResponse parsedPayload) {
		// Only notify when there is something new
		if (parsedPayload != null && ( this.errorResponse == null || this.errorResponse.equals(ATgetChangesRequest.UP_TO_DATE) == false )){
				this.getRequestListener.onGetRequestFinish(parsedPayload);
		}
	}	

	/**
	 * Computes the MD5 digest of a text as a 32 chars hex string.
	 * @param text
	 * @return
	 */
	private String md5(String text){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			if (LPIEnvironment.staging){
				Log.d(TAG,e.toString());
				e.printStackTrace();
			}
		}
		// getBytes uses the default charset, which is consistent here because both strings are
		// hashed the same way.
		md.update(text.getBytes());
		// Signum 1 keeps the value non-negative, but BigInteger drops leading zeros. A digest
		// starting with 0x0f yields 31 hex chars, so it is padded to 32.
		String digest = new BigInteger(1,md.digest()).toString(16);
		while(digest.length() < 32 ){
			digest = "0"+digest;
		}
		return digest;
	}
}
