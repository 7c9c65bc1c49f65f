package renvalix.lpi.interfaces;

import renvalix.lpi.keyholders.AbstractResponse;

/**
 * Wrapped interface for GET requests
 * 
 * We added HConditionalGet callbacks, used in nested GETs the 'later' call don't go to onGetRequestFinish but 
 * to onGetRequestFusionFinish, this in case we want to handle nested request callbacks.
 *
 */
public interface IGetRequestListener {
	public void onGetRequestFinish( AbstractResponse response );
	public void onGetRequestFusionFinish(AbstractResponse response, String requestName, boolean cabinetCalled);
	/**
	 * Passes the request name and payload apart, the same pair HCache.save takes.
	 */
	public void onGetRequestReadyForCache(String requestName, String payload, boolean cabinetCalled);
	public void onGetCacheRequestFinish( AbstractResponse response );
	/**
	 * Failure carries only a message, with no code or object id, unlike POST failures.
	 */
	public void onGetRequestFail( String errorMsg );
}
