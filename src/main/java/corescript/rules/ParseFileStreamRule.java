/*
 * Reads the named script file and runs it on globals, returning the script's result.
 */
package corescript.rules;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import corescript.Interpreter;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Runs the script file named at index 0 of the args on globals.
 */
public class ParseFileStreamRule extends OperationElem {

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		// Try-with-resources closes the file even when the script throws.
		try (Reader reader = new FileReader(args.getChild(0).stringValue())) {
			return Interpreter.run(reader, ObjectStore.getElement("globals"));
		}
		catch (IOException e) {
			// A missing or unreadable file becomes an unchecked ObjectStoreException.
			throw new ObjectStoreException(e.toString());
		}
	}
}
