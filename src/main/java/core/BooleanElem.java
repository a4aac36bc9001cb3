/*
 * A boolean value, read back as the boolean, the text "true" or "false", or a Boolean.
 */
package core;

public class BooleanElem extends DataElem {

	private boolean _value;

	public BooleanElem(boolean value) { _value = value; }

	public boolean booleanValue() { return _value; }

	public String stringValue() { return String.valueOf(_value); }

	public Object objectValue() { return Boolean.valueOf(_value); }

	public String toString() { return super.toString() + ": " + _value; }
}
