/*
 * Stand-in for org.evdevia.jdbc2xml.schema.Dialect of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. What differs between database products: the
 * JDBC URL and driver, and the DDL that SchemaEngine renders.
 */
package org.evdevia.jdbc2xml.schema;

import java.sql.Types;

public abstract class Dialect {

	/**
	 * @param host the host name; null for the dialect's default
	 * @param port the port; null for the dialect's default
	 * @param dbName the database name
	 * @param options driver options appended to the URL in the dialect's form; may be null
	 */
	public abstract String constructJDBCURL(String host, Integer port, String dbName, String options);

	/**
	 * @return the class name of the JDBC driver used when none is given
	 */
	public abstract String defaultDriverName();

	/**
	 * @return true if this dialect serves the database with that product name (lower case)
	 */
	public abstract boolean serves(String productName);

	/**
	 * @return the dialect's type name for a java.sql.Types code, without size; the standard SQL
	 *         names here
	 */
	protected String typeName(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
			return "CHAR";
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.BOOLEAN:
		case Types.BIT:
			return "BOOLEAN";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "DOUBLE PRECISION";
		case Types.REAL:
			return "REAL";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		default:
			throw new IllegalArgumentException("No type name for java.sql.Types code " + sqlType);
		}
	}

	/**
	 * @return the type of the column as written in CREATE TABLE
	 */
	public String columnType(ColumnInfo column) {
		String type = typeName(column.getSqlType());
		switch (column.getSqlType()) {
		case Types.CHAR:
		case Types.VARCHAR:
			return type + "(" + column.getSize() + ")";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return type + "(" + column.getSize()
					+ (column.getDecimalDigits() == null ? "" : ", " + column.getDecimalDigits()) + ")";
		default:
			return type;
		}
	}

	/**
	 * @return the statement that creates the index; nullable tells whether its column takes nulls,
	 *         which a unique index must still allow more than once
	 */
	public String createIndex(String table, IndexInfo index, boolean nullable) {
		return "CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + index.getName() + " ON " + table + " ("
				+ index.getColumn() + (index.getSortOrder() == null ? "" : " " + index.getSortOrder()) + ")";
	}

	/**
	 * @return the statement that drops a foreign key of a table
	 */
	public String dropForeignKey(String table, String foreignKey) {
		return "ALTER TABLE " + table + " DROP CONSTRAINT " + foreignKey;
	}
}
