/*
 * Stand-in for org.evdevia.jdbc2xml.schema.impl.OracleDialect of the maker's jdbc2xml library, which
 * no registry serves; written from tm2jdbc's callers. Oracle through the thin driver (not a
 * dependency of this project: give it on the class path); the name is the service name.
 */
package org.evdevia.jdbc2xml.schema.impl;

import java.sql.Types;

import org.evdevia.jdbc2xml.schema.Dialect;

public class OracleDialect extends Dialect {

	@Override
	public String constructJDBCURL(String host, Integer port, String dbName, String options) {
		return "jdbc:oracle:thin:@//" + (host == null ? "localhost" : host) + (port == null ? "" : ":" + port) + "/"
				+ dbName + (options == null ? "" : "?" + options);
	}

	@Override
	public String defaultDriverName() {
		return "oracle.jdbc.OracleDriver";
	}

	@Override
	public boolean serves(String productName) {
		return productName.contains("oracle");
	}

	@Override
	protected String typeName(int sqlType) {
		switch (sqlType) {
		case Types.VARCHAR:
			return "VARCHAR2";
		case Types.INTEGER:
			return "NUMBER(10)";
		case Types.BIGINT:
			return "NUMBER(19)";
		case Types.SMALLINT:
			return "NUMBER(5)";
		case Types.BOOLEAN:
		case Types.BIT:
			return "NUMBER(1)";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "BINARY_DOUBLE";
		case Types.TIME:
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			return super.typeName(sqlType);
		}
	}
}
