package commands;

import core.Element;
import core.StringElem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import transport.ManagementData;

import transportImpl.XmlManagementData;

/**
 * The XmlTranslator class is the <code>Translator</code> required by XML
 * management domains.
 *
 * Outgoing commands are turned into attribute tables for serialization;
 * returned data is reloaded into the command and the matching response
 * command name is assigned.
 */
public class XmlTranslator implements Translator {

  private static String METHOD_NAME_KEY = "methodName";
  private static String XML_RESPONSE_PREFIX = "Xml.Response.";
  private static String XMLVM_KEY = "isXmlvm";

  private Command         _command;
  private XmlManagementData _data;
  private Object          _deviceId;


  public XmlTranslator() { }


  /**
   * Translate a <code>Command</code> instance to one to be processed
   * by a remote management domain.
   *
   * @param command Command instance to translate.
   * @param data Data to send to the remote management domain.
   * @param deviceId Identifier of the target device.
   */
  public ManagementData translateCommand(Command command, ManagementData data,
                                         Object deviceId) {

    // These fields are overwritten by every call, so one instance holds the state of only the
    // latest translation.
    _command  = command;
    _data     = (XmlManagementData)data;
    _deviceId = deviceId;

    //Extract each attribute from the Command and place into a Hashtable.
    Hashtable table = retrieveAttributes(command);

    try {
      // A serialization failure is logged and gives null, so nothing is sent.
      _data.serializeData(table);
    } catch (Exception ex) {
      log.write("commands.xml", Severity.ERROR, 
                "Error serializing command " + table, ex);
      return null;
    }

    return _data;
  }


  /**
   * Translate a <code>Command</code> instance that a remote management
   * domain has returned.
   *
   * @param command Command instance that needs to be translated.
   * @param data Data returned by the remote management domain.
   * @param deviceId Identifier of the source device.
   */
  public Command translateData(Command command, ManagementData data, Object deviceId) {

    _command  = command;
    _data     = (XmlManagementData)data;
    _deviceId = deviceId;

    Hashtable attributes = null;

    try {
      //Reload the object with attributes from the data.
      attributes = _data.deserialize();
      // The command name is set before the reload because setCommandName removes methodName for
      // non-vm replies, which stops it being copied back as an attribute.
      setCommandName(attributes);
      reloadAttributes(attributes);
    } catch (Exception ex) {
      // On failure the command is returned with whatever attributes were reloaded before the
      // exception.
      log.write("commands.xml", Severity.ERROR, "Error in translateData()", ex);
    }

    return _command;
  }


  private Hashtable retrieveAttributes(Command command) {
    Hashtable table = new Hashtable(3);

    //Get each of the Command attributes.  This will not pull out the
    //  CommandElem's child attributes.  Thus we will have to inspect the
    //  object for specific attributes.
    String attrib = null;
    for (Enumeration attribNames = command.getAttributes(); attribNames.hasMoreElements(); ) {
      attrib = (String) attribNames.nextElement();
      // "value" and "params" are taken as the child element rather than an attribute, so
      // getArgument receives them as an Element.
      if (!"value".equals(attrib) && !"params".equals(attrib)) {
        table.put(attrib, command.getAttribute(attrib));
      } else {
        table.put(attrib, ((CommandElem)command).getChild(attrib));
      }
    }

    //The method name is the third dot-separated part of the command name.
    String methodName = getMethodName(command);
    // This replaces any "methodName" attribute the command already had.
    table.put(METHOD_NAME_KEY, methodName);

    return table;
  }


  private void reloadAttributes(Hashtable attributes) {
    String key = null;
    Object value = null;

    for (Enumeration keys = attributes.keys(); keys.hasMoreElements(); ) {
      key = (String) keys.nextElement();
      value = attributes.get(key);
      // Element values become child elements of the command; all other values become attributes.
      if (value instanceof Element) {
        ((CommandElem)_command).addChild(key, (Element) value);
      } else {
        _command.setAttribute(key, value);
      }
    }
  }


  /**
   * For example, "Xml.Request.getAttribute" gives "getAttribute". A name with fewer than three
   * parts throws java.util.NoSuchElementException.
   */
  private String getMethodName(Command command) {
    String original = command.getCommand();
    StringTokenizer tokens = new StringTokenizer(original, ".");
    tokens.nextToken();
    tokens.nextToken();
    String methodName = tokens.nextToken();
    return methodName;
  }

  private void setCommandName(Hashtable attributes) throws Exception {

    //Replies to method calls carry the method name.
    if (attributes.containsKey(XmlTranslator.METHOD_NAME_KEY)) {
      //if xml format is different then it is a vm command
      if (attributes.containsKey(XMLVM_KEY)) {
        // Every vm reply gets the same name, "Xml.Response.vm", and keeps its methodName.
        _command.setCommand
          (XmlTranslator.XML_RESPONSE_PREFIX + "vm");
      } else {
        _command.setCommand
          (XmlTranslator.XML_RESPONSE_PREFIX + attributes.get(XmlTranslator.METHOD_NAME_KEY));
        attributes.remove(XmlTranslator.METHOD_NAME_KEY);

      }
    }
    else {
      //If this is an alert, use the event name;
      String eventName = ((StringElem)attributes.get("event")).stringValue();
      _command.setCommand
        (XmlTranslator.XML_RESPONSE_PREFIX + "Alert." + eventName);
    }
  }

}
