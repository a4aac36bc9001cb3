package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named children in insertion order.
 */
public class MapElem extends Element {

	private Hashtable _children = new Hashtable();
	private Vector _names = new Vector();

	public Element eval(Element context, ListElem args) { return this; }

	public Element getChildRaw(String name) throws NoSuchElementException
	{
		Element child = (Element)_children.get(name);
		if (child == null)
			throw new NoSuchElementException(name);
		return child;
	}

	public boolean hasChild(String name) { return _children.containsKey(name); }

	/**
	 * Replaces a child of the same name. Only a child without a parent is given this name and this
	 * parent; one that lives elsewhere keeps its place, and this map just refers to it.
	 */
	public void addChild(Element child, String name)
	{
		if (_children.put(name, child) == null)
			_names.addElement(name);
		if (child.getParent() == null)
		{
			child.changeName(name);
			child.setParent(this);
		}
	}

	public void setChild(Element child, String name) throws NoSuchElementException
	{
		if (!hasChild(name))
			throw new NoSuchElementException(name);
		addChild(child, name);
	}

	public Enumeration getChildNames() { return _names.elements(); }
}
