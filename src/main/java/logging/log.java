package logging;

/**
 * One line on System.err for each entry; dump adds the stack trace.
 */
public class log {

	public static void write(String category, Severity severity, String message, Throwable throwable)
	{
		System.err.println(severity + " " + category + ": " + message + (throwable == null ? "" : ": " + throwable));
	}

	public static void dump(String category, Severity severity, String message, Throwable throwable)
	{
		write(category, severity, message, throwable);
		if (throwable != null)
			throwable.printStackTrace();
	}
}
