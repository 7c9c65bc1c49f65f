package renvalix.lpi.interfaces;

import renvalix.lpi.keyholders.ResponseKeyholder;

/**
 * Wrapped interface for POST requests
 *
 */
public interface IPostRequestListener {
	public void onPostRequestFinish( ResponseKeyholder keyholder );
	/**
	 * Gives the code, message and object id, the fields APIErrorException holds.
	 */
	public void onPostRequestFail(String code, String errorMsg, String objectId); 
}
