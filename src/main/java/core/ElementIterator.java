package core;

import java.util.Enumeration;

/**
 * Walks the children of an element by name. nextName gives the name that next returns, without
 * moving on.
 */
public class ElementIterator {

	private Element _element;
	private boolean _evaluate;
	private Enumeration _names;
	private String _next;

	public ElementIterator(Element element, boolean evaluate)
	{
		_element = element;
		_evaluate = evaluate;
		_names = element.getChildNames();
	}

	public boolean hasNext() { return _next != null || _names.hasMoreElements(); }

	public String nextName()
	{
		if (_next == null)
			_next = (String)_names.nextElement();
		return _next;
	}

	public Element next() throws ObjectStoreException
	{
		String name = nextName();
		_next = null;
		return _evaluate ? _element.getChild(name) : _element.getChildRaw(name);
	}
}
