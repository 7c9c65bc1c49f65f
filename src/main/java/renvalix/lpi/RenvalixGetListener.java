/*
 * Receives Renvalix get results, with fromCache true only for cache reads, or a failure message.
 */
package renvalix.lpi;

import renvalix.lpi.keyholders.AbstractResponse;

public interface RenvalixGetListener {
	
	public abstract void onRenvalixGetComplete(AbstractResponse response, boolean fromCache);
	
	public abstract void onRenvalixGetFail(String error);
	
}
