package util;

import java.util.Arrays;

/**
 * Trace output on System.err for the targets named in the comma-separated system property
 * Debug.trace, "log" by default.
 */
public class Debug {

	public static boolean traceEnabled(String target)
	{
		return Arrays.asList(System.getProperty("Debug.trace", "log").split(",")).contains(target);
	}

	public static void TRACE(String target, String message)
	{
		if (traceEnabled(target))
			System.err.println(target + ": " + message);
	}

	public static void DUMP(String target, Throwable throwable)
	{
		if (traceEnabled(target))
			throwable.printStackTrace();
	}

	public static void TRACE(String message) { TRACE("log", message); }

	public static void DUMP(Throwable throwable) { DUMP("log", throwable); }
}
