/*
 * Walks parent links from an element up to the ancestor that sits directly under globals, which is
 * returned as the holding device.
 */
package util;

import core.Element;
import core.NoSuchElementException;
import core.ObjectStore;

public class ObjectModel {

	/**
	 * The element, or its ancestor, whose parent is globals.
	 */
	public static Element getDevice(Element element) throws NoSuchElementException
	{
		Element globals = ObjectStore.getElement("globals");
		for (Element device = element; device != null; device = device.getParent())
			if (device.getParent() == globals)
				return device;
		// Reached only when no ancestor has globals as its parent.
		throw new NoSuchElementException("No device holds " + element.getName());
	}
}
