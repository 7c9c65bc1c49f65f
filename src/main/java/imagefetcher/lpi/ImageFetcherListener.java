/*
 * Receives each downloaded bitmap along with its file name.
 */
package imagefetcher.lpi;

import android.graphics.Bitmap;

public interface ImageFetcherListener {
	
	public void onFetchingImageComplete (String fileName, Bitmap bm);
}
