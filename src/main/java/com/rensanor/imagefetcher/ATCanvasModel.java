package com.rensanor.imagefetcher;

import android.graphics.Bitmap;

public class ATCanvasModel {
	public ATCanvasModel(){
		
	}
	/** Bitmap image */
	public Bitmap content;
	/** Name of the content (url) */
	public String name;
	

	/**
	 * Shallow copy: the Bitmap is shared, and only the holder is new.
	 */
	@Override
	public ATCanvasModel clone(){
		ATCanvasModel m = new ATCanvasModel();
		m.content=this.content;
		m.name=this.name;
		return m;
	}
}
