package core;

public class ObjectNotify extends OperationElem {

    /**
     * Args are the event name and optional data, the shared null when absent. Notifies the
     * observers of context and returns the shared null.
     */
    public Element eval(Element context, ListElem args) {
        Events.notify(context,
                      args.getChild(0).stringValue(),
                      args.hasChild(1) ? args.getChild(1) : NullElem.getInstance());

        return NullElem.getInstance();
    }
}
