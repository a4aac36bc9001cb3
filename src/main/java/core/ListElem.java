package core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Children in order, named by their indexes. Adding leaves the element's name and parent alone:
 * argument lists hold objects that live elsewhere in the tree.
 */
public class ListElem extends Element {

	private Vector _children = new Vector();

	public Element eval(Element context, ListElem args) { return this; }

	public ListElem add(Element element)
	{
		_children.addElement(element);
		return this;
	}

	public ListElem add(String value) { return add(new StringElem(value)); }

	public Element getChild(int index) { return (Element)_children.elementAt(index); }

	public boolean hasChild(int index) { return index >= 0 && index < _children.size(); }

	public Element getChildRaw(String name) throws NoSuchElementException
	{
		try { return getChild(Integer.parseInt(name)); }
		catch (RuntimeException e) { throw new NoSuchElementException(name); }
	}

	public Enumeration getChildNames()
	{
		Vector names = new Vector();
		for (int i = 0; i < _children.size(); i++)
			names.addElement(String.valueOf(i));
		return names.elements();
	}
}
