package renvalix.lpi.interfaces;

import renvalix.lpi.keyholders.ResponseKeyholder;

/**
 * Wrapped interface for POST requests
 *
 */
public interface IPostRequestListener {
	public void onPostRequestFinish( ResponseKeyholder keyholder );
	/**
	 * Gives the message, object id and code, the fields APIErrorException holds.
	 */
	public void onPostRequestFail(String errorMsg, String objectId, String code); 
}
