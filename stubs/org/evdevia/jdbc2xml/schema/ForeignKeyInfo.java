/*
 * Stand-in for org.evdevia.jdbc2xml.schema.ForeignKeyInfo of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. A named single-column foreign key.
 */
package org.evdevia.jdbc2xml.schema;

public class ForeignKeyInfo {

	private final String name;
	private final String column;
	private final String referencedTable;
	private final String referencedColumn;

	public ForeignKeyInfo(String name, String column, String referencedTable, String referencedColumn) {
		this.name = name;
		this.column = column;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return column;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public String getReferencedColumn() {
		return referencedColumn;
	}
}
