/*
 * Stand-in for org.evdevia.jdbc2xml.schema.impl.MSSQLServerDialect of the maker's jdbc2xml library,
 * which no registry serves; written from tm2jdbc's callers. Microsoft SQL Server through Microsoft's
 * JDBC driver (not a dependency of this project: give it on the class path).
 */
package org.evdevia.jdbc2xml.schema.impl;

import java.sql.Types;

import org.evdevia.jdbc2xml.schema.Dialect;
import org.evdevia.jdbc2xml.schema.IndexInfo;

public class MSSQLServerDialect extends Dialect {

	@Override
	public String constructJDBCURL(String host, Integer port, String dbName, String options) {
		return "jdbc:sqlserver://" + (host == null ? "localhost" : host) + (port == null ? "" : ":" + port)
				+ ";databaseName=" + dbName + (options == null ? "" : ";" + options);
	}

	@Override
	public String defaultDriverName() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	public boolean serves(String productName) {
		return productName.contains("microsoft sql server");
	}

	@Override
	protected String typeName(int sqlType) {
		switch (sqlType) {
		case Types.BOOLEAN:
		case Types.BIT:
			return "BIT";
		case Types.BLOB:
			return "VARBINARY(MAX)";
		case Types.CLOB:
			return "VARCHAR(MAX)";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "FLOAT";
		case Types.TIMESTAMP:
			return "DATETIME2";
		default:
			return super.typeName(sqlType);
		}
	}

	/**
	 * A unique index in SQL Server takes one null only, so nulls are left out of it.
	 */
	@Override
	public String createIndex(String table, IndexInfo index, boolean nullable) {
		return super.createIndex(table, index, nullable)
				+ (index.isUnique() && nullable ? " WHERE " + index.getColumn() + " IS NOT NULL" : "");
	}
}
