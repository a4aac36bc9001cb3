/*
 * Tests the translator that turns a command element into XML request bytes for a device and turns
 * the reply back into that same command. The part of the command name after Xml.Request. picks the
 * method, and the command's attributes and children become args. On return the command is renamed
 * to a response and the parsed reply is placed under data.
 */
package commands;

import static org.junit.Assert.*;

import core.IntegerElem;
import core.ListElem;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import transportImpl.XmlManagementData;

public class XmlTranslatorTest {

  private XmlTranslator translator = new XmlTranslator();

  @Test
  public void commandsGoOutAndRepliesComeBack() {
    CommandElem command = new CommandElem("Xml.Request.getAttribute");
    command.setAttribute("objName", "tank");
    command.setAttribute("attribName", "level");
    XmlManagementData data = (XmlManagementData) translator.translateCommand(command, new XmlManagementData(), "tank");
    assertEquals("<?xml version=\"1.0\"?><method name=\"getAttribute\" requestID=\"1\"><arg name=\"objName\">tank</arg>"
                 + "<arg name=\"attribName\">level</arg></method>", new String(data.getData(), StandardCharsets.UTF_8));
    // The device reply is put on the same data object before it is translated back.
    data.setData("<IntegerElem>4</IntegerElem>".getBytes());
    assertSame(command, translator.translateData(command, data, "tank"));
    assertEquals("Xml.Response.getAttribute", command.getCommand());
    assertEquals(4, command.getChild("data").intValue());
    // A plain response drops methodName; the vm case below keeps it.
    assertNull(command.getAttribute("methodName"));

    command = new CommandElem("Xml.Request.callMethod");
    command.setAttribute("objName", "tank");
    command.setAttribute("method", "drain");
    command.addChild("params", new ListElem().add(new IntegerElem(1)));
    data = (XmlManagementData) translator.translateCommand(command, new XmlManagementData(), "tank");
    // The method attribute goes out as the methodName arg, and the params child is written as a
    // nested element.
    assertTrue(new String(data.getData(), StandardCharsets.UTF_8).endsWith("<arg name=\"methodName\">drain</arg>"
               + "<arg name=\"params\"><ListElem><IntegerElem>1</IntegerElem></ListElem></arg></method>"));
  }

  @Test
  public void vmRepliesAndAlertsAreNamedApart() {
    CommandElem command = new CommandElem("Xml.Request.setAttribute");
    command.setAttribute("objName", "tank");
    command.setAttribute("attribName", "level");
    command.addChild("value", new IntegerElem(2));
    // isXmlvm marks a command built by the Xmlvm processor, so its reply is named Xml.Response.vm
    // and keeps the method name for the handler.
    command.setAttribute("isXmlvm", "level");
    XmlManagementData data = (XmlManagementData) translator.translateCommand(command, new XmlManagementData(), "tank");
    // An empty reply body is still translated without error.
    data.setData(new byte[0]);
    translator.translateData(command, data, "tank");
    assertEquals("Xml.Response.vm", command.getCommand());
    assertEquals("setAttribute", command.getAttribute("methodName"));

    XmlManagementData alert = new XmlManagementData();
    alert.setData("<MapElem><child name=\"event\"><StringElem>overflow</StringElem></child></MapElem>".getBytes());
    // An alert is named by adding the value of its event child to Xml.Response.Alert.
    assertEquals("Xml.Response.Alert.overflow", translator.translateData(new CommandElem("alert"), alert, "tank").getCommand());
  }
}
