/*
 * Sorts image URLs into cache loads and network downloads, runs both as background tasks, and
 * passes each downloaded bitmap to a listener. addImage checks the cache under the key groupName +
 * "#%#" + url when caching is on. fetchImages then starts ATloadImages for the cached URLs and
 * ATdownloadImages for the rest. It also prunes this group's cache entries whose URL was not added
 * since the last fetch, and empties every queue. onDownloadImageComplete forwards bitmaps and
 * writes new ones to the cache, so setGroupName and turnOnCache must come before addImage for the
 * keys to line up.
 */
package imagefetcher.lpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.rensanor.imagefetcher.ATdownloadImages;
import com.rensanor.imagefetcher.ATloadImages;
import com.rensanor.imagefetcher.LPIEnvironment;

import imagefetcher.lpi.cache.HCache;
import imagefetcher.lpi.interfaces.IDownloadImagesListener;

import java.util.ArrayList;
import java.util.List;

public class ImageFetcherLibrary implements IDownloadImagesListener {

	// Log info
	private static final String TAG = "ImageFetcherLibrary >";

	// Caching stuff
	private HCache cacheHelper;
	/**
	 * Kept in step with cacheHelper by turnOnCache and turnOffCache; addImage, fetchImages and the
	 * download callback check it before touching the cache.
	 */
	private boolean cacheActive = false;

	/**
	 * May be null; onDownloadImageComplete catches the NullPointerException that follows.
	 */
	private ImageFetcherListener outerListener;

	/**
	 * Last download task started, kept so cancelRunningTask can stop it before the next fetch.
	 */
	private ATdownloadImages downloadingTask;

	//Final values
	public static final String GROUP_NAME_STAMP = "#%#";

	/**
	 * Prefix of every cache key, so several groups share one file cache but are pruned separately.
	 */
	private String groupName;
	/**
	 * Both queues are filled by addImage and emptied only at the end of fetchImages.
	 */
	private List<String> imagesToDownload;
	private List<String> imagesToLoad;
	/**
	 * Holds the URLs added since the last fetch; fetchImages keeps only this group's cache entries
	 * found here.
	 */
	private List<String> AllUrlImages = null;


	/**
	 * Caching stays off until turnOnCache is called.
	 */
	public ImageFetcherLibrary () {
		AllUrlImages = new ArrayList<String>();
		this.imagesToDownload = new ArrayList<String>();

		this.imagesToLoad = new ArrayList<String>();
	}

	/* Switches */

	//Debug mode
	public void debuging (boolean turnOn) {
		LPIEnvironment.staging = turnOn;
	}

	//Cache mode on
	public void turnOnCache (Context ctx, Bitmap.CompressFormat f) {
		cacheHelper = new HCache(ctx, f);
		this.cacheActive = true;
	}

	//Cache mode off
	public void turnOffCache () {
		cacheHelper = null;
		this.cacheActive = false;
	}

	/* Setters */
	public void setListener (ImageFetcherListener listener) {
		outerListener = listener;
	}

	public void setGroupName (String groupName) {
		this.groupName = groupName;
	}


	/* Public methods */

	public boolean addImage (String url) {
		// Returns true only when a cached copy was found; with caching off every URL goes to the
		// download queue.
		boolean stored = false;

		AllUrlImages.add(url);

		if (!this.cacheActive) {
			imagesToDownload.add(url);
		}else {
			try {
				if (cacheHelper.isStored(this.groupName + GROUP_NAME_STAMP + url)) {
					imagesToLoad.add(url);
					stored = true;
				}else {
					imagesToDownload.add(url);
				}
			} catch (Exception e) {
				if (LPIEnvironment.staging) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
				// Any failure during the cache lookup falls back to downloading the URL.
				imagesToDownload.add(url);
			}
		}
		return stored;
	}

	@Deprecated
	public Bitmap getImage (String fileName) {
		return cacheHelper.load(this.groupName + GROUP_NAME_STAMP + fileName);
	}

	public void printCache () {
		cacheHelper.showEverything(groupName);
	}

	//Images fusion + (Load + Download)
	@SuppressLint("NewApi")
	public void fetchImages () {
		
		// Cancels any earlier download task; the load task is not kept and so is not cancelled
		// here.
		this.cancelRunningTask();
		
		int length;

		//Load
		length = this.imagesToLoad.size();
		if (length > 0) {
			ATloadImages loading = new ATloadImages(this, cacheHelper);
			loading.groupName = groupName;
			// From Honeycomb on, the thread pool lets the load and download tasks run side by side
			// instead of one after the other.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagesToLoad.toArray(new String[imagesToLoad.size()]));
			}else {
				loading.execute(imagesToLoad.toArray(new String[imagesToLoad.size()]));
			}
		}

		//Download
		length = this.imagesToDownload.size();
		if (length > 0){
			downloadingTask = new ATdownloadImages(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				downloadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagesToDownload.toArray(new String[length]));
			}else {
				downloadingTask.execute(imagesToDownload.toArray(new String[length]));
			}

			//Delete previous files
			if (cacheActive) {
				// Pruning runs only when something is downloaded. Example: group "home", keys
				// "home#%#a.png", "home#%#b.png" and "work#%#a.png", with added URLs [a.png,
				// c.png]: only "home#%#b.png" is deleted.
				List<String> keys = cacheHelper.getKeys();

				if (keys != null) {
					for (String k : keys) {

						//Delete every key from this groupname that is not present on the new set
						if (k.split(GROUP_NAME_STAMP)[0].equals(this.groupName)) {
							if (!AllUrlImages.contains(k.split(GROUP_NAME_STAMP)[1])) {
								cacheHelper.delete(k);
							}
						}
					}
				}
			}

		}

		// The next set of images starts anew
		AllUrlImages.clear();
		// The tasks received array copies from toArray, so clearing the lists does not change the
		// work already queued.
		imagesToLoad.clear();
		imagesToDownload.clear();
	}

	//Download every queued image, without loading from cache
	@SuppressLint("NewApi")
	public void FusionImages () {

		// Unlike fetchImages, this neither loads from the cache nor clears imagesToDownload, so a
		// second call downloads the same URLs again.
		this.cancelRunningTask();

		//Download
		int length = this.imagesToDownload.size();
		if (length > 0){
			downloadingTask = new ATdownloadImages(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				downloadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagesToDownload.toArray(new String[length]));
			}else {
				downloadingTask.execute(imagesToDownload.toArray(new String[length]));
			}
		}
	}

	public void cancelRunningTask () {
		//Cancel download task if exists or running
		if (downloadingTask != null) {
			// cancel(true) asks the task to interrupt its thread; on a task that has already
			// finished it has no effect.
			downloadingTask.cancel(true);
		}
	}

	/** Download Images listener methods **/

	@Override
	public void onDownloadImageComplete(Bitmap bm, String fileName) {

		//Download complete callback
		if (bm != null) {
			//Download callback to parent activity/fragment
			try {
				// The listener hears about the image before it is cached, so caching does not
				// delay the callback.
				outerListener.onFetchingImageComplete(fileName, bm);
			} catch (NullPointerException e) {
				if (LPIEnvironment.staging) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
			}

			//Cache the loaded image from download
			if (cacheActive && !cacheHelper.isStored(this.groupName + GROUP_NAME_STAMP + fileName)) {
				// Skips the write when the key is already present; for group "home" and file
				// "a.png" the key is "home#%#a.png".
				cacheHelper.save(this.groupName + GROUP_NAME_STAMP + fileName, bm);
			}
		}
	}
}
