package renvalix.lpi.keyholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rensanor.renvalix.LPIEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * This is our default/required response keyholder to use. We left this keyholder as free (HashMap) as we can, so
 * you can use this like a normal & fast keyholder, including fast retrieving data purposes. If API server responses with 
 * nested arrays of objects, we made a tool to get them storing in 'leafs'. This tool helps to store & operate nested request
 * information. Example: 
 * 	
 * 	getting user can give us friends array too
 * 	response 1 (keyholder) => { "username":..., "IID":... } -> (leaf)friends_ar -> (leaf)friend_ar
 * 
 * And you can access friends leafs by  
 * 		ResponseKeyholder keyholder = response.get(0);
 * 		keyholder.leafs "friends_ar"
 *
 */
public class ResponseKeyholder extends HashMap<String, String> {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ResponseKeyholder > "; 
	public List<ResponseLeaf> leafs;
	public String root;
	
	/**
	 * Overloaded get will retrieve an array of values belonging to each given key.
	 * 
	 * @param keys
         * @return string array
         */
	public String[] get( String[] keys ){
		// Values follow key order, with null for absent keys, e.g. {"a","b"} with only "a" present
		// gives [valueOfA, null].
		int len = keys.length;
		String[] values = new String[len];
		
		for( int i = 0; i < len; i++ )
			values[i] = this.get( keys[i] );
		
		return values;
	}
	
	public void addLeaf( ResponseLeaf leaf ){
		if( leafs == null )
			leafs = new ArrayList<ResponseLeaf>();
		leafs.add(leaf);
	}
	
	/**
	 * True on the first leaf of that branch whose leafKey equals leafValue. A branch leaf without
	 * leafKey throws NullPointerException.
	 */
	public boolean HasLeaf( String branchName, String leafKey, String leafValue ){
		if( leafs == null )
			return false;
		for( ResponseLeaf leaf : leafs )
			if( leaf.name.equals(branchName) )
			   if( leaf.get(leafKey).equals(leafValue) )
				   return true;
		return false;
	}
	
	public List<ResponseLeaf> cloneLeafs() {
    	// Throws NullPointerException when no leaf was ever added. Each leaf is copied as a new
    	// map, but the strings inside are shared.
    	List<ResponseLeaf> clone = new ArrayList<ResponseLeaf>( leafs.size());
    	for( ResponseLeaf leaf : leafs ) clone.add( (ResponseLeaf) leaf.clone() );
        return clone;
    }
	
	// * Ignore our keyholder restrictions LPI methodology (on structure java objects) and store local properties like 'IsOwner':true, or 'invited':false etc.
	// * This methods requires a "IID" key on your ResponseKeyholder to be defined (default on HConditionalGet callbacks).
	public void addStringLocalProperty( Context ctx, String key, String value ){
		// Without "IID" nothing is stored, and only staging logs it. Properties live in a
		// preferences file per IID, e.g. IID "42" uses "ResponseKeyholder_42". commit() writes
		// before returning, on the calling thread.
		if( canHoldLocalProperties() )
		{
			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public void addIntLocalProperty( Context ctx, String key, int value ){
		if( canHoldLocalProperties() )
		{
			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putInt(key, value);
			editor.commit();
		}
	}
	
	public void addLongLocalProperty( Context ctx, String key, long value ){
		if( canHoldLocalProperties() )
		{
			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public void addFloatLocalProperty( Context ctx, String key, float value ){
		if( canHoldLocalProperties() )
		{
			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putFloat(key, value);
			editor.commit();
		}
	}
	
	public void addBooleanLocalProperty( Context ctx, String key, boolean value ){
		if( canHoldLocalProperties() )
		{
			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	// - Getters
	public String getStringLocalProperty( Context ctx, String key ){
		// The getters do not check "IID"; without it they read a file named
		// "ResponseKeyholder_null". Absent keys give null, 0 or false.
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.getString( key, null);
	}
	
	public int getIntLocalProperty( Context ctx, String key ){
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.getInt( key, 0);
	}
	
	public long getLongLocalProperty( Context ctx, String key ){
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.getLong( key, 0);
	}
	
	public float getFloatLocalProperty( Context ctx, String key ){
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.getFloat( key, 0);
	}
	
	public boolean getBooleanLocalProperty( Context ctx, String key ){
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.getBoolean( key, false);
	}
	
	public void removeLocalProperty( Context ctx, String key){
		// No "IID" check here, unlike the add methods.
		SharedPreferences.Editor editor = getEditor(ctx);
		editor.remove( key ).commit();
	}
	
	public void archive( Context ctx ){
		// Only stores the flag; the map itself is unchanged. Nothing is stored without "IID".
		this.addBooleanLocalProperty( ctx, "archive", true );
	}
	
	//- Privates
	private SharedPreferences.Editor getEditor( Context ctx ) {
		// The name must match the getters so reads see these writes.
		SharedPreferences preferences = ctx.getSharedPreferences( "ResponseKeyholder_" + this.get("IID") , Context.MODE_PRIVATE );
		return preferences.edit();
	}

	private boolean canHoldLocalProperties(){
		if( this.get("IID") == null ){
			if( LPIEnvironment.staging )
				Log.d(TAG, "There is no ID key defined yet. Fix it now perejil");
			return false;
		}
		return true;
	}
}
