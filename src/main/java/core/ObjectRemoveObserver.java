package core;

public class ObjectRemoveObserver extends OperationElem {

    /**
     * Args are the event name and the observer method name. Without args every observer of
     * context is removed. Returns the shared null.
     */
    public Element eval(Element context, ListElem args) {
        if (args == null || !args.hasChild(0))
            Events.unregisterAll(context);
        else
            Events.unregister(context, args.getChild(0).stringValue(), args.getChild(1).stringValue());

        return NullElem.getInstance();
    }
}
