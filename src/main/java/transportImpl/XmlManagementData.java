package transportImpl;

import commands.MaconXmlSerializer;
import commands.XmlSerializer;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.xml.sax.SAXException;

import transport.ManagementData;

/**
 * Command attributes serialized as XML. The attribute table is kept as the context of the reply;
 * an unsolicited alert has none.
 */
public class XmlManagementData implements ManagementData {

  private XmlSerializer _serializer = new MaconXmlSerializer();
  private Hashtable _context;
  private byte[] _data;

  public byte[] getData() { return _data; }

  public void setData(byte[] data) { _data = data; }

  public void serializeData(Hashtable attributes) throws SAXException {
    _data = _serializer.serialize(attributes).getBytes(StandardCharsets.UTF_8);
    _context = attributes;
  }

  public Hashtable deserialize() throws SAXException {
    return (Hashtable) _serializer.deserialize(_data, _context);
  }
}
