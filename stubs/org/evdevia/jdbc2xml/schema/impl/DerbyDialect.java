/*
 * Stand-in for org.evdevia.jdbc2xml.schema.impl.DerbyDialect of the maker's jdbc2xml library, which
 * no registry serves; written from tm2jdbc's callers. Apache Derby: embedded when no host is given
 * (the name may be a folder), through the network server otherwise; a missing database is created.
 */
package org.evdevia.jdbc2xml.schema.impl;

import org.evdevia.jdbc2xml.schema.Dialect;
import org.evdevia.jdbc2xml.schema.IndexInfo;

public class DerbyDialect extends Dialect {

	@Override
	public String constructJDBCURL(String host, Integer port, String dbName, String options) {
		String server = host == null && port == null ? ""
				: "//" + (host == null ? "localhost" : host) + (port == null ? "" : ":" + port) + "/";
		return "jdbc:derby:" + server + dbName + ";create=true" + (options == null ? "" : ";" + options);
	}

	@Override
	public String defaultDriverName() {
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

	@Override
	public boolean serves(String productName) {
		return productName.contains("derby");
	}

	/**
	 * A unique index in Derby takes one null only; a unique constraint takes any number.
	 */
	@Override
	public String createIndex(String table, IndexInfo index, boolean nullable) {
		if (index.isUnique() && nullable)
			return "ALTER TABLE " + table + " ADD CONSTRAINT " + index.getName() + " UNIQUE (" + index.getColumn() + ")";
		return super.createIndex(table, index, nullable);
	}
}
