/*
 * Background task that saves one bitmap into an HCache under the key given as its first execute
 * argument.
 */
package imagefetcher.lpi.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * 
 * Async Hcache save operation
 */

public class ATIO extends AsyncTask<String, Void, Void> {

	private HCache cache;
	private Bitmap bm;
	
	public ATIO(HCache cache, Bitmap bm){
		this.cache = cache;
		this.bm = bm;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		cache.save(params[0], bm);
		return null;
	}

}
