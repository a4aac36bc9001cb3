/*
 * Thrown when an element has no child by the requested name.
 */
package core;

public class NoSuchElementException extends ObjectStoreException {

	public NoSuchElementException() {}

	public NoSuchElementException(String message) { super(message); }
}
