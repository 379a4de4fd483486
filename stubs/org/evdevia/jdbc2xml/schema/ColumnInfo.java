/*
 * Stand-in for org.evdevia.jdbc2xml.schema.ColumnInfo of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. One column of a table: name, java.sql.Types
 * code, size and decimal digits where the type takes them, nullability and an optional default
 * (SQL text).
 */
package org.evdevia.jdbc2xml.schema;

public class ColumnInfo {

	private final String name;
	private final int sqlType;
	private final Integer size;
	private final Integer decimalDigits;
	private final boolean nullable;
	private final String defaultValue;

	public ColumnInfo(String name, int sqlType, Integer size, Integer decimalDigits, boolean nullable, String defaultValue) {
		this.name = name;
		this.sqlType = sqlType;
		this.size = size;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public Integer getSize() {
		return size;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public boolean isNullable() {
		return nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
