/*
 * Thrown when the database cannot be read or written, or a DAO cannot be made. It is unchecked, so
 * the business objects hand it on without declaring it.
 */
package org.evdevia.tm2jdbc.exceptions.dataaccess;

public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 5119034367417052395L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
