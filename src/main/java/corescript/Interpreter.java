/*
 * Tokenizes a whole script first, then executes it one statement at a time from a token vector.
 * _position is the cursor that statement, expr, args and the token helpers all advance.
 * Definitions, assignments and expression statements act at once on the current object. A rule's
 * body is cut out unparsed and stored in a ScriptRule, which later runs it in a new Interpreter
 * with its parameters bound.
 */
package corescript;

import core.BooleanElem;
import core.CompositeElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs corescript. Statements run as they are read, on the current object: globals at the top of
 * a script, the class inside a class body, the context inside a rule. Tokens are words (a dotted
 * word is a path), quoted strings as StringElems, and single characters.
 */
public class Interpreter
{
	private Vector _tokens;
	private int _position;
	private Element _current;
	private ScriptRule _rule;
	private Hashtable _parameters;
	/**
	 * Set by return; once it is set, run stops even if tokens remain.
	 */
	private Element _result;

	Interpreter(Vector tokens, Element current, ScriptRule rule, Hashtable parameters)
	{
		_tokens = tokens;
		_current = current;
		_rule = rule;
		_parameters = parameters;
	}

	/**
	 * Runs the script read from reader on current and returns its result.
	 */
	public static Element run(Reader reader, Element current) throws ObjectStoreException
	{
		try { return new Interpreter(tokenize(reader), current, null, new Hashtable()).run(); }
		catch (IOException e) { throw new ObjectStoreException(e.toString()); }
	}

	// The return value, else the shared null
	Element run() throws ObjectStoreException
	{
		while (_result == null && _position < _tokens.size())
			statement();
		return (_result == null) ? NullElem.getInstance() : _result;
	}

	private static Vector tokenize(Reader reader) throws IOException
	{
		StreamTokenizer tokenizer = new StreamTokenizer(reader);
		// With the default syntax cleared, digits and dots are word characters: 12 and a.b.c are
		// single words, and 1.5 is one word that expr later rejects.
		tokenizer.resetSyntax();
		tokenizer.wordChars('a', 'z');
		tokenizer.wordChars('A', 'Z');
		tokenizer.wordChars('0', '9');
		tokenizer.wordChars('_', '_');
		tokenizer.wordChars('.', '.');
		tokenizer.whitespaceChars(0, ' ');
		tokenizer.quoteChar('"');
		tokenizer.slashSlashComments(true);
		tokenizer.slashStarComments(true);

		Vector tokens = new Vector();
		while (tokenizer.nextToken() != StreamTokenizer.TT_EOF)
		{
			if (tokenizer.ttype == '"')
				tokens.addElement(new StringElem(tokenizer.sval));
			else if (tokenizer.ttype == StreamTokenizer.TT_WORD)
				tokens.addElement(tokenizer.sval);
			else
				tokens.addElement(String.valueOf((char)tokenizer.ttype));
		}
		return tokens;
	}

	private void statement() throws ObjectStoreException
	{
		Object token = next();

		if ("class".equals(token))
		{
			String name = name();
			Element superclass = null;
			if (":".equals(peek()))
			{
				next();
				// The superclass must already be in sys.class, else the raw lookup throws
				// NoSuchElementException.
				superclass = classes().getChildRaw(name());
			}
			Element _class = new CompositeElem(superclass);
			// The class is registered and made the current object before its body runs, so body
			// statements assign into the class.
			classes().addChild(_class, name);
			Element outer = _current;
			_current = _class;
			expect("{");
			while (!"}".equals(peek()))
				statement();
			next();
			_current = outer;
		}
		else if ("rule".equals(token))
		{
			String path = name();
			Vector parameters = new Vector();
			expect("(");
			while (!")".equals(peek()))
			{
				if (!parameters.isEmpty())
					expect(",");
				parameters.addElement(name());
			}
			next();
			expect("{");
			// The body is kept to run when the rule is called
			int start = _position;
			// Counts braces to find the matching }. For a body of return x ; } starting at index
			// s, the loop ends with _position at s + 4, and the sublist from s to s + 3 holds just
			// return x ;.
			for (int depth = 1; depth > 0; )
			{
				token = next();
				if ("{".equals(token)) depth++;
				if ("}".equals(token)) depth--;
			}
			assign(path, new ScriptRule(parameters, new Vector(_tokens.subList(start, _position - 1))));
		}
		else if ("return".equals(token))
		{
			Element result = expr();
			expect(";");
			// Recorded only after the semicolon is checked, so a missing ; throws instead of
			// returning.
			_result = result;
		}
		else if (isName(token) && "=".equals(peek()))
		{
			next();
			assign((String)token, expr());
			expect(";");
		}
		else
		{
			_position--;
			expr();
			expect(";");
		}
	}

