package core;

import corescript.rules.ParseFileStreamRule;
import corescript.rules.ParseInputStreamRule;
import corescript.rules.ParseLocalTextStreamRule;
import corescript.rules.ParseTextStreamRule;
import corescript.rules.SystemShutDownRule;
import corescript.rules.SystemStartUpRule;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import util.Debug;
import util.StringComparator;

/**
 * Static tree of all elements. Root holds an alias to itself, globals, and sys with class under
 * it. The tree is built once in the static initializer.
 */
public class ObjectStore
{
	// The complete tree structure of the object store
	private static Element _root;
	private static Element _sys;
	private static Element _class;
	private static Element _globals;
	// Locations of the different system concepts
	private static String _classLocation;
	private static String _globalsLocation;
	
	static
	{
		// Unset keys fall back to system properties. A missing or unreadable properties resource
		// is ignored, and the built-in defaults apply.
		Properties properties = new Properties(System.getProperties());
		try
		{
			properties.load(ClassLoader.getSystemResourceAsStream(System.getProperty("ObjectStore.properties")));
		}
		catch (Exception e) {}
		
		_classLocation = properties.getProperty("ObjectStore.classLocation", "sys.class");
		_globalsLocation = properties.getProperty("ObjectStore.globalsLocation", "globals");
		
		try
		{
			// base tree
			_root = new MapElem();
			_root.changeName("root");
			// root itself
			_root.addChild(new AliasElem(_root), "root");
			// globals
			_globals = new ClassLoaderElem();
			_root.addChild(_globals, "globals");
			// sys
			_sys = new MapElem();
			_root.addChild(_sys, "sys");
			// sys.class
			_class = new ClassLoaderElem();
			_sys.addChild(_class, "class");
			// Create some basic rules required by the rule bootstrap procedure
			_globals.addChild(new ParseInputStreamRule(), "ParseInputStream");
			_globals.addChild(new ParseFileStreamRule(), "ParseFileStream");
			_globals.addChild(new ParseLocalTextStreamRule(), "ParseLocalTextStream");
			_globals.addChild(new ParseTextStreamRule(), "ParseTextStream");
			_globals.addChild(new SystemStartUpRule(), "SystemStartUp");
			_globals.addChild(new SystemShutDownRule(), "SystemShutDown");
			// Create the location of the init script for the parse process
			String initFile = properties.getProperty("ObjectStore.initFile", "scripts/CoreInitialization.cs");
			// The parse rules must already sit in globals, because callRule looks ParseFileStream
			// up there.
			ListElem args = new ListElem();
			args.add(initFile);
			// Call the bootstrap rule
			callRule("ParseFileStream", args);		
		}
		catch (Exception e)
		{
			Debug.TRACE("log", "Exception initializing ObjectStore");
			Debug.DUMP("log", e);
			// Any failure while building the tree or running the init script ends the process with
			// status 1.
			System.exit(1);
		}
	}
	
	public static Element getRoot() { return _root; }	

	public static Element getElement(String path) throws ObjectStoreException {
		return getElement(_root, path);
	}
	
	/**
	 * Resolves a dot path. Every segment but the last is evaluated to give the next container, and
	 * the last one is returned raw. For "a.b.c", a and b are evaluated and child c of b is
	 * returned. An empty path returns object itself.
	 */
	static Element getElement(Element object, String path) throws ObjectStoreException
	{
		Element element = object;
	
		// Process the parts of the path to extract the indicated element
		StringTokenizer tokenizer = new StringTokenizer(path, ".");
		while (tokenizer.hasMoreElements()) {
			element = object.getChildRaw(tokenizer.nextToken());
			if (tokenizer.hasMoreElements())
				object = element = element.eval(object, null);		
		}
	
		return element;	
	}
	
	/**
	 * Walks the path like getElement, then evaluates the final element with args, using the last
	 * container as context.
	 */
	public static Element evalElement(Element object, String path, ListElem args) throws ObjectStoreException {
		Element element = object;
		
		// Process the parts of the path to extract the indicated element
			StringTokenizer tokenizer = new StringTokenizer(path, ".");
		while (tokenizer.hasMoreElements()) {
			element = object.getChildRaw(tokenizer.nextToken());
			if (tokenizer.hasMoreElements())
				object = element = element.eval(object, null);
		}
		
		// Call eval on the final element
		return element.eval(object, args);
	}
	
