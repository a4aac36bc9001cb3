/*
 * Turns an "Xmlvm.Request.Read" or "Xmlvm.Request.Write" element into an
 * "Xml.Request.getAttribute" or "Xml.Request.setAttribute" command. Each virtual name in the
 * request is looked up through ProcessXmlvm.findAttributeByName with the R or W code. A name that
 * fails the lookup is skipped. The virtual name is stored in the "isXmlvm" attribute, which
 * XmlvmHandler later uses to label the reply.
 */
package commands;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

public class XmlvmProcessor extends OperationElem {

  private ProcessXmlvm _processXmlvm = new ProcessXmlvm();

  public XmlvmProcessor() {
    super();
  }

  public Element eval(Element source, ListElem params)
  throws ObjectStoreException {

    CommandElem commandElem = null;
    Element xmlMap = params.getChild(0);
    Element command = params.getChild(1);
    String deviceAddress = params.getChild(2).stringValue();

    if ("Xmlvm.Request.Read".equals(command.stringValue())) {
      commandElem = (CommandElem)ObjectStore.callMethod("commands", "newCommand",
                                                        new ListElem().add("Xml.Request.getAttribute"));
      ElementIterator cmdIter = command.iterator();
      while (cmdIter.hasNext()) {
        try {
          // The iterator gives a name before each value, so nextName and next are called in pairs.
          String xmlvmName = cmdIter.nextName();
          Element el = _processXmlvm.findAttributeByName(xmlMap, xmlvmName, ProcessXmlvm.IS_READABLE);
          commandElem.addChild("objName", el.getChild("objName"));
          commandElem.addChild("attribName", el.getChild("attribName"));
          commandElem.setAttribute("isXmlvm", xmlvmName);
        }
        catch (NoSuchElementException nse) {
          // don't build this element and move on
        }
        // next() runs after the catch, so the iterator still moves past an entry whose lookup
        // failed.
        cmdIter.next();
      }
    }
    else if ("Xmlvm.Request.Write".equals(command.stringValue())) {
      commandElem = (CommandElem)ObjectStore.callMethod("commands", "newCommand",
                                                        new ListElem().add("Xml.Request.setAttribute"));
      ElementIterator cmdIter = command.iterator();
      while (cmdIter.hasNext()) {
        try {
          String xmlvmName = cmdIter.nextName();
          // The value is taken before the _info_ check, so continue still moves the iterator
          // forward.
          Element value = cmdIter.next();

          // internally we pass stuff that begin with "_info_"
          // but we shouldn't do anything with it !
          if (xmlvmName.startsWith("_info_"))
            continue;
          
          Element el = _processXmlvm.findAttributeByName(xmlMap, xmlvmName, ProcessXmlvm.IS_WRITEABLE);
          commandElem.addChild("objName", el.getChild("objName"));
          commandElem.addChild("attribName", el.getChild("attribName"));
          String type = el.getChild("type").stringValue();
          String val = value.stringValue();
          // N is tested before S. For example, type "RWN" with "42" gives IntegerElem 42 and with
          // "" gives StringElem "", while type "RWS" keeps the text. A type with neither code
          // throws, and the catch skips that entry.
          if (type.indexOf(ProcessXmlvm.IS_INTEGER) >= 0) {
            if (!"".equals(val))
              commandElem.addChild("value", new IntegerElem(Integer.parseInt(val)));
            else
              commandElem.addChild("value", new StringElem(""));
          }
          else if (type.indexOf(ProcessXmlvm.IS_STRING) >= 0) {
            commandElem.addChild("value", new StringElem(value.stringValue()));
          }
          else
            throw new NoSuchElementException("attribute is not a string or integer");
          commandElem.setAttribute("isXmlvm", xmlvmName);
        }
        catch (NoSuchElementException nse) {
          // don't build this element and move on
        }
      }
    }
    else {
      // Any other request text throws, and no command is built.
      throw new NoSuchElementException("Unknown request: " + command.stringValue());
    }

    if (commandElem != null) {
      return commandElem;
    }
    return NullElem.getInstance();
  }

}
