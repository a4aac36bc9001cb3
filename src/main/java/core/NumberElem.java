/*
 * Holds any Number, so a Double read from XML stays a Double; stringValue is String.valueOf of it.
 */
package core;

public class NumberElem extends DataElem {

	private Number _value;

	public NumberElem(Number value) { _value = value; }

	public Number numberValue() { return _value; }

	public String stringValue() { return String.valueOf(_value); }

	public Object objectValue() { return _value; }

	public String toString() { return super.toString() + ": " + _value; }
}
