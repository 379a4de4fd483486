/*
 * Names the database flavours that SQL rendering switches on; every switch shown renders them
 * identically.
 */
package org.evdevia.tm2jdbc.util.sql;

public enum SQLDialect {
	ISO, 
	DERBY, 
	MYSQL,
	MSSQL,
	ORACLE
}
