package com.rensanor.imagefetcher;

import android.os.AsyncTask;
import android.util.Log;

import imagefetcher.lpi.cache.HCache;
import imagefetcher.lpi.interfaces.IDownloadImagesListener;

/**
 * AsyncTask in charge to load a bunch of images from a given HCache.
 */
public class ATloadImages extends AsyncTask<String, ATCanvasModel, Void>{
	
	private static final String TAG = "ATloadImages > ";
	
	/* Interfaces */
	private IDownloadImagesListener listener;
	private HCache cacheHelper;

	/* Group name */
	public String groupName;
	
	/**
	 * <h1>Constructor.</h1> <p/> This constructor expects a listener and a
	 * cache helper.
	 * 
	 * @param listener
	 *            The listener.
	 * @param cacheHelper
	 *            The cache the images are loaded from.
	 */
	public ATloadImages( IDownloadImagesListener listener, HCache cacheHelper) {
		this.listener = listener;
		this.cacheHelper = cacheHelper;
	}

	
	/*
	 * Everything goes here.
	 */
	@Override
	protected Void doInBackground(String... params) {
		
		int l = params.length;
		// For each image
		ATCanvasModel canvas = new ATCanvasModel();
		// Checks for cancellation between names. Null names are skipped, and a load that throws is
		// dropped without telling the listener.
		for (int i=0;i<l && isCancelled()==false;++i){
			// Not null ?
			if (params[i]!=null){
				try{
					
					// Return the canvas to UI Thread.
					canvas.name = params[i];
					// The key is groupName + "#%#" + name, e.g. "covers" and "a.png" give
					// "covers#%#a.png". groupName must be set before execute, or "null" becomes
					// the prefix.
					canvas.content = cacheHelper.load(this.groupName+"#%#"+params[i]);
					
					// Publishes a copy because the single canvas is reused for the next name while
					// the UI thread may still be reading this one.
					publishProgress(canvas.clone());
					
				}catch (Exception e) {
					if (LPIEnvironment.staging){
						Log.d(TAG,e.toString());
						e.printStackTrace();
					}	
				}
			}
		}
		return null;
	}
	
	/**
	 * Publishes data to UI Thread.
	 */
	@Override
	protected void onProgressUpdate(ATCanvasModel... prototype) {
		// Sends data to listener.
		listener.onDownloadImageComplete(prototype[0].content,prototype[0].name);
	}
}
