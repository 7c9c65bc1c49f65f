/*
 * Receives success or failure of Renvalix's unparsed get, with no payload.
 */
package renvalix.lpi;

public interface RenvalixNoParseGetListener {
	
	public abstract void onRenvalixNoParseGetComplete();
	
	public abstract void onRenvalixNoParseGetFail();
	
}
