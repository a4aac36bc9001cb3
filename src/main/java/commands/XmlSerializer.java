/*
 * Converts a payload to XML text, and XML bytes back, given a context.
 */
package commands;

import org.xml.sax.SAXException;

public interface XmlSerializer {

  public String serialize(Object payload) throws SAXException;

  public Object deserialize(byte[] bytes, Object context) throws SAXException;
}
