/*
 * Base for constant elements: evaluating, cloning or externalizing one returns the same instance,
 * and two are equal when their string values are equal.
 */
package core;

public abstract class DataElem extends TerminalElem {
	
    static final long serialVersionUID = -2529828492432128329L;
    
	public final Element eval(Element object, ListElem args) {
		return this;
	}

	public Object clone() { return this; }

	public Element externalize(Element context) { return this; }

	public boolean equals(Object object) {
		if (!(object instanceof DataElem))
			return false;
		return stringValue().equals(((DataElem)object).stringValue());
	}
}
