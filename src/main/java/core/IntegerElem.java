/*
 * An Integer held as a NumberElem, with intValue reading it back.
 */
package core;

public class IntegerElem extends NumberElem {

	public IntegerElem(int value) { super(Integer.valueOf(value)); }

	public int intValue() { return numberValue().intValue(); }
}
