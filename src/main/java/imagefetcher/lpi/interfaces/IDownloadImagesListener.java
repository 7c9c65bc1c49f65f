/*
 * Callback that receives a downloaded bitmap together with the url it came from.
 */
package imagefetcher.lpi.interfaces;

import android.graphics.Bitmap;

public interface IDownloadImagesListener {
	
	public abstract void onDownloadImageComplete(Bitmap image, String url);

}
