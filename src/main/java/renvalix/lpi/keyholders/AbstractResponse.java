package renvalix.lpi.keyholders;

import android.content.Context;

import java.util.ArrayList;

/**
 * An ArrayList of keyholders with extra tools we added for easier operations.
 *
 */
public class AbstractResponse extends ArrayList<ResponseKeyholder> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Finds the keyholder whose "id" value equals the given id.
	 * 
	 * @param id Identifier to search keyholder.
	 * @return ResponseKeyholder.
	 */
	public ResponseKeyholder getKeyholder( String id ){
		// Returns the first match, or null if none. A keyholder without "id" throws
		// NullPointerException if it is reached before a match.
		for( ResponseKeyholder keyholder : this )			
			if ( keyholder.get( "id" ).equals( id ))
				return keyholder;
		return null;
	}
	
	/**
	 * Finds keyholder by desired string value on whichever key defined. This is useful for example when we are filtering based on
	 * a 'phone' key searching a place we've decided to call.
	 * 
	 * @param defKey Key to filter
	 * @param value Value to search on that key
	 * @return ResponseKeyholder
	 */
	public ResponseKeyholder getKeyholder(String defKey, String value) {
		for( ResponseKeyholder keyholder : this ){
			// A keyholder lacking defKey throws NullPointerException if it is reached before a
			// match.
			if( keyholder.get( defKey ).equals( value ))
				return keyholder;
		}
		return null;
	}

	/**
	 * Keys and values pair by index, so Kvalues must be at least as long as Kkeys. Only the first
	 * matching keyholder is changed. False comes back as soon as a key was not already present,
	 * yet that key has been added and earlier pairs stay applied.
	 */
	public boolean updateKeyholder( String[] Kkeys, String[] Kvalues, String where, String value ) {
		for( ResponseKeyholder keyholder : this )
			if( keyholder.get( where ).equals(value) ){
				for( int i=0, len = Kkeys.length; i < len; i++ )
					if ( keyholder.put( Kkeys[i], Kvalues[i] ) == null )
						return false;
				
				return true;
			}
		return false;
	}
	
	public boolean updateKeyholderHard( Context ctx, String[] Kkeys, String[] Kvalues, String where, String value ) {
		for( ResponseKeyholder keyholder : this )
			if( keyholder.get( where ).equals(value) ){
				// A value is written to local properties only for keys that already existed. The
				// new key that ends the loop stays in the map but is not stored.
				for( int i=0, len = Kkeys.length; i < len; i++ )
					if ( keyholder.put( Kkeys[i], Kvalues[i] ) == null )
						return false;
					else // Leave again same value in local property file, can be done better
						keyholder.addStringLocalProperty(ctx, Kkeys[i], Kvalues[i] );
				
				return true;
			}
		return false;
	}
	
	public void archive( Context ctx, int index ){
		// Read before removing, since remove shifts later entries down one index.
		this.get(index).archive( ctx );
		this.remove(index);
	}
	
	public AbstractResponse filterByLeaf( String branchName, String leafKey, String leafValue ){
		// The filtered list shares the same keyholder objects, so changes show in both lists.
		AbstractResponse filtered_response = new AbstractResponse();
		for( ResponseKeyholder keyholder : this )
			if( keyholder.HasLeaf( branchName, leafKey, leafValue) )
				filtered_response.add(keyholder);
		
		return filtered_response;
	}
}
