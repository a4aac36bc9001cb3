package corescript.rules;

/**
 * Calls shutDown, with no arguments, on every child of globals that has one.
 */
public class SystemShutDownRule extends SystemStartUpRule {

	public SystemShutDownRule() { super("shutDown"); }
}
