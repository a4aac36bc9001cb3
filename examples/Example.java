/*
 * Runs a corescript from standard input on globals, starts every global, fires a frost alarm on
 * the thermostat and gives it a Fahrenheit attribute computed on read. A write of 23 and then a
 * read each go through roundTrip: request to command, command to XML bytes, reply from the device
 * method, reply back into a response. The static temperature field is the device's memory and both
 * trips share it, so their order matters.
 */
import commands.CommandElem;
import commands.MaconXmlSerializer;
import commands.XmlTranslator;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;

import java.io.PrintWriter;

import transportImpl.XmlManagementData;

/**
 * Runs a corescript from standard input, then an Xmlvm write and read of the thermostat it makes.
 * The example plays the device's part: it holds the temperature and answers with element XML.
 */
public class Example
{
	private static PrintWriter out = new PrintWriter(System.out, true);
	private static Element temperature = new IntegerElem(19);

	// Fahrenheit, worked out when it is read
	public static class Fahrenheit extends LazyEvalElem
	{
		public Element eval(Element context, ListElem args)
		{
			// Integer arithmetic truncates: a reading of 19 gives 171 / 5 = 34, plus 32 = 66, not
			// 66.2.
			Element result = new IntegerElem(ObjectStore.getAttribute(context, "temperature").intValue() * 9 / 5 + 32);
			cacheOptionally(context, result);
			return result;
		}
	}

	public static void main(String[] args) throws Exception
	{
		// The thermostat fetched below and the XmlVmMap attribute read in roundTrip are looked up
		// only after this script and startup have run.
		ObjectStore.callRule("ParseInputStream", new ListElem());
		ObjectStore.callRule("SystemStartUp", new ListElem());
		Element thermostat = ObjectStore.getObject("thermostat");
		ObjectStore.callMethod(thermostat, "notify", new ListElem().add("alarm").add("frost"));
		ObjectStore.setAttribute(thermostat, "fahrenheit", new Fahrenheit());
		out.println("fahrenheit: " + ObjectStore.getAttribute(thermostat, "fahrenheit"));

		roundTrip(request("Xmlvm.Request.Write", "temperature", new StringElem("23")));
		roundTrip(request("Xmlvm.Request.Read", "temperature", NullElem.getInstance()));

		ObjectStore.callRule("SystemShutDown", new ListElem());
		ObjectStore.print(out, "", "globals", ObjectStore.getElement("globals"), 2);
	}

	private static CommandElem request(String name, String xmlvmName, Element value)
	{
		CommandElem request = (CommandElem)ObjectStore.callMethod("commands", "newCommand", new ListElem().add(name));
		request.addChild(xmlvmName, value);
		return request;
	}

	private static void roundTrip(CommandElem request) throws Exception
	{
		CommandElem command = (CommandElem)ObjectStore.callMethod("commands", "XmlvmProcessor",
				new ListElem().add(ObjectStore.getAttribute("XmlVmMap")).add(request).add("thermostat"));
		XmlTranslator translator = new XmlTranslator();
		XmlManagementData data = (XmlManagementData)translator.translateCommand(command, new XmlManagementData(), "thermostat");
		out.println("to the device: " + new String(data.getData(), "UTF-8"));
		// The device's reply replaces the outgoing bytes in the same data object, so it has to be
		// set after translateCommand and before translateData reads it.
		data.setData(device(command).getBytes("UTF-8"));
		translator.translateData(command, data, "thermostat");
		// getChild throws NoSuchElementException unless translateData has left a data child on the
		// command.
		Element response = ObjectStore.callMethod("commands", "XmlvmHandler", new ListElem().add(command.getChild("data")).add(command));
		ObjectStore.print(out, "", ((CommandElem)response).getCommand(), response, 2);
	}

	// The device: takes the value of a setAttribute, answers a getAttribute with the one it holds
	private static String device(CommandElem command) throws Exception
	{
		if (command.getCommand().endsWith("setAttribute"))
		{
			// Keeps whatever element the command carried as value, so a later read serializes that
			// element.
			temperature = command.getChild("value");
			// A write gets an empty reply, which XmlCompiler reads back as the shared NullElem.
			return "<NullElem/>";
		}
		return new MaconXmlSerializer().serializeElement(temperature);
	}
}
