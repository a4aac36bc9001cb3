package commands;

import core.Element;
import core.MapElem;
import core.StringElem;

import java.util.Enumeration;

/**
 * A {@link Command} whose attributes are its children.
 */
public class CommandElem extends MapElem implements Command {

  private String _command;

  public CommandElem(String command) {
    _command = command;
  }

  public String getCommand() { return _command; }

  public void setCommand(String command) { _command = command; }

  public Enumeration getAttributes() { return getChildNames(); }

  /** The child's object value, null when there is no such child. */
  public Object getAttribute(String name) {
    return hasChild(name) ? getChild(name).objectValue() : null;
  }

  /** An {@link Element} is added as it is, anything else as a {@link StringElem}. */
  public void setAttribute(String name, Object value) {
    addChild(value instanceof Element ? (Element) value : new StringElem(String.valueOf(value)), name);
  }

  public String stringValue() { return _command; }
}
