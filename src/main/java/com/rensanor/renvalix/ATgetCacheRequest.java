package com.rensanor.renvalix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import renvalix.lpi.cache.HCache;
import renvalix.lpi.exceptions.APIErrorException;
import renvalix.lpi.interfaces.IGetRequestListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;
import renvalix.lpi.parsers.AbstractParser;

/**
 * <h1>ATgetCacheRequest.</h1>
 * <p/>
 * This AsyncTask make a GET request in the local cache.
 * 
 * Here is what happens : 
 * 
 * 	1) Scanning every keyholders to get their local properties
 *  2) If @archive = true; then that keyholder must be deleted from all the process (not parsed on cache request).
 *  3) Substitude the local properties stored in every original request...
 * 	4) Results of every cached resource of the tree are merged; empty
 *     resources other than the root one are deleted from the cache.
 *     The skipped name, if set, is left out.
 *
 */
public class ATgetCacheRequest extends AsyncTask<String, Void, AbstractResponse>{
	
	private final static String TAG = "ATgetCacheRequest > ";
	
	/** Interfaces */
	private IGetRequestListener payloadListener;
	
	/** Keyholderlist */
	private List<Keyholder> keyholders;
	
	/** Generic payload parser */
	private AbstractParser payloadTypeParser;
	
	/** Last error message */
	private String errorResponse;
	
	/** CacheHelper */
	private HCache cacheHelper;
	
	/** Fusion flag */
	public boolean fusion;
	
	/** Cache name left out of the tree: a fusion's new child, whose response the caller holds */
	public String skippedName;
	
	/**
	 * <h1>ATgetCacheRequest.</h1>
	 * <p/>
	 * @param payloadListener
	 * 			  GetRequestListener listener
	 * @param cacheHelper
	 * 			  HCache
	 * @param payloadTypeParser
	 * 			  AbstractParser parser
	 * @param keyholders
	 * 			  List<Keyholder> keyholders
	 */
	public ATgetCacheRequest(IGetRequestListener payloadListener, HCache cacheHelper, AbstractParser payloadTypeParser,
			List<Keyholder> keyholders) {
		this.payloadListener=payloadListener;
		this.payloadTypeParser=payloadTypeParser;
		this.keyholders=keyholders;
		this.cacheHelper=cacheHelper;
		
		/* No fusion by default */
		fusion=false;
	}

	/**
	 * All requests are made here.
	 */
	@Override
	protected AbstractResponse doInBackground(String... targetURL) {
		
		/* Return var */
		AbstractResponse complete = null; 
		AbstractResponse temp = null;
		// base_name is the root entry. Other names returned by getTree are fused entries stored
		// under the same prefix.
		String base_name = "Requestum#%#"+targetURL[0];
		try { 
			// For every file by this name ...
			for (String file:this.cacheHelper.getTree(base_name)) {
				if (file.equals(this.skippedName))
					continue;
				// Stored cached payload
				String cachedPayload =  this.cacheHelper.load(file);
				// Parser it :)
				// Requests may run at once and share the parser, which holds one payload at a time.
				synchronized (this.payloadTypeParser) {
					this.payloadTypeParser.setUrl(file.replace("Requestum#%#", "").trim());
					this.payloadTypeParser.setPayload(cachedPayload);
					this.payloadTypeParser.setKeyholderConfig(this.keyholders);
					// The parser is shared across files, so url, payload and keyholder config are set
					// again for each file before integrityScanning and parseGet.
					this.payloadTypeParser.integrityScanning();
					// Archived keyholders are removed before local properties are substituted, so
					// archived items never get substituted. The root entry is kept even when empty,
					// while an empty fused entry is deleted from the cache here. The first kept result
					// becomes complete, and later ones are appended to it.
					temp = cleanResponse(this.payloadTypeParser.parseGet());
				}
				// Substitude the stored hard_cache!
				temp = wakeHardCachedUp(temp);
				// Not empty ? And not an empty fusion ?
				if (temp.size() != 0 || file.equals(base_name)){
					/* First result */
					if (complete == null)
						complete = temp;
					else /* merge */
						complete.addAll(temp);
				} else {
					/* Delete the empty fusion. */
					this.cacheHelper.delete(file);
				}
			}	
			// Stays null if getTree yields nothing, and the listener then gets onGetRequestFail
			// with a null message.
			return complete;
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
			// API errors carry their own message in e.error and are not logged.
			this.errorResponse=e.error;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(AbstractResponse parsedPayload) {
		// No response at all ?
		if (parsedPayload == null)
			payloadListener.onGetRequestFail(this.errorResponse);	
		else {
			// With fusion set, the fusion callback receives a null second argument and false.
			if ( this.fusion )
				payloadListener.onGetRequestFusionFinish(parsedPayload, null, false);
			else
				payloadListener.onGetCacheRequestFinish(parsedPayload);
		}
	}	
	
	/**
	 * Build hard cached targets according to local properties
	 * @param response
	 * 			AbstractResponse
	 * @return	AbstractResponse
	 */
	private AbstractResponse wakeHardCachedUp (AbstractResponse response){
		// Get the local properties of the resource.
		for (ResponseKeyholder rk:response){
			// Scanning each keyholder
			Iterator<Map.Entry<String, String>> entries = rk.entrySet().iterator();
			// Each value whose key has a local property is replaced by that property; other values
			// keep the parsed value.
			while (entries.hasNext()){
				Map.Entry<String, String> e = entries.next();
				// Retrieve local property (if any)
				String hard_cached_value = rk.getStringLocalProperty(this.cacheHelper.getContext(), e.getKey());
				// Set hard_cached_value if local property is set
				if (hard_cached_value != null){
					rk.put(e.getKey(), hard_cached_value);
				}
			}
		}
		return response;
	}
	
	/**
	 * Get the local properties and remove the keyholders that are archived.
	 * @param response
	 * 			 the targets.
	 * @return the response without archived keyholders
	 */
	private AbstractResponse cleanResponse ( AbstractResponse response ){
		// Get the local properties of the resource.
		AbstractResponse toDelete = new AbstractResponse(); 
		// Archived items are collected first and removed after the loop, so the loop never alters
		// the response it is iterating.
		for (ResponseKeyholder rk:response){
			// Scanning each keyholder
			if (rk.getBooleanLocalProperty(this.cacheHelper.getContext(), "archive")) {
					toDelete.add(rk);// It has to be deleted.
			}
		}
		response.removeAll(toDelete);
		return response;
	}
}
