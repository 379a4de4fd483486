/*
 * Stand-in for org.evdevia.jdbc2xml.schema.IndexInfo of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. A named index on one column, unique or not,
 * with an optional sort order (ASC or DESC).
 */
package org.evdevia.jdbc2xml.schema;

public class IndexInfo {

	private final String name;
	private final String column;
	private final boolean unique;
	private final String sortOrder;

	public IndexInfo(String name, String column, boolean unique, String sortOrder) {
		this.name = name;
		this.column = column;
		this.unique = unique;
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return column;
	}

	public boolean isUnique() {
		return unique;
	}

	public String getSortOrder() {
		return sortOrder;
	}
}
