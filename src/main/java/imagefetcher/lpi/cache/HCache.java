/*
 * Keeps bitmaps in a FileCache under string keys and compresses them with a single format when
 * saving. save hands the write to the inner IOSave task on a background thread. load, isStored,
 * delete, getKeys and showEverything call FileCache on the calling thread instead. Each method
 * catches IOException and logs it only in staging mode, returning null, false or nothing.
 * showEverything logs one group's keys with the group prefix removed.
 */
package imagefetcher.lpi.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.rensanor.imagefetcher.LPIEnvironment;

import imagefetcher.lpi.ImageFetcherLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 
 * HCache class
 */
@SuppressLint("NewApi")
public class HCache {

	// Log info
	private static final String TAG = "ImageFetcher > HCache >";
	
	//Context used for the file cache
	private Context ctx;
	/**
	 * Applied at quality 100 to every bitmap written by IOSave.
	 */
	private Bitmap.CompressFormat compressFormat;
	
	public HCache (Context ctx, Bitmap.CompressFormat compressFormat) {
		this.ctx = ctx;
		this.compressFormat = compressFormat;
	}
	

	/** Public function **/
	
	public void save (String name, Bitmap bm) {

		//Start async IO operation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The name is the full cache key, such as "home#%#a.png". The write is asynchronous, so
			// isStored can still be false right after.
			new IOSave(name, bm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			// Before Honeycomb, execute is the only way to start the task.
			new IOSave(name, bm).execute();
		}
	}
	
	public Bitmap load (String name) {
		// Stays null when an IOException occurs or the stream cannot be decoded.
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = FileCache.getFileCache(ctx).get(name);
			bm = BitmapFactory.decodeStream(is);
			IOUtils.closeQuietly(is);

		} catch (IOException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
		return bm;
	}
	
	public boolean isStored (String fileName) {
		boolean exists = false;

		try {
			// Opens the entry just to test that it exists and closes it at once; a null stream
			// counts as absent.
			InputStream stored = FileCache.getFileCache(ctx).get(fileName);
			if (stored != null) {
				stored.close();
				exists = true;
			}
		} catch (IOException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
		
		return exists;
	}
	
	public void delete (String fileName) {
		try {
			FileCache.getFileCache(ctx).delete(fileName);
		} catch (IOException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
	}
	
	public List<String> getKeys () {
		// Stays null on IOException; fetchImages checks for null before it prunes.
		List<String> keys = null;
		try {
			keys = FileCache.getFileCache(ctx).getAllCacheKeys();
		} catch (IOException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
		
		return keys;
	}

	/**Our IO operation task**/
	private class IOSave extends AsyncTask<Void, Void, Void> {

		private Bitmap bm;
		private String name;
		
		public IOSave (String name, Bitmap bm) {
			this.bm = bm;
			this.name = name;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compresses into memory first, because FileCache.put takes an InputStream rather than
			// a Bitmap.
			bm.compress(compressFormat, 100, baos);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());

			//Save this image to the cache
			try {
				// If the write fails, no entry is created and isStored keeps returning false for
				// this name.
				FileCache.getFileCache(ctx).put(name, is);
			} catch (IOException e) {
				if (LPIEnvironment.staging) {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	

	public void showEverything (String groupName) {
		//Log every cached key of this group
		List<String> keys = null;
		try {
			keys = FileCache.getFileCache(ctx).getAllCacheKeys();
			for (String k : keys) {
				// Matches on the prefix only, so the key "home#%#a.png" is logged as "a.png" for
				// group "home".
				if (k.startsWith(groupName+ImageFetcherLibrary.GROUP_NAME_STAMP)) {
					Log.d(TAG, k.replace(groupName+ImageFetcherLibrary.GROUP_NAME_STAMP, ""));
				}
			}
			
		} catch (IOException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
		
	}
}
