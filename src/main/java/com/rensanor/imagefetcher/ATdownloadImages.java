package com.rensanor.imagefetcher;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import imagefetcher.lpi.interfaces.IDownloadImagesListener;

import java.io.InputStream;
import java.net.URL;

/**
 * AsyncTask in charge to download a bunch of images from a given URL list
 */
public class ATdownloadImages extends AsyncTask<String, ATCanvasModel, Void>{
	
	private static final String TAG = "ATdownloadImages > ";
	
	/* Interfaces */
	private IDownloadImagesListener di_listener;

	/**
	 * <h1>Constructor.</h1> <p/> This constructor expects a listener.
	 * 
	 * @param di_listener
	 *            The listener.
	 */
	public ATdownloadImages(IDownloadImagesListener di_listener) {
		this.di_listener = di_listener;
	}

	
	/*
	 * Everything goes here.
	 */
	@Override
	protected Void doInBackground(String... params) {
		
		int l = params.length;
		// For each image
		ATCanvasModel canvas = new ATCanvasModel();
		// Checks for cancellation between images. Null URLs are skipped, and an image that fails
		// is dropped without telling the listener.
		for (int i=0;i<l && isCancelled()==false;++i){
			// Not null ?
			if (params[i]!=null){
				try{
					
					URL url = new URL(params[i]);
					InputStream in = url.openStream();
					
					// Return the canvas to UI Thread.
					canvas.name = params[i];
					// decodeStream returns null for undecodable data, and that null is passed on
					// to the listener.
					canvas.content = BitmapFactory.decodeStream(in);
					in.close();
					
					// Publishes a copy because the single canvas is reused for the next image
					// while the UI thread may still be reading this one.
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
		di_listener.onDownloadImageComplete(prototype[0].content,prototype[0].name);
	}
}
