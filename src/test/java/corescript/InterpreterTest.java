/*
 * Runs the script language through the parse rules registered under globals, reading from text,
 * local text, a file and standard input, and checks the system start-up and shut-down rules. The
 * checks cover classes with fields and rules, escaped quotes in strings, true, null, the java
 * form, return values, and the messages of parse errors.
 */
package corescript;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectNotify;
import core.ObjectStore;
import core.ObjectStoreException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class InterpreterTest {

	static Element run(String rule, String argument) {
		return ObjectStore.callRule(rule, new ListElem().add(argument));
	}

	@Test
	public void scriptsRunTheLanguage() {
		// start is a class field read bare inside own, so own returns 5 and echo passes it back as
		// the script's result.
		Element result = run("ParseTextStream",
				"/* a class */ class Counter { start = 5; rule own() { return start; } rule echo(x) { return x; }\n"
				+ "  rule set(v) { this.value = v; } rule self() { return this; } }\n"
				+ "counter = new Counter(); // an object\n"
				+ "counter.set(\"say \\\"hi\\\"\"); counter.flag = true; counter.none = null; counter.operation = java \"core.ObjectNotify\";\n"
				+ "return counter.echo(counter.own());");
		Element counter = ObjectStore.getObject("counter");
		assertEquals(5, result.intValue());
		assertEquals("say \"hi\"", counter.getChild("value").stringValue());
		assertTrue(counter.getChild("flag").booleanValue());
		assertSame(NullElem.getInstance(), counter.getChild("none"));
		// The java form stores an instance of the named Java class.
		assertTrue(counter.getChildRaw("operation") instanceof ObjectNotify);
		assertSame(counter, run("ParseTextStream", "return counter.self();"));
		// A rule with no return statement yields the shared NullElem.
		assertSame(NullElem.getInstance(), run("ParseTextStream", "return counter.set(1);"));
	}

	@Test
	public void badTokensAreNamed() {
		// Error messages name the token that broke the parse, keeping the quotes on string tokens.
		assertEquals("Unexpected token: ;", assertThrows(ObjectStoreException.class, () -> run("ParseTextStream", "x = ;")).getMessage());
		assertEquals("Unexpected token: \"C\"", assertThrows(ObjectStoreException.class, () -> run("ParseTextStream", "class \"C\" { }")).getMessage());
		// An unclosed rule body also fails.
		assertThrows(ObjectStoreException.class, () -> run("ParseTextStream", "rule r() { return 1;"));
	}

	@Test
	public void scriptsRunFromTextFilesAndStandardInput() throws Exception {
		Element local = ObjectStore.instantiate("Object", null);
		// ParseLocalTextStream runs its script with the given object as context, so here becomes a
		// child of local.
		ObjectStore.getElement("globals.ParseLocalTextStream").eval(local, new ListElem().add("here = 1;"));
		assertTrue(local.hasChild("here"));

		File file = File.createTempFile("script", ".cs");
		Files.writeString(file.toPath(), "return \"from file\";");
		// ParseFileStream takes the path of a script file.
		assertEquals("from file", run("ParseFileStream", file.getPath()).stringValue());

		InputStream in = System.in;
		// System.in is swapped for the script bytes and put back in finally, so later code reads
		// the real input.
		System.setIn(new ByteArrayInputStream("return \"from input\";".getBytes()));
		try { assertEquals("from input", ObjectStore.callRule("ParseInputStream", new ListElem()).stringValue()); }
		finally { System.setIn(in); }
	}

	@Test
	public void startUpAndShutDownReachEveryObject() {
		run("ParseTextStream", "class Service { rule startUp() { this.up = true; } rule shutDown() { this.down = true; } }"
				+ "first = new Service(); second = new Service();");
		// SystemStartUp calls startUp on each Service object.
		ObjectStore.callRule("SystemStartUp", null);
		assertTrue(ObjectStore.getAttribute("second", "up").booleanValue());
		// first has no down yet, because only start-up has run.
		assertFalse(ObjectStore.getObject("first").hasChild("down"));
		ObjectStore.callRule("SystemShutDown", null);
		assertTrue(ObjectStore.getAttribute("first", "down").booleanValue());
	}
}
