/*
 * Builds XML method-call requests from a Hashtable of command attributes, writes Element trees as
 * nested typed tags, and parses reply bytes into Elements. On the way out, serialize passes the
 * table to Formatter, where the "methodName" entry picks which arguments are written and in what
 * order. On the way in, the bytes are parsed by a MinML SAX parser that feeds an XmlCompiler, and
 * the root Element it builds is returned. When a context table is given, that parsed element is
 * stored in it under "data". Without a context table, a new table is built from the root element's
 * children.
 */
package commands;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;
import core.TerminalElem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

import uk.co.wilson.xml.MinML;

import util.SearchAndReplace;

/**
 * {@link XmlSerializer} that formats command attributes as XML method calls
 * and parses the XML replies.
 */
public class MaconXmlSerializer implements XmlSerializer {

  /** Serialize a {@link Hashtable} of command attributes to its XML protocol. */
  public String serialize(Object payload) throws SAXException {
    String result = null;

    try {
      // Any failure is wrapped in a SAXException, so callers see one exception type. This covers a
      // payload that is not a Hashtable and an unrecognized methodName.
      result = Formatter.formatAttributes((Hashtable) payload);
    } catch (Exception ex) {
      throw new SAXException(ex);
    }

    return result;
  }

  /** Serialize an {@link Element}. */
  public String serializeElement(Element elem) throws SAXException {
    return Formatter.serializeElement(elem);
  }

  /** Deserialize a byte array to its XML protocol object. */
  public Object deserialize(byte[] bytes, Object context) throws SAXException {

    Hashtable table = null;

    // The caller's context table is changed in place and returned as the result, so the "data"
    // entry is added to the caller's own object.
    if (context != null) {
      table = (Hashtable) context;
      //Observer and setAttribute replies carry no data to parse.
      if (isDeserializeable(table)) {
        table.put("data", deserialize(bytes));
      } else {
        table.put("data", NullElem.getInstance());
      }
    } else {
      // Each top-level child of the reply root becomes a table entry with the same name, such as
      // "methodName" or "event".
      table = rebuildContext(deserialize(bytes));
    }

    return table;
  }

  /** Deserialize a byte array to an {@link Element}. */
  public Element deserialize(byte[] bytes) throws SAXException {

    Parser parser = null;
    XmlCompiler compiler = null;

    try {
      // A new parser and compiler are made on every call, so no parse state is shared between
      // calls.
      parser = new MinML();
      compiler = new XmlCompiler();
      parser.setDocumentHandler(compiler);
      parser.parse(new InputSource(new BufferedInputStream(new ByteArrayInputStream(bytes))));
      return compiler.getRootElement();
    } catch (IOException ex) {
      throw new SAXException(ex); 
    } catch (SAXException ex) {
      // A SAXException is rethrown unchanged so that it is not wrapped a second time by the catch
      // below.
      throw ex;
    } catch (Exception ex) {
      throw new SAXException(ex);
    }
  }

  private Hashtable rebuildContext(Element context) {
    Hashtable result = new Hashtable();

    Enumeration childNames = context.getChildNames();
    while (childNames.hasMoreElements()) {
      String childName = (String) childNames.nextElement();
      result.put(childName, context.getChild(childName));
    }

    return result;
  }

  /**
   * A null or any other methodName counts as deserializeable, because equals on a literal returns
   * false for null.
   */
  private boolean isDeserializeable(Hashtable attributes) {
    boolean result = false;
    String methodName = (String) attributes.get("methodName");

    if ("addObserver".equals(methodName) ||
        "removeObserver".equals(methodName) ||
        "setAttribute".equals(methodName)) {
      result = false;
    } else {
      result = true;
    }

    return result;
  }

  /**
   * Requests are built from string templates whose $ placeholders are filled in with
   * SearchAndReplace.
   */
  private static class Formatter {

    private static final String HEADER = "<?xml version=\"1.0\"?>";

