/*
 * Callback Renvalix invokes only when a version check reports the app unsupported.
 */
package renvalix.lpi;

public interface RenvalixAppVersionListener {
	
	public abstract void onRenvalixAppUpdateNeeded();
	
}
