/*
 * Tests the Xmlvm processor and handler, which map named settings onto device attributes through
 * the XmlVmMap table. The processor turns an Xmlvm read or write into an Xml getAttribute or
 * setAttribute request and records the chosen name in isXmlvm. The handler turns the reply into an
 * Xmlvm response that gives, per name, a commandType and a value, or a status for writes. One test
 * runs the whole path through XmlTranslator.
 */
package commands;

import static org.junit.Assert.*;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;

import org.junit.BeforeClass;
import org.junit.Test;

import transportImpl.XmlManagementData;

public class XmlvmTest {

  @BeforeClass
  public static void map() {
    // The map is loaded once for all tests; label is typed WS and a read skips it, while mode and
    // range differ only in their last letter, which the responses map to SettingElem and
    // RangeComboElem.
    ObjectStore.callRule("ParseTextStream", new ListElem().add(
        "XmlVmMap.level.objName = \"tank\"; XmlVmMap.level.attribName = \"level\"; XmlVmMap.level.type = \"RWN\";"
        + "XmlVmMap.label.objName = \"tank\"; XmlVmMap.label.attribName = \"label\"; XmlVmMap.label.type = \"WS\";"
        + "XmlVmMap.mode.objName = \"tank\"; XmlVmMap.mode.attribName = \"mode\"; XmlVmMap.mode.type = \"RWY\";"
        + "XmlVmMap.range.objName = \"tank\"; XmlVmMap.range.attribName = \"range\"; XmlVmMap.range.type = \"RZ\";"));
  }

  private static CommandElem process(String request, String... children) {
    CommandElem command = new CommandElem(request);
    // Arguments come in name and value pairs, each set as an attribute of the request.
    for (int i = 0; i < children.length; i += 2)
      command.setAttribute(children[i], children[i + 1]);
    // The processor receives the map, the command and the device name, in that order.
    return (CommandElem) ObjectStore.callMethod("commands", "XmlvmProcessor",
        new ListElem().add(ObjectStore.getAttribute("XmlVmMap")).add(command).add("tank"));
  }

  // The reply as XmlTranslator leaves it on the command, handed to XmlvmHandler
  private static CommandElem reply(CommandElem command, String methodName, Element data) {
    command.setAttribute("methodName", methodName);
    command.addChild("data", data);
    // The handler gets the reply data first and the command second.
    return (CommandElem) ObjectStore.callMethod("commands", "XmlvmHandler", new ListElem().add(data).add(command));
  }

  @Test
  public void readsAndWritesBecomeAttributeRequests() {
    // Of label, level and an unmapped name, only level becomes the getAttribute target.
    CommandElem read = process("Xmlvm.Request.Read", "label", "", "level", "", "unknown", "");
    assertEquals("Xml.Request.getAttribute", read.getCommand());
    assertEquals("level", read.getAttribute("attribName"));
    assertEquals("level", read.getAttribute("isXmlvm"));

    // Although mode is also mapped, the write targets level, and its text 7 becomes an
    // IntegerElem.
    CommandElem write = process("Xmlvm.Request.Write", "level", "7", "_info_label", "x", "mode", "1", "unknown", "2");
    assertEquals("Xml.Request.setAttribute", write.getCommand());
    assertEquals(7, ((IntegerElem) write.getChild("value")).intValue());
    assertEquals("level", write.getAttribute("isXmlvm"));
    // An empty value stays a plain attribute rather than becoming a child element.
    assertEquals("", process("Xmlvm.Request.Write", "level", "").getAttribute("value"));
    // The type, not the text, decides conversion: label's text 12 stays a StringElem.
    assertTrue(process("Xmlvm.Request.Write", "label", "12").getChild("value") instanceof StringElem);
    // A request kind other than Read or Write throws NoSuchElementException.
    assertThrows(NoSuchElementException.class, () -> process("Xmlvm.Request.Delete"));
  }

  @Test
  public void aReadGoesToTheDeviceAndComesBackWithItsValue() {
    CommandElem command = process("Xmlvm.Request.Read", "level", "");
    XmlTranslator translator = new XmlTranslator();
    XmlManagementData data = (XmlManagementData) translator.translateCommand(command, new XmlManagementData(), "tank");
    data.setData("<IntegerElem>9</IntegerElem>".getBytes());
    // After translation back, the reply value 9 sits under data on the command, ready for the
    // handler.
    translator.translateData(command, data, "tank");
    CommandElem response = (CommandElem) ObjectStore.callMethod("commands", "XmlvmHandler",
        new ListElem().add(command.getChild("data")).add(command));
    assertEquals("Xmlvm.Response.Read", response.getCommand());
    // level's commandType is StringElem even though its value is an integer.
    assertEquals("StringElem", ObjectStore.getAttribute(response, "level.commandType").stringValue());
    assertEquals(9, ObjectStore.getAttribute(response, "level.value").intValue());
  }

  @Test
  public void responsesNameTheSettingTypeAndWritesAnswerOk() {
    Element mode = reply(process("Xmlvm.Request.Read", "mode", ""), "getAttribute", new IntegerElem(1));
    assertEquals("SettingElem", ObjectStore.getAttribute(mode, "mode.commandType").stringValue());
    Element range = reply(process("Xmlvm.Request.Read", "range", ""), "getAttribute", new IntegerElem(1));
    assertEquals("RangeComboElem", ObjectStore.getAttribute(range, "range.commandType").stringValue());

    CommandElem write = process("Xmlvm.Request.Write", "level", "3");
    // A NullElem reply to a write answers Ok for the attribute.
    CommandElem response = reply(write, "setAttribute", NullElem.getInstance());
    assertEquals("Xmlvm.Response.Write", response.getCommand());
    assertEquals("Ok", response.getAttribute("level"));
    // Any other reply is passed through as text, here refused.
    assertEquals("refused", reply(write, "setAttribute", new StringElem("refused")).getAttribute("level"));
  }
}
