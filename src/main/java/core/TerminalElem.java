package core;

/**
 * The mark of an element without children.
 */
public abstract class TerminalElem extends Element {
}
