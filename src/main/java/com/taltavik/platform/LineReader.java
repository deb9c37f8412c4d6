/*
 * An abstract line-by-line reader for subclasses to implement.
 */
package com.taltavik.platform;

/**
 * Line source: readLine returns the next line (null at the end) and close closes it.
 */
public abstract class LineReader {
	public abstract String readLine();
	public abstract void close();
}
