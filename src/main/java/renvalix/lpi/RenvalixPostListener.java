package renvalix.lpi;

import renvalix.lpi.keyholders.ResponseKeyholder;

public interface RenvalixPostListener {
	
	public abstract void onRenvalixPostComplete(ResponseKeyholder keyholder);

	/**
	 * Receives the code, message and object id reported by a failed post.
	 */
	public abstract void onRenvalixPostFail(String code, String message, String objectId);
}