	public static Element evalElement(Element object, String path) throws ObjectStoreException
	{
		return evalElement(object, path, null);
	}
	
	/**
	 * Builds the dotted name relative to globals by walking up the parents, unwrapping WrapperElem
	 * parents. For child x of globals object obj, this gives "obj.x". Throws if globals is never
	 * reached.
	 */
	public static String getName(Element object) throws NotSupportedException
	{
		Element parent = object;
		String retval = object.getName();
	
		while ((parent = parent.getParent()) == null || !parent.equals(_globals))
		{
			if (parent == null)
				throw new NotSupportedException("Element is not an object: " + retval);
			
			if ((parent instanceof WrapperElem) && 
	                ((parent = ((WrapperElem)parent).getElement()).equals(_globals)))
					break;
				
			retval = new StringBuffer().append(parent.getName()).append(".").append(retval).toString();
		}
		
		return retval;
	}
	
	public static Element getObject(String name) throws NoSuchElementException {
		return evalElement(_globals, name, null);
	}
	
	/**
	 * Adds an empty MapElem for each missing segment. Existing children are taken through
	 * getChild, not getChildRaw. Returns the element at the end of the path.
	 */
	static Element createElement(Element object, String path) throws ObjectStoreException
	{
		Element element;
	
		// Process the parts of the path
		// creating maps to support each intermediate element that doesn't already exist
		StringTokenizer tokenizer = new StringTokenizer(path, ".");
		while (tokenizer.hasMoreElements())
		{
			String name = tokenizer.nextToken();
			try { element = object.getChild(name); }
			catch (NoSuchElementException e) {
				element = new MapElem();
				object.addChild(element, name);
			}
			object = element; 
		}
	
		return object;
	}
	
	// Creation methods
	public static Element instantiate(String classname, ListElem args) throws ObjectStoreException {
		// Find the class, and wrap that into a properly enclosed compositeElem
		return instantiate(_class.getChildRaw(classname), args);
	}
	
	// Create a new compositeElem for the class
	public static Element instantiate(Element _class, ListElem args) throws ObjectStoreException {		
		// A class without an instantiate method still yields the object. Other errors propagate.
		CompositeElem object = new CompositeElem(_class);
	
		// Send a creation notification
		try { callMethod(object, "instantiate", args); }
		catch (NoSuchElementException e) {}
		
		return object;		
	}
	
	// Attribute methods
	public static Element getAttribute(String objectname, String attribute) throws ObjectStoreException {
		return getAttribute(evalElement(_globals, objectname, null), attribute);	
	}
	
	public static Element getAttribute(Element object, String path) throws ObjectStoreException {
		return evalElement(object, path, null);
	}
	
	public static Element getAttribute(String path) throws ObjectStoreException {
		return getAttribute(_globals, path);	
	}
	
	public static void setAttribute(String objectname, String attribute, Element element) throws ObjectStoreException {
		setAttribute(evalElement(_globals, objectname, null), attribute, element);
	}
	
	/**
	 * For "a.b.c", a.b is created as needed and then c is set on it. setChild is tried first, and
	 * a missing child is added instead.
	 */
	public static void setAttribute(Element object, String attribute, Element element) throws ObjectStoreException
	{
		int i = attribute.lastIndexOf(".");
	
		if (i >= 0) {
			String path = attribute.substring(0, i);
			attribute = attribute.substring(i + 1);
			object = createElement(object, path);
		}
				
		try { object.setChild(element, attribute); }
		catch(NoSuchElementException e) { object.addChild(element, attribute); }
	}
	
	public static void setAttribute(String attribute, Element element) throws ObjectStoreException {
		setAttribute(_globals, attribute, element);
	}
	
	// Methods for executing scripts
	public static Element callRule(String rule, ListElem args) throws ObjectStoreException {
		return evalElement(_globals, rule, args);
	}
	
	// Synonym for callRule
	public static Element callMethod(String method, ListElem args) throws ObjectStoreException {
		return evalElement(_globals, method, args);
	}
	
