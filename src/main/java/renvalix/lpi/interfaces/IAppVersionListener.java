package renvalix.lpi.interfaces;

/**
 * Version check callbacks give either whether the version is supported or a failure message.
 */
public interface IAppVersionListener {	
	public void onAppVersionChekingComplete( boolean versionSupported );
	public void onAppVersionCkeckingFail(String errorMsg);
}
