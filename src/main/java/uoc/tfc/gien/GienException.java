/*
 * Checked exception type whose constructors only pass a message, a cause, or both on to Exception.
 */
package uoc.tfc.gien;

public class GienException extends Exception {

	public GienException() {
		super();
	}
	
	public GienException(String message) {
		super(message);
	}
	
	public GienException(Throwable cause) {
		super(cause);
	}

	public GienException(String message, Throwable cause) {
		super(message, cause);
	}
}
