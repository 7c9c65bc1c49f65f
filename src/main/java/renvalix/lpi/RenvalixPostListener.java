package renvalix.lpi;

import renvalix.lpi.keyholders.ResponseKeyholder;

public interface RenvalixPostListener {
	
	public abstract void onRenvalixPostComplete(ResponseKeyholder keyholder);

	/**
	 * Receives the operation, code and message reported by a failed post.
	 */
	public abstract void onRenvalixPostFail(String operation, String code, String message);
}
