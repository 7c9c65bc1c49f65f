package renvalix.lpi.interfaces;

/**
 * Version check callbacks give either an update flag or a failure message.
 */
public interface IAppVersionListener {	
	public void onAppVersionChekingComplete( boolean needToUpdate );
	public void onAppVersionCkeckingFail(String errorMsg);
}
