/*
 * Stand-in for org.evdevia.jdbc2xml.schema.impl.MySQLDialect of the maker's jdbc2xml library, which
 * no registry serves; written from tm2jdbc's callers. MySQL and MariaDB through MySQL Connector/J.
 */
package org.evdevia.jdbc2xml.schema.impl;

import java.sql.Types;

import org.evdevia.jdbc2xml.schema.ColumnInfo;
import org.evdevia.jdbc2xml.schema.Dialect;

public class MySQLDialect extends Dialect {

	@Override
	public String constructJDBCURL(String host, Integer port, String dbName, String options) {
		return "jdbc:mysql://" + (host == null ? "localhost" : host) + (port == null ? "" : ":" + port) + "/" + dbName
				+ (options == null ? "" : "?" + options);
	}

	@Override
	public String defaultDriverName() {
		return "com.mysql.cj.jdbc.Driver";
	}

	@Override
	public boolean serves(String productName) {
		return productName.contains("mysql") || productName.contains("mariadb");
	}

	@Override
	protected String typeName(int sqlType) {
		switch (sqlType) {
		case Types.BLOB:
			return "LONGBLOB";
		case Types.CLOB:
			return "LONGTEXT";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "DOUBLE";
		case Types.TIMESTAMP:
			return "DATETIME";
		default:
			return super.typeName(sqlType);
		}
	}

	/**
	 * Text compares as in the other databases, case and accents included, whatever collation the
	 * server or database defaults to.
	 */
	@Override
	public String columnType(ColumnInfo column) {
		return super.columnType(column)
				+ (column.getSqlType() == Types.VARCHAR ? " CHARACTER SET utf8mb4 COLLATE utf8mb4_bin" : "");
	}

	@Override
	public String dropForeignKey(String table, String foreignKey) {
		return "ALTER TABLE " + table + " DROP FOREIGN KEY " + foreignKey;
	}
}
