/*
 * Names a command and holds named attributes, read and written as plain objects.
 */
package commands;

import java.util.Enumeration;

public interface Command {

  public String getCommand();

  public void setCommand(String command);

  /** The names of the attributes. */
  public Enumeration getAttributes();

  public Object getAttribute(String name);

  public void setAttribute(String name, Object value);
}
