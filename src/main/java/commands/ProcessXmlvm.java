/*
 * Maps virtual names to device attributes through the map stored in ObjectStore under "XmlVmMap".
 * Each map entry carries objName, attribName and a type string made of the letter codes below. The
 * type string decides whether a name may be read or written, and which setting element describes a
 * reply.
 */
package commands;

import core.Element;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;

import device.SettingConsts;

import util.Debug;

class ProcessXmlvm
{

  /**
   * A type string can hold several codes at once, for example "RWN" for a readable, writeable
   * integer.
   */
  public static final String IS_READABLE = "R";
  public static final String IS_WRITEABLE = "W";
  public static final String IS_INTEGER = "N";
  public static final String IS_STRING = "S";
  public static final String IS_STRINGSETTING = "X";
  public static final String IS_SETTING = "Y";
  public static final String IS_RANGECOMBO = "Z";
  private static String XML_MAP_NAME = "XmlVmMap";

  public Element dataToXmlvmFormat(Element source, Element command)
  {
    Element data = command.getChild("data");
    Element response = new MapElem();
    //append command type
    response.addChild("commandType", getCommandType(command));
    response.addChild("value", data);
    return response;
  }

  public Element findAttributeByName(Element source, String xmlvmName, String type)
    throws NoSuchElementException
  {
    // A name missing from the map, or whose type lacks the requested code, throws
    // NoSuchElementException.
    Element xmlMap = ObjectStore.getAttribute(XML_MAP_NAME);
    Element xmlElem = xmlMap.getChild(xmlvmName);
    if (xmlElem.getChild("type").stringValue().indexOf(type) >= 0)
    {
      return xmlElem;
    }
    else
    {
      throw new NoSuchElementException("findAttributeByName() not valid type " + type);
    }
  }

  public boolean isRead(CommandElem command)
  {
    // For vm replies XmlTranslator.setCommandName keeps "methodName" on the command, so it is
    // still readable here.
    String methodName = (String) command.getAttribute("methodName");
    if ("getAttribute".equals(methodName))
      return true;
    if ("setAttribute".equals(methodName))
      return false;

    return false;
  }

  private Element getCommandType(Element command)
  {
    try
    {
      String xmlvmName = command.getChild("isXmlvm").stringValue();
      Element xmlMap = ObjectStore.getAttribute(XML_MAP_NAME);
      Element xmlElem = xmlMap.getChild(xmlvmName);
      String type = xmlElem.getChild("type").stringValue();
      // Y is tested before Z, so a type holding both gives SETTING_ELEM. If the lookup fails, the
      // type falls back to STRING_ELEM.
      if (type.indexOf(IS_SETTING) >= 0)
      {
        return SettingConsts.SETTING_ELEM;
      }
      else if (type.indexOf(IS_RANGECOMBO) >= 0)
      {
        return SettingConsts.RANGE_COMBO_ELEM;
      }
      else
      {
        return SettingConsts.STRING_ELEM;
      }
    }
    catch (NoSuchElementException e)
    {
      Debug.TRACE("Could not resolve command type");
      Debug.DUMP(e);
    }
    return SettingConsts.STRING_ELEM;
  }
}
