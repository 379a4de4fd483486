/*
 * Stand-in for org.evdevia.jdbc2xml.schema.TableInfo of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. A table's definition: name, primary key,
 * columns, foreign keys and indices. SchemaEngine creates tables from it and reads it back from a
 * database.
 */
package org.evdevia.jdbc2xml.schema;

public class TableInfo {

	private final String name;
	private final PrimaryKeyInfo primaryKey;
	private final ColumnInfo[] columns;
	private final ForeignKeyInfo[] foreignKeys;
	private final IndexInfo[] indices;

	/**
	 * foreignKeys and indices may be null for none.
	 */
	public TableInfo(String name, PrimaryKeyInfo primaryKey, ColumnInfo[] columns, ForeignKeyInfo[] foreignKeys,
			IndexInfo[] indices) {
		this.name = name;
		this.primaryKey = primaryKey;
		this.columns = columns;
		this.foreignKeys = foreignKeys == null ? new ForeignKeyInfo[0] : foreignKeys;
		this.indices = indices == null ? new IndexInfo[0] : indices;
	}

	public String getName() {
		return name;
	}

	public PrimaryKeyInfo getPrimaryKey() {
		return primaryKey;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public ForeignKeyInfo[] getForeignKeys() {
		return foreignKeys;
	}

	public IndexInfo[] getIndices() {
		return indices;
	}
}
