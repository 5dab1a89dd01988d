package mediautil.image.jpeg;

/**
 * Stand-in for mediautil's LLJTranException (the library is served by no registry): a JPEG that
 * cannot be read or turned.
 */
public class LLJTranException extends Exception {

	private static final long serialVersionUID = 1L;

	public LLJTranException(String message, Throwable cause) {
		super(message, cause);
	}
}