	private Element expr() throws ObjectStoreException
	{
		Object token = next();

		// A new StringElem each time, so the element kept in the token vector, which a rule body
		// reuses on every call, is never the one handed out.
		if (token instanceof StringElem)
			return new StringElem(((StringElem)token).stringValue());
		String word = (String)token;
		// Words starting with a digit must be whole ints: 12x or 3000000000 fail parseInt and are
		// reported as unexpected tokens.
		if (Character.isDigit(word.charAt(0)))
		{
			try { return new IntegerElem(Integer.parseInt(word)); }
			catch (NumberFormatException e) { throw error(word); }
		}
		if (!isName(word))
			throw error(word);
		// Checked before any lookup, so names like true, null or new are never read as variables.
		if ("true".equals(word) || "false".equals(word))
			return new BooleanElem("true".equals(word));
		if ("null".equals(word))
			return NullElem.getInstance();
		if ("new".equals(word))
			return ObjectStore.instantiate(name(), args());
		if ("super".equals(word))
			return ObjectStore.callSuperMethod(_rule, _current, args());
		if ("java".equals(word))
		{
			token = next();
			if (!(token instanceof StringElem))
				throw error(token);
			return classes().getChildRaw(((StringElem)token).stringValue());
		}

		// A path starts from a parameter, this, a child of the current object, or globals
		int dot = word.indexOf('.');
		String first = (dot < 0) ? word : word.substring(0, dot);
		String rest = (dot < 0) ? "" : word.substring(dot + 1);
		Element start;
		// For a parameter t, t.temperature starts at t with rest temperature. For foo.bar with no
		// parameter foo, it starts at the current object if that object has foo, else at globals,
		// with rest foo.bar.
		if (_parameters.containsKey(first))
			start = (Element)_parameters.get(first);
		else if ("this".equals(first))
			start = _current;
		else
		{
			start = has(_current, first) ? _current : ObjectStore.getElement("globals");
			rest = word;
		}

		if ("(".equals(peek()))
			return ObjectStore.evalElement(start, rest, args());
		return (rest.length() == 0) ? start : ObjectStore.getAttribute(start, rest);
	}

	private ListElem args() throws ObjectStoreException
	{
		ListElem args = new ListElem();
		expect("(");
		while (!")".equals(peek()))
		{
			if (args.hasChild(0))
				expect(",");
			args.add(expr());
		}
		next();
		return args;
	}

	private void assign(String path, Element value) throws ObjectStoreException
	{
		// Only this. is stripped and parameters are not consulted, so x = 1; sets x on the current
		// object even inside a rule with a parameter x.
		ObjectStore.setAttribute(_current, path.startsWith("this.") ? path.substring(5) : path, value);
	}

	private static boolean has(Element object, String name)
	{
		// A raw lookup, so a lazy child is not computed just to test it, while a CompositeElem
		// still finds inherited names.
		try { object.getChildRaw(name); }
		catch (NoSuchElementException e) { return false; }
		return true;
	}

	private static Element classes() { return ObjectStore.getElement("sys.class"); }

	private static boolean isName(Object token)
	{
		return (token instanceof String) && (Character.isLetter(((String)token).charAt(0)) || ((String)token).charAt(0) == '_');
	}

	private String name() throws ObjectStoreException
	{
		Object token = next();
		if (!isName(token))
			throw error(token);
		return (String)token;
	}

	private void expect(String expected) throws ObjectStoreException
	{
		Object token = next();
		if (!expected.equals(token))
			throw error(token);
	}

	private Object peek() { return (_position < _tokens.size()) ? _tokens.elementAt(_position) : null; }

	private Object next() throws ObjectStoreException
	{
		if (_position >= _tokens.size())
			throw new ObjectStoreException("Unexpected end of script");
		return _tokens.elementAt(_position++);
	}

	private static ObjectStoreException error(Object token)
	{
		if (token instanceof StringElem)
			token = "\"" + ((StringElem)token).stringValue() + "\"";
		return new ObjectStoreException("Unexpected token: " + token);
	}
}
