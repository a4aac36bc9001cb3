/*
 * Base of every node, holding its name and parent. Subclasses override only the child methods and
 * value readers they support; by default a lookup, add or replace throws, and the name list is
 * empty. getChild passes the raw child through its eval with this element as context and null
 * args, which is where a lazy child gets computed.
 */
package core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of the tree: a name and a parent. The defaults are those of an element without
 * children and without a value.
 */
public abstract class Element implements Serializable {

	private String _name;
	private Element _parent;

	public String getName() { return _name; }

	public void changeName(String name) { _name = name; }

	public Element getParent() { return _parent; }

	/**
	 * Package-private: only core code, such as MapElem adopting a child, sets a parent.
	 */
	void setParent(Element parent) { _parent = parent; }

	public abstract Element eval(Element context, ListElem args) throws ObjectStoreException;

	public Element getChildRaw(String name) throws NoSuchElementException { throw new NoSuchElementException(name); }

	/**
	 * The evaluated child, so a lazy attribute is computed here.
	 */
	public Element getChild(String name) throws ObjectStoreException { return getChildRaw(name).eval(this, null); }

	public boolean hasChild(String name) { return false; }

	public void addChild(Element child, String name) throws ObjectStoreException { throw new NotSupportedException(name); }

	/**
	 * Same as the other addChild, with the arguments swapped.
	 */
	public void addChild(String name, Element child) throws ObjectStoreException { addChild(child, name); }

	/**
	 * Replacing needs an existing child, and this default has none.
	 */
	public void setChild(Element child, String name) throws ObjectStoreException { throw new NoSuchElementException(name); }

	public Enumeration getChildNames() { return new Vector().elements(); }

	public ElementIterator iterator(boolean evaluate) { return new ElementIterator(this, evaluate); }

	public ElementIterator iterator() { return iterator(true); }

	/**
	 * Each value reader throws NotSupportedException carrying toString, so a type answers only the
	 * readers it overrides.
	 */
	public String stringValue() throws NotSupportedException { throw new NotSupportedException(toString()); }

	public int intValue() throws NotSupportedException { throw new NotSupportedException(toString()); }

	public Number numberValue() throws NotSupportedException { throw new NotSupportedException(toString()); }

	public boolean booleanValue() throws NotSupportedException { throw new NotSupportedException(toString()); }

	public Object objectValue() throws NotSupportedException { throw new NotSupportedException(toString()); }

	public Element externalize(Element context) { return this; }

	public String toString() { return getClass().getSimpleName(); }
}
