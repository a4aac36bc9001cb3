package corescript;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A rule written in corescript: its parameter names and its body. The body runs with the context
 * as the current object, the parameters bound to the args, and gives its return value.
 */
public class ScriptRule extends OperationElem
{
	private Vector _parameters;
	private Vector _body;

	public ScriptRule(Vector parameters, Vector body)
	{
		_parameters = parameters;
		_body = body;
	}

	// A parameter without an arg is the shared null
	public Element eval(Element context, ListElem args) throws ObjectStoreException
	{
		Hashtable bindings = new Hashtable();
		for (int i = 0; i < _parameters.size(); i++)
			bindings.put(_parameters.elementAt(i), (args != null && args.hasChild(i)) ? args.getChild(i) : NullElem.getInstance());
		return new Interpreter(_body, context, this, bindings).run();
	}
}
