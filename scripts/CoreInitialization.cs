// Run by the object store when it is loaded, on globals.

class Object {
	addObserver = java "core.ObjectAddObserver";
	removeObserver = java "core.ObjectRemoveObserver";
	notify = java "core.ObjectNotify";
}

commands.newCommand = java "commands.NewCommand";
commands.XmlvmProcessor = java "commands.XmlvmProcessor";
commands.XmlvmHandler = java "commands.XmlvmHandler";
