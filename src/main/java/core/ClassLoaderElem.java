package core;

/**
 * A map that loads a missing name as a Java class: an Element class is instantiated and added
 * under that name.
 */
public class ClassLoaderElem extends MapElem {

	public Element getChildRaw(String name) throws NoSuchElementException
	{
		if (hasChild(name))
			return super.getChildRaw(name);
		try
		{
			Class loaded = Class.forName(name);
			if (Element.class.isAssignableFrom(loaded))
			{
				Element element = (Element)loaded.getDeclaredConstructor().newInstance();
				addChild(element, name);
				return element;
			}
		}
		catch (Exception e) {}
		throw new NoSuchElementException(name);
	}
}
