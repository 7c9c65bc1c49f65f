/*
 * Stores and reads string payloads by name in the file cache, which each method fetches from the
 * context with FileCache.getFileCache(ctx) rather than holding it. Saves encode the text as UTF-8
 * and write it on a background task, and load decodes it back as UTF-8. Reads, existence checks
 * and deletes run on the caller's thread. Nested requests are grouped by key text, with children
 * marked by the root name followed by "_|_", and the bulk delete and dump only touch keys
 * containing "Requestum#%#". Every IOException is swallowed, and it is logged only when
 * LPIEnvironment.staging is set.
 */
package renvalix.lpi.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.rensanor.renvalix.LPIEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import imagefetcher.lpi.cache.FileCache;

import org.apache.commons.io.IOUtils;

/**
 * Serialization class saver for cache purposes
 *
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class HCache {
	private static final String TAG = "Renvalix > HCache >";
	private Context ctx;
	
	public HCache( Context ctx ){
		this.ctx = ctx;
	}
	
	public Context getContext(){
		return ctx;
	}
	
	
	public void save( String name, String payload ){
		// Saves run one at a time in the order they were asked for, so the last payload saved under
		// a name is the one that stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    new IOSave( name, payload ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
		    new IOSave( name, payload ).execute();
		}
	}
	
	// Returns null when the name is not stored or reading fails. Errors are logged only in staging.
	public String load( String name ){
		String result = null;
		try {
			InputStream stored = FileCache.getFileCache(ctx).get(name);
			if ( stored != null ) {
				try {
					result = IOUtils.toString( stored, "UTF-8" );
				} finally {
					stored.close();
				}
			}
		} catch ( IOException e ) {
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}
	    return result;
	}
	
	/**
	 * 
	 * This method is used to traverse nested requests
	 * 
	 * 
	 * @param root
	 * @return list of nested cache names
	 */
	public List<String> getTree( String root ) {
		// The root is always the first entry, even if the cache holds nothing under it.
		List<String> response = new ArrayList<String>();
		response.add( root );
		try {
			List<String> keys = FileCache.getFileCache(ctx).getAllCacheKeys();
			
			// The match uses contains, not a prefix test, so root "users" picks up
			// "users_|_friends" and also "x_users_|_y".
			for( String key : keys)
				if ( key.contains( root + "_|_" ))
					response.add( key );
			
			return response;
		} catch (IOException e) {
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
				// Only in staging does a failure give null, otherwise the caller still gets the
				// list holding just the root.
				response = null;
			}
		}
		return response;
	}
	
	public boolean isStored( String name ){		
		// Presence is tested by opening the entry and closing it straight away, without reading
		// it.
		try{
			InputStream stored = FileCache.getFileCache(ctx).get(name);
			if( stored == null ) return false;
			stored.close();
			return true;
		}catch(IOException e){
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void delete( String name ){
		try{
			FileCache.getFileCache(ctx).delete(name);
		}catch(IOException e){
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}		
	}
	
	public void deleteEverything(){
		try{
			List<String> keys= FileCache.getFileCache(ctx).getAllCacheKeys();
			
			// Each match goes through delete, so one failed key is logged and the loop goes on.
			for( String key : keys)
				if ( key.contains( "Requestum#%#" ))
					this.delete(key);
		}catch(IOException e){
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}
	}
	
	public List<String> getKeys(){
		try{
			return FileCache.getFileCache(ctx).getAllCacheKeys();
		}catch(IOException e){
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}
		// Null, not an empty list, tells the caller that listing the keys failed.
		return null;
	}
	
	public void showEverything( ){
		try{
			List<String> keys= FileCache.getFileCache(ctx).getAllCacheKeys();
			
			for( String key : keys)
				if ( key.contains( "Requestum#%#" ))
					Log.d(TAG, key.replace("Requestum#%#", ""));
		}catch(IOException e){
			if ( LPIEnvironment.staging ) {
				Log.d(TAG, e.toString() );
				e.printStackTrace();
			}
		}
	}
	
	private class IOSave extends AsyncTask<Void, Void, Void> {
		private String payload, name;
		
		public IOSave( String name, String payload ){
			this.payload = payload; 
			this.name = name;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The same charset as load, so a round trip gives back the same text.
				InputStream inputStream = new ByteArrayInputStream(payload.getBytes("UTF-8"));
				FileCache.getFileCache(ctx).put( name, inputStream);
			} catch ( IOException e ) {
				if ( LPIEnvironment.staging ) {
					Log.d(TAG, e.toString() );
					e.printStackTrace();
				}
			}			
			return null;
		}
	}
}
