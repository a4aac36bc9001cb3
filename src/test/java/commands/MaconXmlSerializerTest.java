/*
 * Tests the XML serializer in its three jobs: writing a method-call Hashtable as a method element
 * with escaped arg children, writing element trees as XML and reading them back, and storing
 * parsed replies in the request context or, when there is no context, in a new table. Every check
 * compares exact strings, so any change in escaping, arg order or the requestID of 1 shown on each
 * call breaks them.
 */
package commands;

import static org.junit.Assert.*;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;

import java.util.Hashtable;

import org.junit.Test;
import org.xml.sax.SAXException;

public class MaconXmlSerializerTest {

  private MaconXmlSerializer serializer = new MaconXmlSerializer();

  private static String arg(String name, String value) {
    return "<arg name=\"" + name + "\">" + value + "</arg>";
  }

  @Test
  public void theSixMethodCallsAreWrittenAsXml() throws Exception {
    Hashtable call = new Hashtable();
    call.put("ruleName", "r&d");
    call.put("objName", "a<b");
    call.put("attribName", "size");
    call.put("event", "\"ring\"");
    call.put("observer", "watcher.seen");
    call.put("method", "greet");
    call.put("params", new ListElem().add("p"));
    call.put("value", new IntegerElem(3));
    // Expected args are built once for the object-based calls; the < in a<b must come out as &lt;
    // and the quotes around ring as &quot;.
    String obj = arg("objName", "a&lt;b");
    String observe = obj + arg("event", "&quot;ring&quot;") + arg("observer", "watcher.seen");
    // One table holds keys for all six methods, so each row also shows which keys its method
    // ignores; callMethod reads the method key but writes it as the methodName arg.
    String[][] expected = {
      {"callRule", arg("ruleName", "r&amp;d") + arg("params", "<ListElem><StringElem>p</StringElem></ListElem>")},
      {"callMethod", obj + arg("methodName", "greet") + arg("params", "<ListElem><StringElem>p</StringElem></ListElem>")},
      {"getAttribute", obj + arg("attribName", "size")},
      {"setAttribute", obj + arg("attribName", "size") + arg("value", "<IntegerElem>3</IntegerElem>")},
      {"addObserver", observe},
      {"removeObserver", observe}};
    for (String[] method : expected) {
      // Only methodName changes between rounds; every other key stays in the shared table.
      call.put("methodName", method[0]);
      assertEquals("<?xml version=\"1.0\"?><method name=\"" + method[0] + "\" requestID=\"1\">" + method[1] + "</method>",
                   serializer.serialize(call));
    }
    // An unknown method name, or an argument that is not a Hashtable, ends in SAXException.
    call.put("methodName", "reboot");
    assertThrows(SAXException.class, () -> serializer.serialize(call));
    assertThrows(SAXException.class, () -> serializer.serialize("getAttribute"));
  }

  @Test
  public void everyElementTypeRoundTrips() throws Exception {
    // The map holds one element of each type, including a string that needs escaping, an empty
    // string and a list with a negative integer and an empty map.
    MapElem map = new MapElem();
    map.addChild(new StringElem("<&>"), "string");
    map.addChild(new StringElem(""), "empty");
    map.addChild(new BooleanElem(true), "boolean");
    map.addChild(new NumberElem(Double.valueOf(2.5)), "double");
    map.addChild(NullElem.getInstance(), "null");
    map.addChild(new ListElem().add(new IntegerElem(-4)).add(new MapElem()), "list");
    String xml = serializer.serializeElement(map);
    Element back = serializer.deserialize(xml.getBytes("UTF-8"));
    // The round trip is checked by serializing the parsed tree again and comparing the text, not
    // by comparing elements.
    assertEquals(xml, serializer.serializeElement(back));
    // The empty string must come back as an empty value, not be lost.
    assertEquals("", back.getChild("empty").stringValue());
    // LongElem is not a tag the reader accepts, so parsing fails with SAXException.
    assertThrows(SAXException.class, () -> serializer.deserialize("<LongElem>1</LongElem>".getBytes()));
  }

  @Test
  public void repliesAreStoredInTheirContext() throws Exception {
    byte[] reply = "<MapElem><child name=\"event\"><StringElem>ring</StringElem></child></MapElem>".getBytes();
    Hashtable context = new Hashtable();
    context.put("methodName", "getAttribute");
    // For getAttribute the whole parsed map is stored under data in the given context, and that
    // same table is returned.
    assertSame(context, serializer.deserialize(reply, context));
    assertEquals("ring", ((Element) context.get("data")).getChild("event").stringValue());
    context.put("methodName", "addObserver");
    // For addObserver the reply body is replaced by the shared NullElem under data.
    serializer.deserialize(reply, context);
    assertSame(NullElem.getInstance(), context.get("data"));
    // With no context the reply is read as an alert, and its children come back by name in a new
    // Hashtable.
    Hashtable alert = (Hashtable) serializer.deserialize(reply, null);
    assertEquals("ring", ((Element) alert.get("event")).stringValue());
  }
}
