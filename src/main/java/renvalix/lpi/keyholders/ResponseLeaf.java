package renvalix.lpi.keyholders;

import java.util.HashMap;

/**
 * Branched structure when we are getting a GET HConditionalGet request giving us nested responses...
 * This means, if getting users give us his friends, getting those friends we can store using this object. Important
 * note that this isn't strict according to the core, we only use branched responses when the server gives them and having
 * a data-strategy model, that's the reason why we can access this with ResponseLeaf attribute on ResponseKeyholder object.
 * 
 */
public class ResponseLeaf extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * The branch name that HasLeaf and filterByLeaf compare with branchName.
	 */
	public String name;
}
