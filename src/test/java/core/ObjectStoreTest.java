package core;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class ObjectStoreTest {

	static Element run(String script) {
		return ObjectStore.callRule("ParseTextStream", new ListElem().add(script));
	}

	@Test
	public void loadingBuildsTheTreeAndRunsTheInitScript() {
		Element root = ObjectStore.getRoot();
		assertSame(root, root.getChild("root"));
		for (String rule : new String[] {"ParseInputStream", "ParseFileStream", "ParseLocalTextStream",
				"ParseTextStream", "SystemStartUp", "SystemShutDown"})
			assertTrue(rule, ObjectStore.getElement("globals").hasChild(rule));
		assertTrue(ObjectStore.getElement("sys.class.Object").hasChild("notify"));
		assertTrue(ObjectStore.getObject("commands") .hasChild("newCommand"));
	}

	@Test
	public void aFailingInitScriptEndsTheProcess() throws Exception {
		File dir = Files.createTempDirectory("start").toFile();
		File script = new File(dir, "bad.cs");
		Files.writeString(script.toPath(), "class { }");
		File start = new File(dir, "Start.java");
		Files.writeString(start.toPath(), "class Start { public static void main(String[] args) { core.ObjectStore.getRoot(); } }");
		Process process = new ProcessBuilder("java", "-DObjectStore.initFile=" + script, "-cp",
				System.getProperty("java.class.path"), start.getPath()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 1, process.waitFor());
		assertTrue(output, output.contains("Unexpected token: {"));
	}
}
