/*
 * Pairs an error message with the exception behind it.
 */
package com.taltavik.platform;

class ErrorReport {
	public String message;
	public Exception cause;
	
	public ErrorReport(String msg, Exception cause) {
		this.message = msg;
		this.cause = cause;
	}
}
