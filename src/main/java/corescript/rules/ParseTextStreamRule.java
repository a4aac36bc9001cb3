package corescript.rules;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import corescript.Interpreter;

import java.io.StringReader;

/**
 * Runs the script text at index 0 of the args on globals.
 */
public class ParseTextStreamRule extends OperationElem {

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		return Interpreter.run(new StringReader(args.getChild(0).stringValue()), ObjectStore.getElement("globals"));
	}
}