    private static final String METHOD_TAG =
        "<method name=\"$methodName\" requestID=\"$reqID\">";
    private static final String ARGUMENT = "<arg name=\"$argName\">$argValue</arg>";
    private static final String CLOSE_METHOD = "</method>";

    /**
     * A null methodName matches no branch and throws "Unrecognized methodName: null".
     */
    public static String formatAttributes(Hashtable table) throws Exception {
      String methodName = (String) table.get("methodName");

      if ("callRule".equals(methodName)) {
        return formatCallRule(table);
      } else if ("callMethod".equals(methodName)) {
        return formatCallMethod(table);
      } else if ("getAttribute".equals(methodName)) {
        return formatGetAttribute(table);
      } else if ("setAttribute".equals(methodName)) {
        return formatSetAttribute(table);
      } else if ("addObserver".equals(methodName)) {
        return formatAddObserver(table);
      } else if ("removeObserver".equals(methodName)) {
        return formatRemoveObserver(table);
      } else {
        throw new Exception("Unrecognized methodName: " + methodName );
      }
    }

    private static String formatCallRule(Hashtable table) throws Exception {
      //Format as callRule.
      // Every request is sent with requestID "1". The arguments follow in a fixed order: ruleName,
      // then params.
      String command = HEADER + getMethod("callRule", "1");
      command = command + getArgument(table, "ruleName");
      command = command + getArgument(table, "params");
      command = command + CLOSE_METHOD;

      return command;
    }

    private static String formatCallMethod(Hashtable table) throws Exception {
      //Format as callMethod.
      // The table's methodName is this call; the object's method is its "method" entry.
      String command = HEADER + getMethod("callMethod", "1");
      command = command + getArgument(table, "objName");
      // getArgument writes <arg name="method">, and this line renames it to <arg
      // name="methodName">. Quotes in the value are already escaped to &quot;, so only the name
      // attribute can match "\"method\"".
      command = command + SearchAndReplace.replace(getArgument(table, "method"), "\"method\"", "\"methodName\"");
      command = command + getArgument(table, "params");
      command = command + CLOSE_METHOD;

      return command;
    }

    private static String formatGetAttribute(Hashtable table) throws Exception {
      //Format as getAttribute.
      String command = HEADER + getMethod("getAttribute", "1");
      command = command + getArgument(table, "objName");
      command = command + getArgument(table, "attribName");
      command = command + CLOSE_METHOD;

      return command;
    }

    private static String formatSetAttribute(Hashtable table) throws Exception {
      //Format as setAttribute.
      String command = HEADER + getMethod("setAttribute", "1");
      command = command + getArgument(table, "objName");
      command = command + getArgument(table, "attribName");
      // "value" goes through the Element path in getArgument, so a String or Integer is wrapped as
      // a StringElem or IntegerElem.
      command = command + getArgument(table, "value");
      command = command + CLOSE_METHOD;

      return command;
    }

    private static String formatAddObserver(Hashtable table) throws Exception {
      //Format as addObserver.
      String command = HEADER + getMethod("addObserver", "1");
      command = command + getArgument(table, "objName");
      command = command + getArgument(table, "event");
      command = command + getArgument(table, "observer");
      command = command + CLOSE_METHOD;

      return command;
    }

    private static String formatRemoveObserver(Hashtable table) throws Exception {
      //Format as removeObserver.
      String command = HEADER + getMethod("removeObserver", "1");
      command = command + getArgument(table, "objName");
      command = command + getArgument(table, "event");
      command = command + getArgument(table, "observer");
      command = command + CLOSE_METHOD;

      return command;
    }

