/*
 * Forwards eval and every child operation to the wrapped element, so the wrapper reads and changes
 * the same children.
 */
package core;

import java.util.Enumeration;

/**
 * Hands eval and the child methods on to the wrapped element.
 */
public class WrapperElem extends Element {

	/**
	 * Value readers such as stringValue are not forwarded, so they still throw
	 * NotSupportedException from Element.
	 */
	private Element _element;

	public WrapperElem(Element element) { _element = element; }

	public Element getElement() { return _element; }

	public Element eval(Element context, ListElem args) throws ObjectStoreException { return _element.eval(context, args); }

	public Element getChildRaw(String name) throws NoSuchElementException { return _element.getChildRaw(name); }

	public boolean hasChild(String name) { return _element.hasChild(name); }

	public void addChild(Element child, String name) throws ObjectStoreException { _element.addChild(child, name); }

	public void setChild(Element child, String name) throws ObjectStoreException { _element.setChild(child, name); }

	public Enumeration getChildNames() { return _element.getChildNames(); }
}
