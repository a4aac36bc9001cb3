/*
 * Converts a command into device management data, and a device reply back.
 */
package commands;

import transport.ManagementData;

public interface Translator {

  public ManagementData translateCommand(Command command, ManagementData data, Object deviceId);

  public Command translateData(Command command, ManagementData data, Object deviceId);
}
