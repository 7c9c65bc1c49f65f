/*
 * Launches HTTP get, post, fusion and version-check requests as async tasks and relays their
 * results to listener interfaces cast from the Context given to the constructor. Headers, get
 * params, post params, the parser and keyholders are set on the instance first and handed to every
 * task started afterwards, so they carry over across requests until replaced. Get payloads are
 * cached under CACHE_TAG plus the url, plus param values for child entries, and a later get for a
 * cached url is answered from the cache and optionally followed by an update check. Fusion spans
 * two callbacks and keeps the extern response and its cache key on the instance between them.
 */
package renvalix.lpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.rensanor.renvalix.ATappVersion;
import com.rensanor.renvalix.ATgetCacheRequest;
import com.rensanor.renvalix.ATgetChangesRequest;
import com.rensanor.renvalix.ATgetNoParseRequest;
import com.rensanor.renvalix.ATgetRequest;
import com.rensanor.renvalix.ATpostRequest;
import com.rensanor.renvalix.LPIEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import renvalix.lpi.cache.HCache;
import renvalix.lpi.interfaces.IAppVersionListener;
import renvalix.lpi.interfaces.IGetNoParseRequestListener;
import renvalix.lpi.interfaces.IGetRequestListener;
import renvalix.lpi.interfaces.IPostRequestListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;
import renvalix.lpi.parsers.AbstractParser;
import renvalix.lpi.parsers.PayloadBranchesParser;
import renvalix.lpi.parsers.PayloadLeafsParser;
import renvalix.lpi.parsers.PayloadRootParser;

@SuppressLint("NewApi")
public class Renvalix implements IGetRequestListener, IPostRequestListener, IGetNoParseRequestListener, IAppVersionListener{
	
	private static final String TAG = "RenvalixLibrary > ";
	public static final String CRAZY_CAKE_HEADER = "2468#*_CraZyCaKe?_*";
	/**
	 * Separates the fusion url from the child url inside a child cache key.
	 */
	public static final String CHILD_TAG = "_|_";
	/**
	 * Prefix of every cache key this class builds or looks up, so plain urls and cache entries
	 * cannot be confused.
	 */
	public static final String CACHE_TAG = "Requestum#%#";
	/**
	 * These messages are only logged, and only while LPIEnvironment.staging is true.
	 */
	public static final String POST_ERROR = "POST PARAMETER MISSING";
	public static final String FUSION_ERROR = "FUSION > WS url doesn't exist";
	public static final String FUSION_EXIST = "FUSION > Already made";
	/**
	 * Shared by get, fusion, update and cache-clearing paths; every key passed to it starts with
	 * CACHE_TAG.
	 */
	private HCache cacheHelper;
	//Listeners
	private RenvalixGetListener renvalixGetListener;
	private RenvalixNoParseGetListener renvalixNoParseGetListener;
	private RenvalixPostListener renvalixPostListener;
	private RenvalixGetFusionListener renvalixGetFusionListener;
	private RenvalixAppVersionListener renvalixAppVersionListener;
	//Options
	private boolean activeSelfUpdating;
	/**
	 * Only controls saving in onGetRequestReadyForCache; get still reads existing entries when
	 * this is false.
	 */
	private boolean activeCache;
	private AbstractParser parser;
	private List<Keyholder> keyholders;
	/**
	 * Created lazily on the first add, so each stays null until then and tasks receive null;
	 * entries are never removed, and a repeated key overwrites its value.
	 */
	private HashMap<String, String> headers, getParams, postParams;
	
	//Fusion Request Holder
	private AbstractResponse externResponse;
	/**
	 * Key of the extern response's cache entry, kept from getFusion until the extern callback so
	 * the follow-up cache read can skip it; only one fusion is held per instance at a time.
	 */
	private String externCacheName;
	
	/**
	 * Picks which of the three payload parsers setParser(PARSER) builds.
	 */
	public static enum PARSER{
		ROOT, BRANCH, LEAF
	}
	
