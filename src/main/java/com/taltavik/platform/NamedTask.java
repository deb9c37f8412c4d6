package com.taltavik.platform;

/**
 * Work item with a name; what execute does is up to each subclass.
 */
public abstract class NamedTask {
	public abstract String getName();
	public abstract void execute();
}
