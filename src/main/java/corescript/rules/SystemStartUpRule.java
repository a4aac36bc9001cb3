/*
 * Runs one named no-argument method on each child of globals that has it; a subclass can pick
 * another name.
 */
package corescript.rules;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

/**
 * Calls startUp, with no arguments, on every child of globals that has one.
 */
public class SystemStartUpRule extends OperationElem {

	private String _method;

	public SystemStartUpRule() { this("startUp"); }

	protected SystemStartUpRule(String method) { _method = method; }

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		// Raw children, so iterating evaluates none of the globals.
		ElementIterator objects = ObjectStore.getElement("globals").iterator(false);
		while (objects.hasNext())
		{
			Element object = objects.next();
			Element method;
			// A raw lookup, then eval with the object as context and an empty arg list rather than
			// null; a child lacking the method is skipped.
			try { method = object.getChildRaw(_method); }
			catch (NoSuchElementException e) { continue; }
			method.eval(object, new ListElem());
		}
		return NullElem.getInstance();
	}
}
