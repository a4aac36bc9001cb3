package transport;

/**
 * What goes to and comes from a device.
 */
public interface ManagementData {

  public byte[] getData();

  public void setData(byte[] data);
}
