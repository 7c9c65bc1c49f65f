package renvalix.lpi.interfaces;

/**
 * Wrapped interface for GET requests
 *
 */
public interface IGetNoParseRequestListener {
	/**
	 * Neither callback carries data or a message, only success or failure.
	 */
	public void onGetNoParseRequestFinish();
	public void onGetNoParseRequestFail(); 
}
