/*
 * Thrown when an element lacks the requested value or operation.
 */
package core;

public class NotSupportedException extends ObjectStoreException {

	public NotSupportedException() {}

	public NotSupportedException(String message) { super(message); }
}
