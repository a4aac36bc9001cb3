package corescript.rules;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;
import core.OperationElem;

import corescript.Interpreter;

import java.io.StringReader;

/**
 * Runs the script text at index 0 of the args on the context it is called with.
 */
public class ParseLocalTextStreamRule extends OperationElem {

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		return Interpreter.run(new StringReader(args.getChild(0).stringValue()), context);
	}
}
