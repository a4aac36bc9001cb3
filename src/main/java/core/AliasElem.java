package core;

/**
 * Stands for another element: eval gives the target.
 */
public class AliasElem extends Element {

	private Element _target;

	public AliasElem(Element target) { _target = target; }

	public Element eval(Element context, ListElem args) { return _target; }
}
