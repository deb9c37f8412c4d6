package com.taltavik.platform;

/**
 * Line source: getName returns the next line (null at the end) and execute closes it.
 */
public abstract class LineReader {
	public abstract String getName();
	public abstract void execute();
}
