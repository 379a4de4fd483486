/*
 * Stand-in for org.evdevia.jdbc2xml.schema.PrimaryKeyInfo of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. A primary key: an optional constraint name and
 * its columns, given as one comma-separated list.
 */
package org.evdevia.jdbc2xml.schema;

import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyInfo {

	private final String name;
	private final List<String> columns = new ArrayList<String>();

	public PrimaryKeyInfo(String name, String columns) {
		this.name = name;
		for (String column : columns.split(","))
			this.columns.add(column.trim());
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the column names, in key order
	 */
	public List<String> getColumns() {
		return columns;
	}
}
