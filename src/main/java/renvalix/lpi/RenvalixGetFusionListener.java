package renvalix.lpi;

import renvalix.lpi.keyholders.AbstractResponse;

public interface RenvalixGetFusionListener {
	
	/**
	 * Renvalix adds externalResponse into response first and always passes fromCache false.
	 */
	public abstract void onRenvalixGetFusionComplete(AbstractResponse response, AbstractResponse externalResponse, boolean fromCache);
	
}
