/*
 * Runs standard input as a script on globals, returning its result.
 */
package corescript.rules;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import corescript.Interpreter;

import java.io.InputStreamReader;

/**
 * Runs the script on standard input on globals.
 */
public class ParseInputStreamRule extends OperationElem {

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		// Tokenizing reads standard input to its end before any statement runs.
		return Interpreter.run(new InputStreamReader(System.in), ObjectStore.getElement("globals"));
	}
}
