/*
 * The two levels a log entry can carry.
 */
package logging;

public enum Severity { WARNING, ERROR }
