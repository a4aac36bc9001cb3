/*
 * Rebuilds an element tree from XML as a SAX handler. Maps and lists are pushed at their start tag
 * and placed into their container at their end tag. Leaves are parsed from the text gathered since
 * the last start tag. An element that closes on an empty stack becomes the root read by
 * getRootElement.
 */
package commands;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;

import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Builds the elements that {@link MaconXmlSerializer} writes back from their XML.
 */
public class XmlCompiler extends HandlerBase {

  // Open maps and lists, with the name of each open <child> above its map
  private Stack _open = new Stack();
  private StringBuffer _text = new StringBuffer();
  private Element _root;

  public Element getRootElement() { return _root; }

  public void startElement(String name, AttributeList attributes) throws SAXException {
    // Reset at every start tag, so a leaf's text never includes text that came before it.
    _text.setLength(0);
    if ("child".equals(name)) {
      _open.push(attributes.getValue("name"));
    } else if ("MapElem".equals(name)) {
      _open.push(new MapElem());
    } else if ("ListElem".equals(name)) {
      _open.push(new ListElem());
    }
  }

  public void characters(char[] chars, int start, int length) {
    _text.append(chars, start, length);
  }

  public void endElement(String name) throws SAXException {
    String text = _text.toString();
    Element element;

    try {
      if ("child".equals(name)) {
        // The name is dropped; its value was already added when that value closed.
        _open.pop();
        return;
      } else if ("MapElem".equals(name) || "ListElem".equals(name)) {
        element = (Element) _open.pop();
      } else if ("IntegerElem".equals(name)) {
        element = new IntegerElem(Integer.parseInt(text.trim()));
      } else if ("StringElem".equals(name)) {
        element = new StringElem(text);
      } else if ("BooleanElem".equals(name)) {
        element = new BooleanElem(Boolean.parseBoolean(text.trim()));
      } else if ("DoubleElem".equals(name)) {
        element = new NumberElem(Double.valueOf(text.trim()));
      } else if ("NullElem".equals(name)) {
        element = NullElem.getInstance();
      } else {
        throw new SAXException("Unknown element type: " + name);
      }
    } catch (NumberFormatException ex) {
      throw new SAXException(ex);
    }

    // For <MapElem><child name="a"><IntegerElem>5</IntegerElem></child></MapElem> the stack holds
    // the map, then "a". The 5 closes with a name on top, so the map below that name gets child a.
    if (_open.isEmpty()) {
      _root = element;
    } else if (_open.peek() instanceof ListElem) {
      ((ListElem) _open.peek()).add(element);
    } else {
      ((Element) _open.elementAt(_open.size() - 2)).addChild(element, (String) _open.peek());
    }
  }
}
