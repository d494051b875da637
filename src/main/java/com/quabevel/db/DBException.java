/*
 * Checked error raised by database calls, with an optional message.
 */
package com.quabevel.db;

public class DBException extends Throwable {

	private static final long serialVersionUID = 1L;

	public DBException() {
		super();
	}

	public DBException(String message) {
		super(message);
	}	
	
}
