package core;

/**
 * An element whose eval does the work.
 */
public abstract class OperationElem extends Element {
}
