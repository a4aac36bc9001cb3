package core;

/**
 * A map that falls back to its enclosure for the names it lacks. A class is one in sys.class
 * enclosed by its superclass; an object is one enclosed by its class.
 */
public class CompositeElem extends MapElem {

	private Element _enclosure;

	public CompositeElem(Element enclosure) { _enclosure = enclosure; }

	public Element getEnclosure() { return _enclosure; }

	public void setEnclosure(Element enclosure) { _enclosure = enclosure; }

	public Element getChildRaw(String name) throws NoSuchElementException
	{
		if (hasChild(name) || _enclosure == null)
			return super.getChildRaw(name);
		return _enclosure.getChildRaw(name);
	}
}
