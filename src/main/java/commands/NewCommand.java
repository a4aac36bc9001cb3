package commands;

import core.Element;
import core.ListElem;
import core.OperationElem;

/**
 * Makes a {@link CommandElem} of the name at index 0 of the params.
 */
public class NewCommand extends OperationElem {

  public Element eval(Element source, ListElem params) {
    return new CommandElem(params.getChild(0).stringValue());
  }
}