	/**
	 * Each listener is taken from the Context by cast; a Context that lacks one of the interfaces
	 * leaves that listener null, and the matching callbacks below then do nothing except log in
	 * staging.
	 */
	public Renvalix(Context ctx){
		this.cacheHelper = new HCache(ctx);
		this.activeCache = false;
		this.activeSelfUpdating = true;
		this.keyholders = new ArrayList<Keyholder>();
		
		try{
			this.renvalixGetListener = (RenvalixGetListener)ctx;
		}catch(ClassCastException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}
		try{
			this.renvalixNoParseGetListener = (RenvalixNoParseGetListener)ctx;
		}catch(ClassCastException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}
		try{
			this.renvalixPostListener = (RenvalixPostListener)ctx;
		}catch(ClassCastException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}	
		try{
			this.renvalixGetFusionListener = (RenvalixGetFusionListener)ctx;
		}catch(ClassCastException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}		
		try{
			this.renvalixAppVersionListener = (RenvalixAppVersionListener)ctx;
		}catch(ClassCastException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Replaces the get listener cast from the Context, for callers whose Context does not
	 * implement it.
	 */
	public void setGetListener(RenvalixGetListener renvalixGetListener) {
		this.renvalixGetListener = renvalixGetListener;
	}

	/**
	 * Sets a static flag, so it turns debug logging on or off for every instance at once.
	 */
	public void debuging(boolean b){
		LPIEnvironment.staging = b;
	}	
	
	//Cache utils
	public void cache(boolean active){
		this.activeCache = active;
	}
	
	//Self Updating
	public void selfUpdating(boolean active){
		// When true, a get served from the cache also starts updateIfNeeded for the same url.
		this.activeSelfUpdating = active;
	}
	
	/**
	 * Checks only the plain key CACHE_TAG plus url, never the child keys built with get params.
	 */
	public boolean isOnCache(String url){
		return this.cacheHelper.isStored(CACHE_TAG+url);
	}
	
	public void setParser(AbstractParser parser){
		this.parser = parser;
	}
	
	public void setParser(PARSER v){
		// Cleared first so an unmatched value leaves no parser; a null v throws
		// NullPointerException at the switch.
		this.parser = null;
		switch(v){
			case ROOT:
				this.parser = new PayloadRootParser();
				break;
			case BRANCH:
				this.parser = new PayloadBranchesParser();
				break;
			case LEAF:
				this.parser = new PayloadLeafsParser();
				break;
		}
	}
		
	public void addKeyholder(Keyholder keyholder){
		this.keyholders.add(keyholder);
	}
	
	public void clearKeyholders(){
		// Each keyholder is cleared before the list is emptied, so later requests start without
		// any.
		for(Keyholder k : this.keyholders)
			k.clear();
		this.keyholders.clear();
	}
	
	//Basic utils	
	public void addHeader(String key, String value){
		if(this.headers == null)
			this.headers = new HashMap<String, String>();
		this.headers.put(key, value);
	}	
	
	public void addGetParam(String key, String value){
		if(this.getParams == null)
			this.getParams = new HashMap<String, String>();
		this.getParams.put(key, value);
	}
	
	public void addPostParam(String key, String value){
		if(this.postParams == null)
			this.postParams = new HashMap<String, String>();
		this.postParams.put(key, value);
	}
	
	//Cache
	public void clearCache(){
		// Removes all entries, including fusion and child keys, not just those of one url.
		this.cacheHelper.deleteEverything();
	}	
	
	//Http Requests
	public void get(String url){
		//If the url is cached then pull the payload from the cache
		if(this.cacheHelper.isStored(Renvalix.CACHE_TAG+url)){
			// The cache path reads the stored payload, so the headers and get params are not
			// handed to this task.
			ATgetCacheRequest gcp = new ATgetCacheRequest(this, this.cacheHelper, this.parser, this.keyholders);
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool
			// executor is used to let requests run in parallel.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				gcp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				gcp.execute(url);
			//Check for updates
			if(this.activeSelfUpdating)
				this.updateIfNeeded(url);
		}
		//Otherwise pull the payload from the WS
		else{
			// No cache entry exists yet; the network task reports back through
			// onGetRequestReadyForCache and onGetRequestFinish or onGetRequestFail.
			ATgetRequest gp = new ATgetRequest(this, this.parser, this.keyholders);
			gp.headers = this.headers;
			gp.getParams = this.getParams;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				gp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				gp.execute(url);
		}
	}
	
	/**
	 * Sends no parser and no keyholders and touches no cache; the caller only learns success or
	 * failure.
	 */
	public void getNoParse(String url){
		ATgetNoParseRequest gp = new ATgetNoParseRequest(this);
		gp.headers = this.headers;
		gp.getParams = this.getParams;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			gp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			gp.execute(url);
	}
	
	/**
	 * Same as the network branch of get, but skips the cache lookup even when the url is stored.
	 */
	public void getFromWS(String url){
		ATgetRequest gp = new ATgetRequest(this, this.parser, this.keyholders);
		gp.headers = this.headers;
		gp.getParams = this.getParams;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			gp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			gp.execute(url);	
	}

	public void getFusion(String fusionUrl, String url){
		// Fusion needs the fusion url's own payload already cached; otherwise nothing is requested
		// and no listener is called.
		if(!this.cacheHelper.isStored(CACHE_TAG+fusionUrl)){
			if(LPIEnvironment.staging)
				Log.d(TAG, FUSION_ERROR);
		}else{
			// The child key is the fusion url, CHILD_TAG and the url, then "&value" for each get
			// param in HashMap order, without the param names. For example, fusion "f" and url "u"
			// with {a:"1"} give "Requestum#%#f_|_u&1". It must match the key built in
			// onGetRequestReadyForCache.
			String child_url = CACHE_TAG+fusionUrl+CHILD_TAG+url;
			if(this.getParams != null){
				Iterator<Map.Entry<String, String>> it = this.getParams.entrySet().iterator();
				Map.Entry<String, String> e;
				//Go through the parameters
				while(it.hasNext()){
					e = it.next();
					//Complete the string
					child_url += "&" + e.getValue();
				}
			}
			// If this child was already fused, the url is fetched with plain get, which looks up
			// CACHE_TAG plus url rather than the child key.
			if(this.cacheHelper.isStored(child_url)){
				if(LPIEnvironment.staging)
					Log.d(TAG, FUSION_EXIST);
				this.get(url);
			}
			else{
				ATgetRequest gp = new ATgetRequest(this, this.parser, this.keyholders);
				gp.headers = this.headers;
				gp.getParams = this.getParams;
				// fusionName marks the task as fusion, and externCacheName remembers the child key
				// for the cache read in onGetRequestFusionFinish.
				gp.fusionName = fusionUrl;
				this.externCacheName = child_url;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					gp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				else
					gp.execute(url);	
			}
		}
		
	}
	
	/**
	 * The result arrives in onAppVersionChekingComplete; only an unsupported version reaches a
	 * listener.
	 */
	public void getAppVersion(String url){
		ATappVersion av = new ATappVersion(this);
		av.headers = this.headers;
		av.getParams = this.getParams;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			av.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			av.execute(url);
	}
	
	public void post(String url){
		// Without any post params nothing is sent and no listener is told, so addPostParam must be
		// called first.
		if(this.postParams == null){
			if(LPIEnvironment.staging)
				Log.d(TAG, POST_ERROR);
		}
		else{
			// Posts take no parser; results come back as a ResponseKeyholder or as code, error and
			// object id.
			ATpostRequest pr = new ATpostRequest(this, this.keyholders);
			pr.headers = this.headers;
			pr.postParams = this.postParams;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				pr.execute(url);
		}
		
	}
	
	public void updateIfNeeded(String url){
		// Hands the task the payload currently stored for the url, loaded before the task starts.
		ATgetChangesRequest gp = new ATgetChangesRequest(this, this.parser, this.keyholders, this.cacheHelper.load(CACHE_TAG+url));
		gp.headers = this.headers;
		gp.getParams = this.getParams;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			gp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			gp.execute(url);
	}
	
	//Debugging
	public void printCache(){
		this.cacheHelper.showEverything();
	}
	
	//Listener methods
	@Override
	public void onGetRequestReadyForCache(String filter, String payload, boolean hasChild) {
		// Builds the key from the getParams present when the task reports back, so params changed
		// in between change the key; e.g. filter "u" with {a:"1", b:"2"} gives "Requestum#%#u&1&2"
		// in HashMap order.
		String cache_name = CACHE_TAG+filter;
		// Only child entries carry param values; other entries are keyed by the url alone,
		// matching what get looks up.
		if(hasChild && this.getParams != null){
			Iterator<Map.Entry<String, String>> it = this.getParams.entrySet().iterator();
			Map.Entry<String, String> e;
			//Go through the parameters
			while(it.hasNext()){
				e = it.next();
				//Complete the string
				cache_name += "&" + e.getValue();
			}
		}
		// When caching is off the payload is dropped here, so get keeps going to the network.
		if(this.activeCache)
			this.cacheHelper.save(cache_name, payload);
	}
	
	@Override
	public void onGetRequestFinish(AbstractResponse parsedPayload) {
		// A missing listener shows up as NullPointerException, which is caught and only logged in
		// staging; the same pattern guards every callback below.
		try{
	        renvalixGetListener.onRenvalixGetComplete(parsedPayload, false);
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onGetCacheRequestFinish(AbstractResponse parsedPayload) {
		// Same as onGetRequestFinish except fromCache is true, telling the listener the payload
		// came from storage.
		try{
	        renvalixGetListener.onRenvalixGetComplete(parsedPayload, true);
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onGetRequestFail(String error) {
		try{
	        renvalixGetListener.onRenvalixGetFail(error);
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}	
	}
	
	@Override
	public void onGetNoParseRequestFinish() {
		try{
	        renvalixNoParseGetListener.onRenvalixNoParseGetComplete();
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onGetNoParseRequestFail() {
		try{
	        renvalixNoParseGetListener.onRenvalixNoParseGetFail();
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}	
	}
	
	@Override
	public void onGetRequestFusionFinish(AbstractResponse response, String url, boolean extern) {
		// Fusion completes in two calls. The extern call stores its response and starts a cache
		// read flagged as fusion, which leaves out the extern response's own cache entry. The later
		// non-extern call merges the stored response and notifies the listener.
		if(extern){
			// Kept on the instance until the non-extern call that follows merges it.
			this.externResponse = response;
			//Pull from cache
			ATgetCacheRequest gcp = new ATgetCacheRequest(this, this.cacheHelper, this.parser, this.keyholders);
			// The flag routes this read's result back here with extern false, and skippedName
			// keeps the child entry out of it.
			gcp.fusion = true;
			gcp.skippedName = this.externCacheName;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				gcp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				gcp.execute(url);
		}else{
			// Relies on the extern call having run first; the listener gets the merged response
			// plus the extern response on its own, with fromCache always false.
			response.addAll(this.externResponse);
			try{
		        renvalixGetFusionListener.onRenvalixGetFusionComplete(response, this.externResponse, false);
			}catch(NullPointerException e){
				if(LPIEnvironment.staging){
	                Log.d(TAG, e.toString());
	                e.printStackTrace();
				}
			}	
		}
		
	}

	@Override
	public void onPostRequestFinish(ResponseKeyholder keyholder) {
		try{
	        renvalixPostListener.onRenvalixPostComplete(keyholder);
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}	
	}


	@Override
	public void onPostRequestFail(String code, String error, String objectId) {
		try{
	        renvalixPostListener.onRenvalixPostFail(code, error, objectId);
		}catch(NullPointerException e){
			if(LPIEnvironment.staging){
                Log.d(TAG, e.toString());
                e.printStackTrace();
			}
		}	
	}

	@Override
	public void onAppVersionChekingComplete(boolean versionSupported) {
		// A supported version produces no callback at all.
		if(!versionSupported){
			try{
		        renvalixAppVersionListener.onRenvalixAppUpdateNeeded();
			}catch(NullPointerException e){
				if(LPIEnvironment.staging){
	                Log.d(TAG, e.toString());
	                e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Version-check failures are dropped without logging or notifying any listener.
	 */
	@Override
	public void onAppVersionCkeckingFail(String error) {
	}
	
}
