/*
 * Holds a string, given back unchanged as both its string and its object value.
 */
package core;

public class StringElem extends DataElem {

	private String _value;

	public StringElem(String value) { _value = value; }

	public String stringValue() { return _value; }

	public Object objectValue() { return _value; }

	public String toString() { return super.toString() + ": " + _value; }
}
