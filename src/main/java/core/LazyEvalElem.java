/*
 * Base for operations evaluated on demand, where caching is allowed only when the device found
 * from the context is listed as a child of the list attribute of the _pingList object.
 * cacheOptionally stores the result as a child of the context, under the element's own name or a
 * given one. shouldCache only answers that test. externalize evaluates with null args and
 * externalizes the result, turning NoSuchElementException into NotSupportedException.
 */
package core;

import util.ObjectModel;

public abstract class LazyEvalElem extends OperationElem {
    
    protected boolean cacheOptionally(Element context, Element result) {
        return cacheOptionally(context,result,getName());
    }
    
    protected boolean cacheOptionally(Element context, Element result, String name) {
        try {
            Element device = ObjectModel.getDevice(context);
            String devName = ObjectStore.getName(device);
            Element pingList = ObjectStore.getAttribute("_pingList","list");
            // A missing device or ping list raises NoSuchElementException, which ends in false
            // with nothing cached.
            if (pingList.hasChild(devName)) {
                context.addChild(name, result);
                return true;
            }
        } catch (NoSuchElementException e) {
            ;  // cacheOptionally should do nothing.
        }
        return false;
    }
        
    // returns true if this element can be cached per pingability
    protected boolean shouldCache(Element context) {
        try {
            Element device = ObjectModel.getDevice(context);
            String devName = ObjectStore.getName(device);
            Element pingList = ObjectStore.getAttribute("_pingList","list");
            if (pingList.hasChild(devName)) {
                return true;
            }
        } catch (NoSuchElementException e) {
            ;  // not cacheable
        }
        return false;
    
    }
    
    
    public Element externalize(Element context) {
        try {
            return eval(context,null).externalize(context);
        } catch (NoSuchElementException nsee) {
            throw new NotSupportedException();
        }
    }

    public LazyEvalElem() {}
    public LazyEvalElem(ListElem args) {}
    
}
