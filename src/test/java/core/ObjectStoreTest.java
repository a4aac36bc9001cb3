/*
 * Exercises the object store end to end through its static API and the script rules loaded at
 * start: the tree after loading, dotted-path lookup and naming, rules and methods, class chains,
 * printing, observers, the locking around observer hooks, and lazy values. All tests share one
 * store, so each uses its own global names. Scripts run through ParseTextStream by way of the run
 * helper. One test starts a separate JVM so that a bad init script can end that process and not
 * this one.
 */
package core;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ObjectStoreTest {

	static Element run(String script) {
		return ObjectStore.callRule("ParseTextStream", new ListElem().add(script));
	}

	@Test
	public void loadingBuildsTheTreeAndRunsTheInitScript() {
		Element root = ObjectStore.getRoot();
		// The root holds itself as its own child named root.
		assertSame(root, root.getChild("root"));
		for (String rule : new String[] {"ParseInputStream", "ParseFileStream", "ParseLocalTextStream",
				"ParseTextStream", "SystemStartUp", "SystemShutDown"})
			assertTrue(rule, ObjectStore.getElement("globals").hasChild(rule));
		assertTrue(ObjectStore.getElement("sys.class.Object").hasChild("notify"));
		assertTrue(ObjectStore.getObject("commands").hasChild("newCommand"));
	}

	@Test
	public void aFailingInitScriptEndsTheProcess() throws Exception {
		// A child JVM gets a script that fails to parse through the ObjectStore.initFile property;
		// loading the store there must print the parse error and exit with status 1.
		File dir = Files.createTempDirectory("start").toFile();
		File script = new File(dir, "bad.cs");
		Files.writeString(script.toPath(), "class { }");
		File start = new File(dir, "Start.java");
		Files.writeString(start.toPath(), "class Start { public static void main(String[] args) { core.ObjectStore.getRoot(); } }");
		// java.home and the current class path let the child run this build's classes, with
		// Start.java run directly as source.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DObjectStore.initFile=" + script, "-cp",
				System.getProperty("java.class.path"), start.getPath()).redirectErrorStream(true).start();
		// Output is read in full before waitFor, so a filled pipe cannot stall the child.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 1, process.waitFor());
		assertTrue(output, output.contains("Unexpected token: {"));
	}

	@Test
	public void pathsCreateMapsAndNameObjects() {
		// Setting a dotted path creates the missing maps paths and inner under globals, and
		// getName gives the path back without the globals prefix.
		ObjectStore.setAttribute("paths.inner.x", new IntegerElem(1));
		Element x = ObjectStore.getElement("globals.paths.inner.x");
		assertEquals("paths.inner.x", ObjectStore.getName(x));
		// An object name plus a relative path reaches the same element.
		assertSame(x, ObjectStore.getAttribute("paths", "inner.x"));
		ObjectStore.setAttribute(ObjectStore.getObject("paths"), "inner.x", new IntegerElem(2));
		assertEquals(2, ObjectStore.evalElement(ObjectStore.getObject("paths"), "inner.x").intValue());
		// A missing leaf throws NoSuchElementException, and a map outside the tree has no name, so
		// getName throws NotSupportedException.
		assertThrows(NoSuchElementException.class, () -> ObjectStore.getAttribute("paths.missing"));
		assertThrows(NotSupportedException.class, () -> ObjectStore.getName(new MapElem()));
	}

	@Test
	public void methodsRunOnTheirObject() {
		// who reads title through this, so callMethod must bind this to greeter.
		run("class Greeter { rule who() { return this.title; } } greeter = new Greeter(); greeter.title = \"host\";"
				+ "rule echo(x) { return x; }");
		assertEquals("a", ObjectStore.callRule("echo", new ListElem().add("a")).stringValue());
		assertEquals("host", ObjectStore.callMethod("greeter", "who", null).stringValue());
		Element who = ObjectStore.getElement("sys.class.Greeter.who");
		// No class above Greeter defines who, so the super lookup throws.
		assertThrows(NoSuchElementException.class, () -> ObjectStore.callSuperMethod(who, ObjectStore.getObject("greeter"), null));
	}

	@Test
	public void objectsFollowTheirClassChain() {
		// Derived's instantiate calls super(n) first, so Base sets base before Derived sets
		// derived.
		run("class Base { rule instantiate(n) { this.base = n; } } class Derived : Base { rule instantiate(n) { super(n); this.derived = true; } }"
				+ "class Unrelated { }");
		Element object = ObjectStore.instantiate("Derived", new ListElem().add("x"));
		assertEquals("x", object.getChild("base").stringValue());
		assertTrue(object.getChild("derived").booleanValue());
		assertTrue(ObjectStore.instanceOf(object, "Base"));
		assertFalse(ObjectStore.instanceOf(object, "Unrelated"));
		Element other = ObjectStore.instantiate("Unrelated", null);
		// Moving to a class that does not derive from the current one fails with
		// ClassCastException, while Base to its subclass Derived succeeds.
		assertThrows(ClassCastException.class, () -> ObjectStore.changeClass(other, "Derived"));
		Element base = ObjectStore.instantiate("Base", new ListElem().add("y"));
		ObjectStore.changeClass(base, "Derived");
		assertTrue(ObjectStore.instanceOf(base, "Derived"));
	}

	@Test
	public void printSortsToADepthWithoutFollowingAliases() {
		MapElem tree = new MapElem();
		tree.addChild(new IntegerElem(2), "b");
		// The alias points back at the tree, so printing must not follow it.
		tree.addChild(new AliasElem(tree), "self");
		MapElem a = new MapElem();
		a.addChild(new StringElem("deep"), "deep");
		tree.addChild(a, "a");
		StringWriter out = new StringWriter();
		ObjectStore.print(new PrintWriter(out), "", "tree", tree, 1);
		// At depth 1 children are sorted by name and indented three spaces, a's child is not
		// printed, and the alias shows only its type.
		assertEquals("tree: MapElem\n   a: MapElem\n   b: IntegerElem: 2\n   self: AliasElem\n", out.toString());
	}

	@Test
	public void observersHearTheObjectThatKnowsItsFirstAndLast() {
		// watcher.gone is the first observer, so firstObserverAdded stores ring in first, which is
		// then set to null; the later adds must not call it again. notify passes the object, event
		// and 7 to each observer, and the four-argument one also gets mine. Removing two of three
		// observers leaves one, so lastObserverRemoved waits for the tagged one.
		run("class Watched : Object { rule firstObserverAdded(e) { this.first = e; } rule lastObserverRemoved(e) { this.last = e; } }"
				+ "watched = new Watched();"
				+ "rule watcher.plain(object, event, data) { this.object = object; this.data = data; }"
				+ "rule watcher.tagged(object, event, data, user) { this.user = user; }"
				+ "watched.addObserver(\"ring\", \"watcher.gone\");"
				+ "watched.first = null;"
				+ "watched.addObserver(\"ring\", \"watcher.plain\");"
				+ "watched.addObserver(\"ring\", \"watcher.tagged\", \"mine\");"
				+ "watched.notify(\"ring\", 7);"
				+ "watched.removeObserver(\"ring\", \"watcher.gone\"); watched.removeObserver(\"ring\", \"watcher.plain\");");
		Element watched = ObjectStore.getObject("watched");
		assertEquals(NullElem.getInstance(), watched.getChild("first"));
		assertSame(watched, ObjectStore.getAttribute("watcher", "object"));
		assertEquals(7, ObjectStore.getAttribute("watcher", "data").intValue());
		assertEquals("mine", ObjectStore.getAttribute("watcher", "user").stringValue());
		assertFalse(watched.hasChild("last"));
		run("watched.removeObserver(\"ring\", \"watcher.tagged\");");
		assertEquals("ring", watched.getChild("last").stringValue());
		// removeObserver with no arguments here removes the single buzz observer and reports buzz
		// as the last event.
		run("watched.addObserver(\"buzz\", \"watcher.plain\"); watched.removeObserver();");
		assertEquals("buzz", watched.getChild("last").stringValue());
	}

	/**
	 * Blocks inside eval until released and counts, in shared static counters, how many calls are
	 * inside at once, recording any overlap.
	 */
	static class Held extends OperationElem {
		static AtomicInteger inside = new AtomicInteger(), overlaps = new AtomicInteger();
		CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
		public Element eval(Element context, ListElem args) {
			if (inside.incrementAndGet() > 1) overlaps.incrementAndGet();
			entered.countDown();
			try { release.await(); } catch (InterruptedException e) {}
			inside.decrementAndGet();
			return NullElem.getInstance();
		}
	}

	/**
	 * Installs one Held as both the first-added and the last-removed hook, so register and
	 * unregister both run into it.
	 */
	static Held held(String object) {
		run(object + ".n = 1;");
		Held held = new Held();
		ObjectStore.getObject(object).addChild(held, "firstObserverAdded");
		ObjectStore.getObject(object).addChild(held, "lastObserverRemoved");
		return held;
	}

	@Test
	public void observerCallsRunOneAtATime() throws Exception {
		// later's hook is released at once, so only held's hook blocks.
		Held held = held("held"), later = held("later");
		later.release.countDown();
		Thread first = new Thread(() -> Events.register(ObjectStore.getObject("held"), "ring", "watcher.plain"));
		Thread second = new Thread(() -> Events.register(ObjectStore.getObject("later"), "ring", "watcher.plain"));
		first.start();
		held.entered.await();
		// second works on another object, yet it must wait while first is inside held's hook.
		second.start();
		while (second.getState() != Thread.State.WAITING) Thread.sleep(1);
		// The interrupt comes while second waits; later.entered reaching zero shows that second
		// still runs its hook once first is released.
		second.interrupt();
		second.join(200);
		held.release.countDown();
		first.join();
		second.join();
		assertEquals(0, later.entered.getCount());

		// Eight threads each register and unregister 500 times on their own object with released
		// hooks; no two hooks may ever run at once, so overlaps must stay zero.
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			held("busy" + i).release.countDown();
			Element busy = ObjectStore.getObject("busy" + i);
			threads[i] = new Thread(() -> { for (int n = 0; n < 500; n++) { Events.register(busy, "e", "w.x"); Events.unregister(busy, "e", "w.x"); } });
		}
		for (Thread thread : threads) thread.start();
		for (Thread thread : threads) thread.join();
		assertEquals(0, Held.overlaps.get());
	}

	/**
	 * Computes twice n from its context and asks cacheOptionally to put the result in its own
	 * place.
	 */
	static class Doubled extends LazyEvalElem {
		public Element eval(Element context, ListElem args) {
			Element result = new IntegerElem(context.getChild("n").intValue() * 2);
			cacheOptionally(context, result);
			return result;
		}
	}

	@Test
	public void lazyValuesAreCachedOnlyOnPingedDevices() {
		// The _pingList entry marks pinged as a pinged device; quiet is not listed.
		run("pinged.n = 2; quiet.n = 3; _pingList.list.pinged = true;");
		Element pinged = ObjectStore.getObject("pinged");
		Element quiet = ObjectStore.getObject("quiet");
		pinged.addChild(new Doubled(), "twice");
		quiet.addChild(new Doubled(), "twice");
		assertEquals(4, ObjectStore.getAttribute(pinged, "twice").intValue());
		// Reading through getAttribute on pinged puts the value 4 in place of the lazy element.
		assertTrue(pinged.getChildRaw("twice") instanceof IntegerElem);
		assertEquals(6, quiet.getChildRaw("twice").externalize(quiet).intValue());
		// On quiet, externalizing gives 6 but leaves Doubled in place.
		assertTrue(quiet.getChildRaw("twice") instanceof Doubled);
	}
}
