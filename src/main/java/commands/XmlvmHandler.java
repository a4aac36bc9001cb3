/*
 * Turns a finished vm request into a new "Xmlvm.Response.Read" or "Xmlvm.Response.Write" command.
 * The command is created by the ObjectStore "commands" newCommand method. params holds the reply
 * data at index 0 and the original command at index 1. The result is stored as a child named by
 * the original command's "isXmlvm" value.
 */
package commands;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

/**
 * XmlvmHandler converts a {@link CommandElem} to a 'virtual' dispatchable
 * {@link CommandElem}.  The command type contains "Xmlvm.Response" as a prefix.
 */
public class XmlvmHandler extends OperationElem {

  private ProcessXmlvm _processXmlvm = new ProcessXmlvm();

  public XmlvmHandler() {
    super();
  }

  public Element eval(Element source, ListElem params ) {

    CommandElem command = null;
    Element data = params.getChild( 0 );
    CommandElem originalCommand = (CommandElem)params.getChild( 1 );
    String xmlvmName = originalCommand.getChild("isXmlvm").stringValue();

    // Read results are wrapped in a map of commandType and value.
    if (_processXmlvm.isRead(originalCommand)) {
      command = (CommandElem)ObjectStore.callMethod("commands", "newCommand",
                                                    new ListElem().add("Xmlvm.Response.Read"));
      command.addChild(xmlvmName, _processXmlvm.dataToXmlvmFormat(data, originalCommand));
    }
    else {
    command = (CommandElem)ObjectStore.callMethod("commands", "newCommand",
                                                  new ListElem().add("Xmlvm.Response.Write"));
      Element result = originalCommand.getChild("data");
      // A setAttribute reply's data is NullElem from MaconXmlSerializer.deserialize, so a write
      // result becomes "Ok".
      if (result instanceof NullElem)
        command.addChild(xmlvmName, new StringElem("Ok"));
      else
        command.addChild(xmlvmName, result);
    }
    return command;
  }

}