    /** Serialize an {@link Element}. */
    public static String serializeElement(Element elem) throws SAXException {

      //Serialize the element.
      StringBuffer buffer = new StringBuffer();

      // A non-terminal element must be a MapElem or a ListElem, and any other kind throws.
      if (!(elem instanceof TerminalElem)) {
        if (elem instanceof MapElem) {
          MapElem map = (MapElem) elem;
          buffer.append("<MapElem>");
          for (Enumeration childNames = map.getChildNames(); childNames.hasMoreElements(); ) {
            String name = (String) childNames.nextElement();
            // Each map entry is wrapped in a child tag that carries its name, and its value is
            // serialized recursively inside that tag.
            buffer.append("<child name=\"" + name + "\">");
            buffer.append(serializeElement(map.getChild(name)));
            buffer.append("</child>");
          }
          buffer.append("</MapElem>");
        } else if (elem instanceof ListElem) {
          ListElem list = (ListElem) elem;
          buffer.append("<ListElem>");
          // List items are serialized one after another in iteration order, with no wrapper tag
          // around each item.
          for (ElementIterator iter = list.iterator(true); iter.hasNext(); ) {
            buffer.append(serializeElement(iter.next()));
          }
          buffer.append("</ListElem>");
        } else {
          throw new SAXException("Unkown element type: " + elem.getClass().getName());
        }
      } else {
        // A terminal element that matches none of the five types adds nothing, so the result is an
        // empty string. For example, StringElem "a&b" gives <StringElem>a&amp;b</StringElem>.
        if (elem instanceof IntegerElem) {
          buffer.append("<IntegerElem>" + elem.intValue() + "</IntegerElem>");
        } else if (elem instanceof StringElem) {
          buffer.append("<StringElem>" + escapeXml(elem.stringValue()) + "</StringElem>");
        } else if (elem instanceof BooleanElem) {
          buffer.append("<BooleanElem>" + elem.booleanValue() + "</BooleanElem>");
        } else if (elem instanceof NumberElem) {
          // Any NumberElem is written under the DoubleElem tag, using numberValue().
          buffer.append("<DoubleElem>" + elem.numberValue() + "</DoubleElem>");
        } else if (elem instanceof NullElem) {
          buffer.append("<NullElem/>");
        }
      }

      return buffer.toString();
    }

    /**
     * For example, getMethod("getAttribute", "1") gives <method name="getAttribute"
     * requestID="1">.
     */
    private static String getMethod(String methodName, String reqID) {
      String method = SearchAndReplace.replace(METHOD_TAG, "$methodName", methodName);
      method = SearchAndReplace.replace(method, "$reqID", reqID);

      return method;
    }

    private static String getArgument(Hashtable table, String attribName) throws Exception {
      // For example, objName "a<b" yields <arg name="objName">a&lt;b</arg>.
      String arg = SearchAndReplace.replace(ARGUMENT, "$argName", attribName);
      // "params" and "value" are embedded as serialized Element XML, and every other argument is
      // written as escaped text.
      if ("params".equals(attribName) || "value".equals(attribName)) {
        Object object = table.get(attribName);
        String xml = "";
        if (object instanceof Element) {
          xml = serializeElement((Element) table.get(attribName));
        } else if (object instanceof String) {
          xml = serializeElement(new StringElem((String) object));
        } else if (object instanceof Integer) {
          xml = serializeElement(new IntegerElem(((Integer) object).intValue()));
        } else {
          // Values that are not an Element, String or Integer throw, for example a Double.
          throw new Exception("Unable to serialize class type: " + 
                              object.getClass().getName());
        }
        arg = SearchAndReplace.replace(arg, "$argValue", xml);
      } else {
        arg = SearchAndReplace.replace(arg, "$argValue", escapeXml((String) table.get(attribName)));
      }

      return arg;
    }

    /** Escape XML markup characters in text content; null stays null. */
    private static String escapeXml(String text) {
      if (text == null) {
        return null;
      }
      // "&" is replaced first so the entities added by the later replacements are not escaped
      // again. For example, "<" becomes "&lt;", not "&amp;lt;".
      return text.replace("&", "&amp;").replace("<", "&lt;")
                 .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Throws naming the first key, in array order, that the table lacks.
     */
    private static void validate(Hashtable table, String[] keys) throws Exception {
      for (int i = 0; i < keys.length; i++) {
        if (!table.containsKey(keys[i])) {
          throw new Exception("Attributes does not contain required key: " + keys[i]);
        }
      }
    }

  }

}
