package renvalix.lpi.exceptions;

/**
 * Custom exception thrown when there is an API related error. Mainly this is a wrapper-keyholder for error responses, even if 
 * we get json or plaintext responses, this must allow user to access response code, and if he wants he must access the 
 * error string.
 * 
 */
public class APIErrorException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * This class sets none of these fields; whoever throws it fills them in.
	 */
	public String code;
	public String error;
	public String objectId;
	
}
