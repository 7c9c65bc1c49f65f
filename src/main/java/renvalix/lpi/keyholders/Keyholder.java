/*
 * Maps key names to the TYPE of value each holds, and carries an optional name. Leaf name arrays
 * are grouped by branch name in a map created on the first addLeafs call, and adding a branch
 * again replaces its array.
 */
package renvalix.lpi.keyholders;

import java.util.HashMap;

/**
 * This is LPI default holder. wraps whichever data/keys names we desire
 *
 */
public class Keyholder extends HashMap<String, Keyholder.TYPE> {
	private static final long serialVersionUID = 1L;
	public String name;
	
	public enum TYPE {
		STRING,
		INT,
		BOOL,
		LEAF_ARRAY
	}
	
	private HashMap<String, String[]> leafs;
	
	public void setName( String name ){
		this.name = name;
	}
	
	public void addLeafs( String name, String[] leafsNames ){
		if( leafs == null )
			leafs = new HashMap<String, String[]>();
		leafs.put( name, leafsNames );
	}
	
	public String[] getLeafs( String name ){
		return leafs.get( name );
	}
	
}
