/*
 * Singleton null value: string, number and object views give null, booleanValue is false and
 * intValue throws; any NullElem is equal to it.
 */
package core;

public class NullElem extends DataElem {
	
    static final long serialVersionUID = 205072207526361350L;
    
	public Number numberValue() throws NumberFormatException { return null; }

	public String stringValue() { return null; }

	public int intValue() throws NumberFormatException { throw new NumberFormatException(); }

	public Object objectValue() throws NotSupportedException { return null; }

	public boolean booleanValue() throws NotSupportedException { return false; }

	public boolean equals(Object object) { return ((object instanceof NullElem) ? true : super.equals(object)); }

	public int hashCode() { return 20; }

	public String toString() { return super.toString() + ": null"; }

	public String getRepresentation() { return "<null>"; }

	/**
	 * The private constructor keeps the shared instance from getInstance the only one.
	 */
	private NullElem() {}	
	
	private static Element _instance = new NullElem();
	
	public static Element getInstance() { return _instance; }
}
