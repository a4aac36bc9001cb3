/*
 * Keeps a static registry of observers per object and event, each a method name with optional user
 * data, and calls those methods when notify fires. register and unregister call the object's
 * firstObserverAdded or lastObserverRemoved hook when an event gets its first or loses its last
 * observer, and unregisterAll does the same for each event. Each hook call is wrapped in
 * requestMutex and releaseMutex, a count-based lock that the holding thread can take again.
 */
package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import logging.Severity;
import logging.log;

class Events {    
		
	/**
	 * Maps each object's store name to a Hashtable from event name to a Vector of MethodHolder
	 * entries.
	 */
	private static Hashtable _objects = new Hashtable();
	/**
	 * Nesting count of the mutex; each release lowers it by one.
	 */
	private static int _acquired = 0;
	private static Thread _owner = null;
	private static Object _monitor = new Object();
	
	public static void register(Element object, String event, String method) { 
		register(object, event, method, null); 
	}
	
	public static void register(Element object, String event, String method, Element userData) {
		// Objects are keyed by their store name, not by identity.
		String name = ObjectStore.getName(object);
		Hashtable events = (Hashtable)_objects.get(name);
	
		if (events == null)
		{
			events = new Hashtable();
			_objects.put(name, events);
		}

		Vector observers = (Vector)events.get(event);
		if (observers == null)
		{
			observers = new Vector();
			events.put(event, observers);
		}
				
		// Add new observer to list
		observers.addElement(new MethodHolder(method, userData));
		
		// Notify the object that we added the first observer
		if (observers.size() == 1)
		{
			// Only the first observer of an event triggers the hook; later registrations just
			// append.
			try
			{
				requestMutex(name, event);
				ObjectStore.callMethod(object, "firstObserverAdded", new ListElem().add(event));
			}
			catch (ObjectStoreException e)
			{
				log.dump("core.events", Severity.WARNING, "Exception calling " + name + ".firstObserverAdded(" + event + ")", e);
			}
			finally { releaseMutex(name, event); }
		}
	}
	
	public static void unregister(Element object, String event, String method) {
		String name = ObjectStore.getName(object);
		Hashtable events = (Hashtable)_objects.get(name);
	
		if (events == null) return;

		Vector observers = (Vector)events.get(event);
		if (observers == null) return;
						
		// Remove this observer from the list
		observers.removeElement(new MethodHolder(method, null));
		
		// If there are no observers left, notify the object
		if (observers.isEmpty())
		{
			// The empty list is dropped, so a later register starts a new one and fires
			// firstObserverAdded again.
			events.remove(event);
			
			try
			{
				requestMutex(name, event);
				ObjectStore.callMethod(object, "lastObserverRemoved", new ListElem().add(event));
			}
			catch (ObjectStoreException e)
			{
				log.dump("core.events", Severity.WARNING, "Exception calling " + name + ".lastObserverRemoved(" + event + ")", e);
			}
			finally { releaseMutex(name, event); }
		}
		
		// If there are no events left, unregister the object
		if (events.isEmpty()) _objects.remove(name);
	}
	
	public static void unregisterAll(Element object) {
		String name = ObjectStore.getName(object);
		Hashtable events = (Hashtable)_objects.get(name);
	
		if (events == null) return;

		// Notify the object for each event that there are no more observers
		Enumeration enume = ((Hashtable)events.clone()).keys();
		// Keys come from a clone so the loop is not disturbed if a hook changes the table; the
		// null check skips events gone by then.
		while (enume.hasMoreElements())
		{
			String event = (String)(enume.nextElement());
			if (events.get(event) != null)
			{
				try
				{
				    requestMutex(name, event);
				    ObjectStore.callMethod(object, "lastObserverRemoved", new ListElem().add(event));
				}
				catch (ObjectStoreException e)
				{
					log.dump("core.events", Severity.WARNING, "Exception calling " + name + ".lastObserverRemoved(" + event + ")", e);
				}
				finally { releaseMutex(name, event); }
			}
		}
		events.clear();
		_objects.remove(name);
	}
	
	public static void notify(Element object, String event, Element data) {
		String name = ObjectStore.getName(object);
 		Hashtable events = (Hashtable)_objects.get(name);
 	 	
 		if (events != null) notify((Vector)events.get(event), object, event, data);	
	}
	
	// Send a copy of the notification to each interested object
	private static void notify(Vector observers, Element object, String event, Element data) {
 		if (observers != null)
 		{
 			// Iterating a copy lets observers register or unregister during a notification; such
 			// changes take effect from the next notify.
 			Vector copy = (Vector)observers.clone();
	 		for (int i=0; i<copy.size(); i++)
	 		{
	 			MethodHolder holder = (MethodHolder)(copy.elementAt(i));
	 			// Observers get (object, event, data), plus their user data as a fourth argument
	 			// only when one was registered.
	 			ListElem args = new ListElem().add(object).add(event).add(data);
	 			if (holder.userData != null) args.add(holder.userData);
	 			// A failing observer is logged and the loop goes on to the rest.
	 			try { ObjectStore.callMethod(holder.method, args); }
				catch (ObjectStoreException e)
				{
					log.dump("core.events", Severity.ERROR, 
						new StringBuffer("Exception notifying observer: ").append(holder.method).toString(), e);
				}
	 		}	 		
	 	}	
	}
	
	private static void requestMutex(String objectName, String eventName) {
		// wait(0) has no time limit, so a waiter sleeps until releaseMutex notifies it.
		int timeout = 0;
		synchronized (_monitor)
		{
			// If this thread already holds the mutex or nobody does, it is taken at once, which
			// makes nested calls reentrant; otherwise the wait is run through the current Task's
			// invokeBlocking.
			if ((_owner != Thread.currentThread()) && (_acquired > 0))
				Task.getCurrentTask().invokeBlocking(new Runnable(){
					public void run() {
						synchronized (_monitor)
						{
							while (_acquired > 0)
							{
								try { _monitor.wait(timeout); }
								catch (InterruptedException e) {}
							}
							if (_acquired == 0)
							{
								_owner = Thread.currentThread();
								_acquired++;
							}				
						}
					}
				});
			else
			{
				_owner = Thread.currentThread();
				_acquired++;
			}
		}
	}
	
	private static void releaseMutex(String objectName, String eventName) {
		synchronized (_monitor) {
			// Only the final release frees the mutex, and notify wakes a single waiter.
			if (--_acquired == 0)
			{
				_owner = null;
				_monitor.notify();
			}
		}
	}
	
	private static class MethodHolder {
		public String method;
		public Element userData;
		
		/**
		 * Equality uses the method name only, so unregister removes the first entry for that
		 * method whatever its user data; non-holders compare false.
		 */
		public boolean equals(Object object)
		{
			try
			{
				return ((MethodHolder)object).method.equals(method);
			}
			catch (Exception e) { return false; }		
		}	
		
		public MethodHolder(String method, Element userData)
		{
			this.method = method;
			this.userData = userData;
		}			
	}
}
