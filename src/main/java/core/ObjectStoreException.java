/*
 * Base of the store's errors, unchecked so callers need not declare it.
 */
package core;

public class ObjectStoreException extends RuntimeException {

	public ObjectStoreException() {}

	public ObjectStoreException(String message) { super(message); }
}
