/*
 * Stand-in for org.evdevia.jdbc2xml.schema.SchemaEngine of the maker's jdbc2xml library, which no
 * registry serves; written from tm2jdbc's callers. Works on the tables of one JDBC connection: reads
 * a table's definition from the connection's metadata, creates a table from a TableInfo and drops
 * one, with the DDL of the dialect that serves the connection's database. It never commits.
 */
package org.evdevia.jdbc2xml.schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.evdevia.jdbc2xml.schema.impl.DerbyDialect;
import org.evdevia.jdbc2xml.schema.impl.MSSQLServerDialect;
import org.evdevia.jdbc2xml.schema.impl.MySQLDialect;
import org.evdevia.jdbc2xml.schema.impl.OracleDialect;

public class SchemaEngine {

	private static final Dialect[] DIALECTS = { new DerbyDialect(), new MySQLDialect(), new MSSQLServerDialect(),
			new OracleDialect() };

	private Connection connection;

	protected SchemaEngine() {
	}

	public static SchemaEngine newInstance() {
		return new SchemaEngine();
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * @return true if the connection's database holds the table
	 */
	public boolean tableExists(String tableName) throws SQLException {
		try (ResultSet rs = metaData().getTables(catalog(), schema(null), identifier(tableName),
				new String[] { "TABLE" })) {
			return rs.next();
		}
	}

	/**
	 * Reads the definition of a table from the connection's metadata.
	 * 
	 * @param schemaName the schema to look in; null for the connection's own
	 * @throws SQLException if there is no such table
	 */
	public TableInfo fetchTableInfo(String tableName, String schemaName) throws SQLException {
		DatabaseMetaData md = metaData();
		String catalog = catalog(), schema = schema(schemaName), table = identifier(tableName);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		try (ResultSet rs = md.getColumns(catalog, schema, table, null)) {
			while (rs.next())
				columns.add(new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"),
						rs.getObject("COLUMN_SIZE", Integer.class),
						rs.getObject("DECIMAL_DIGITS", Integer.class),
						rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, rs.getString("COLUMN_DEF")));
		}
		if (columns.isEmpty())
			throw new SQLException("No table [" + tableName + "] found");

		Map<Short, String> pkColumns = new TreeMap<Short, String>();
		String pkName = null;
		try (ResultSet rs = md.getPrimaryKeys(catalog, schema, table)) {
			while (rs.next()) {
				pkColumns.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				pkName = rs.getString("PK_NAME");
			}
		}
		List<ForeignKeyInfo> foreignKeys = new ArrayList<ForeignKeyInfo>();
		try (ResultSet rs = md.getImportedKeys(catalog, schema, table)) {
			while (rs.next())
				foreignKeys.add(new ForeignKeyInfo(rs.getString("FK_NAME"), rs.getString("FKCOLUMN_NAME"),
						rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME")));
		}
		List<IndexInfo> indices = new ArrayList<IndexInfo>();
		try (ResultSet rs = md.getIndexInfo(catalog, schema, table, false, false)) {
			while (rs.next())
				if (rs.getString("INDEX_NAME") != null)
					indices.add(new IndexInfo(rs.getString("INDEX_NAME"), rs.getString("COLUMN_NAME"),
							!rs.getBoolean("NON_UNIQUE"), "D".equals(rs.getString("ASC_OR_DESC")) ? "DESC" : null));
		}
		return new TableInfo(table, pkColumns.isEmpty() ? null : new PrimaryKeyInfo(pkName, String.join(",", pkColumns.values())),
				columns.toArray(new ColumnInfo[columns.size()]), foreignKeys.toArray(new ForeignKeyInfo[foreignKeys.size()]),
				indices.toArray(new IndexInfo[indices.size()]));
	}

	/**
	 * Creates the table with its columns, primary key and foreign keys, then its indices.
	 */
	public void createTable(TableInfo table) throws SQLException {
		Dialect dialect = dialect();
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
		for (ColumnInfo column : table.getColumns()) {
			sql.append(column.getName()).append(' ').append(dialect.columnType(column));
			if (column.getDefaultValue() != null)
				sql.append(" DEFAULT ").append(column.getDefaultValue());
			sql.append(column.isNullable() ? ", " : " NOT NULL, ");
		}
		PrimaryKeyInfo pk = table.getPrimaryKey();
		sql.append("CONSTRAINT ").append(pk.getName() == null ? "PK_" + table.getName() : pk.getName())
				.append(" PRIMARY KEY (").append(String.join(", ", pk.getColumns())).append(')');
		for (ForeignKeyInfo fk : table.getForeignKeys())
			sql.append(", CONSTRAINT ").append(fk.getName()).append(" FOREIGN KEY (").append(fk.getColumn())
					.append(") REFERENCES ").append(fk.getReferencedTable()).append(" (")
					.append(fk.getReferencedColumn()).append(')');
		execute(sql.append(')').toString());
		for (IndexInfo index : table.getIndices()) {
			boolean nullable = false;
			for (ColumnInfo column : table.getColumns())
				nullable |= column.getName().equals(index.getColumn()) && column.isNullable();
			execute(dialect.createIndex(table.getName(), index, nullable));
		}
	}

	/**
	 * Drops the table; its own foreign keys first if asked to.
	 */
	public void dropTable(TableInfo table, boolean dropForeignKeys) throws SQLException {
		if (dropForeignKeys)
			for (ForeignKeyInfo fk : table.getForeignKeys())
				execute(dialect().dropForeignKey(table.getName(), fk.getName()));
		execute("DROP TABLE " + table.getName());
	}

	/**
	 * @return the dialect that serves the connection's database
	 */
	private Dialect dialect() throws SQLException {
		String product = metaData().getDatabaseProductName().toLowerCase();
		for (Dialect dialect : DIALECTS)
			if (dialect.serves(product))
				return dialect;
		throw new SQLException("No dialect for database [" + product + "]");
	}

	private void execute(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}

	private DatabaseMetaData metaData() throws SQLException {
		return connection.getMetaData();
	}

	private String catalog() throws SQLException {
		String catalog = connection.getCatalog();
		return catalog == null || catalog.isEmpty() ? null : catalog;
	}

	private String schema(String schemaName) throws SQLException {
		return schemaName == null ? connection.getSchema() : identifier(schemaName);
	}

	private String identifier(String name) throws SQLException {
		if (metaData().storesUpperCaseIdentifiers())
			return name.toUpperCase();
		if (metaData().storesLowerCaseIdentifiers())
			return name.toLowerCase();
		return name;
	}
}