	// Method executes a specified method on a specified object
	public static Element callMethod(String object, String method, ListElem args) throws ObjectStoreException {
		return callMethod(evalElement(_globals, object, null), method, args);
	}
	
	// Method executes a specified method on the specified object
		public static Element callMethod(Element object, String method, ListElem args) throws ObjectStoreException {
		// The method is fetched unevaluated and then evaluated with the object as its context.
		return object.getChildRaw(method).eval(object, args);
	}
	
	// Method executes a specified method on the super class of the specified object
	public static Element callSuperMethod(Element object, Element _this, String method, ListElem args)
		throws ObjectStoreException
	{
		// Looks the method up in the enclosure of object's parent and runs it with _this as
		// context. Any failure, including one thrown by the method itself, becomes
		// NoSuchElementException.
		try { return ((CompositeElem)(object.getParent())).getEnclosure().getChildRaw(method).eval(_this, args); }
		catch (Exception e) {}		
		
		throw new NoSuchElementException();
	}
	
	// Method executes a "this"-named method on the super class of the specified object
	public static Element callSuperMethod(Element object, Element _this, ListElem args)
		throws ObjectStoreException
	{
		// The super method looked up has the same name as the element.
		return callSuperMethod(object, _this, object.getName(), args);
	}
	
	// Type-checking methods
	public static void changeClass(Element object, String type) throws ClassCastException
	{
		// The target class must be the current class or reach it through its enclosure chain.
		// Otherwise, or if either lookup fails, ClassCastException is thrown.
		CompositeElem _class;
		Element enclosure;
	
		try {
			_class = (CompositeElem)ObjectStore._class.getChildRaw(type);
	 		enclosure = ((CompositeElem)object).getEnclosure();
		}
		catch (Exception e) {
			throw new ClassCastException();
		}

 		if (!instanceOf(_class, enclosure))
			throw new ClassCastException();
		
		((CompositeElem)object).setEnclosure(_class);
	}
	
	public static boolean instanceOf(Element object, String classname) throws NoSuchElementException {
		return instanceOf(object, ObjectStore._class.getChildRaw(classname));	
	}
	
	/**
	 * Follows enclosures until one is identical to _class. Reaching an element that is not a
	 * CompositeElem, or null, ends the walk with false.
	 */
	private static boolean instanceOf(Element object, Element _class) {
		
		try {
			Element enclosure = object;
			while (enclosure != _class)
				enclosure = ((CompositeElem)enclosure).getEnclosure();
			return true;
		}
		catch (Exception e) {}
		return false;
	}
	
	public static void print(String indent)
	{
		print(new PrintWriter(System.err, true), indent, "root", _root, Integer.MAX_VALUE);
	}
	
	public static void print(String indent, String name, Element element)
	{
		print(new PrintWriter(System.err, true), indent, name, element, Integer.MAX_VALUE);
	}
		
	public static void print(String target, String indent, String name, Element element)
	{
		if (Debug.traceEnabled(target))
			print(new PrintWriter(System.err, true), indent, name, element, Integer.MAX_VALUE);
	}
	
	// Print method
	public static void print(PrintWriter out, String indent, String name, Element element, int depth)
	{
		// Depth 0 prints only the element, and each level down uses one. Aliases are printed but
		// not followed, so root's self-alias cannot loop. Children are sorted by name, and any
		// exception silently stops the output.
		try
		{		 
			// Print the current element
			out.println(indent + name + ": " + element.toString());
	
			// Terminate if we've reached the depth limit
			if (--depth < 0) return;
			
			// Skip aliases
			if (element instanceof AliasElem) return;
			
			// Properly indent the contents
			indent = indent + "   ";
			
			// Collect the children into a treemap, sorted by name
			TreeMap map = new TreeMap(new StringComparator());
			ElementIterator iterator = element.iterator(false);
			while (iterator.hasNext()) map.put(iterator.nextName(), iterator.next());
			
			// call this method for each of the member elements
			for (String key : (Set<String>) map.keySet())
			{
				print(out, indent, key, (Element)(map.get(key)), depth);
			}
			
			// terminate map
			map.clear();
			map = null;
		}
		catch (Exception e) {}
	}
}
