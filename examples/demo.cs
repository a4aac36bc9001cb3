// A thermostat, as a program would set one up at start-up.

// The Xmlvm names of the device: temperature is read and written as an integer, label written
XmlVmMap.temperature.objName = "thermostat";
XmlVmMap.temperature.attribName = "temperature";
XmlVmMap.temperature.type = "RWN";
XmlVmMap.label.objName = "thermostat";
XmlVmMap.label.attribName = "label";
XmlVmMap.label.type = "WS";

// The device answers pings, so its lazy attributes are cached
_pingList.list.thermostat = true;

class Device : Object {
	rule instantiate(name) { this.label = name; }
	rule startUp() { this.started = true; }
	rule shutDown() { this.stopped = true; }
	rule firstObserverAdded(event) { this.observed = event; }
}

class Thermostat : Device {
	rule instantiate(name) { super(name); this.temperature = 19; }
}

thermostat = new Thermostat("hall");

rule monitor.alarm(object, event, data) { this.last = data; }
thermostat.addObserver("alarm", "monitor.alarm");
