/*
 * Script operation registering an observer on the context object: args give event name, method
 * name and optional user data; returns the null singleton.
 */
package core;

public class ObjectAddObserver extends OperationElem {

    public Element eval(Element context, ListElem args) {
        Events.register(context, 
                        args.getChild(0).stringValue(), 
                        args.getChild(1).stringValue(), 
                        args.hasChild(2) ? args.getChild(2) : null);

        return NullElem.getInstance();
    }
}
