/*
 * Builds SQL statement strings for select, insert, update, delete and inner join from a table
 * name, SQLValue columns and an SQLCondition tree, rendering each piece with the dialect fixed at
 * construction. Values are never inlined: insert and update emit one "?" per column, so callers
 * bind parameters in column order, and in an UPDATE the SET placeholders come before any in the
 * WHERE condition. Each switch has only a default branch, so all dialects yield the same text.
 */
package org.evdevia.tm2jdbc.util.sql;

import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class SQLStatementGenerator {
	private SQLDialect dialect;
	
	public SQLStatementGenerator(SQLDialect dialect) {
		this.dialect = dialect;
	}
	
	public String select(String tableName, SQLValue[] columnNames, SQLCondition condition) {
		StringBuffer statement = new StringBuffer("SELECT ");
		switch(dialect) {
			default:
				// Null columns select "*"; columnNameList also gives "*" for an empty array. For
				// example select("t", columnList("t","a","b"), null) gives "SELECT t.a, t.b FROM
				// t".
				statement.append(columnNames == null ? "*" : columnNameList(columnNames, false));
				statement.append(" FROM ");
				statement.append(tableName);
				if (condition != null) {
					statement.append(" WHERE ");
					statement.append(condition.toSQL(dialect));
				}
				return statement.toString();
		}
	}
	
	public String selectDistinct(String tableName, SQLValue[] columnNames, SQLCondition condition) {
		StringBuffer statement = new StringBuffer("SELECT DISTINCT ");
		switch(dialect) {
			default:
				statement.append(columnNames == null ? "*" : columnNameList(columnNames, false));
				statement.append(" FROM ");
				statement.append(tableName);
				if (condition != null) {
					statement.append(" WHERE ");
					statement.append(condition.toSQL(dialect));
				}
				return statement.toString();
		}
	}
	
	/**
	 * columnNames must not be null, since its length sizes the placeholder list.
	 */
	public String insert(String tableName, SQLValue[] columnNames) {
		StringBuffer statement = new StringBuffer("INSERT INTO ");
		switch(dialect) {
			default:
				statement.append(tableName);
				statement.append(" (");
				statement.append(columnNameList(columnNames, false));
				statement.append(") VALUES (");
				// One placeholder per column, e.g. two columns give "INSERT INTO t (t.a, t.b)
				// VALUES (?, ?)".
				statement.append(placeholderList(columnNames.length));
				statement.append(")");
				return statement.toString();
		}
	}
	
	public String update(String tableName, SQLValue[] columnNames, SQLCondition condition) {
		StringBuffer statement = new StringBuffer("UPDATE ");
		switch(dialect) {
			default:
				statement.append(tableName);
				statement.append(" SET ");
				// With placeholders on, each column becomes "column=?", e.g. "UPDATE t SET t.a=?,
				// t.b=?"; a null condition leaves out the WHERE clause.
				statement.append(columnNameList(columnNames, true));
				if (condition != null) {
					statement.append(" WHERE ");
					statement.append(condition.toSQL(dialect));
				}
				return statement.toString();
		}
	}
	
	public String delete(String tableName, SQLCondition condition) {
		StringBuffer statement = new StringBuffer("DELETE FROM ");
		switch(dialect) {
			default:
				statement.append(tableName);
				// The condition is dereferenced unconditionally, so it must not be null, and this
				// builder has no form without a WHERE clause.
				statement.append(" WHERE ");
				statement.append(condition.toSQL(dialect));
				return statement.toString();
		}
	}
	
	public String innerJoin(String tableName1, String tableName2, SQLCondition joinCondition, SQLCondition queryCondition, SQLValue[] columnNames) {
		StringBuffer statement = new StringBuffer("SELECT ");
		switch(dialect) {
		default:
			// joinCondition must not be null; null or empty columnNames give "*" through
			// columnNameList.
			statement.append(columnNameList(columnNames, false));
			statement.append(" FROM ");
			statement.append(tableName1);
			statement.append(" INNER JOIN ");
			statement.append(tableName2);
			statement.append(" ON ");
			statement.append(joinCondition.toSQL(dialect));
			if (queryCondition != null) {
				statement.append(" WHERE ");
				statement.append(queryCondition.toSQL(dialect));
			}
			return statement.toString();
		}
	}

	/**
	 * Renders each column as "table.column", comma separated; with placeholders true each gets
	 * "=?" for use in a SET clause.
	 */
	public String columnNameList(SQLValue[] columnNames, boolean placeholders) {
		if (columnNames == null || columnNames.length == 0)
			return "*";
		StringBuffer result = new StringBuffer();
		switch (dialect) {
			default:
				for(int i = 0; i < columnNames.length; i++) {
					result.append(columnNames[i].toSQL(dialect));
					if(placeholders) 
						result.append("=").append(SQLValue.INSERT_VALUE.toSQL(dialect));
					// Only between elements, so the list has no trailing separator.
					if (i < columnNames.length - 1) 
						result.append(", ");
				}
				return result.toString();
		}
	}	
	
	/**
	 * Three gives "?, ?, ?"; zero or a negative amount gives an empty string.
	 */
	public String placeholderList(int amount) {
		StringBuffer result = new StringBuffer();
		switch (dialect) {
			default:
				for(int i = 0; i < amount; i++) {
					result.append(SQLValue.INSERT_VALUE.toSQL(dialect));
					if (i < amount - 1) result.append(", ");
				}
				return result.toString();
		}
	}
	
	public SQLDialect getDialect() {
		return dialect;
	}
}
