/*
 * Tests DBSetup against an embedded Derby database in a per-test temporary folder, both through
 * its command-line entry point and through its DataSource methods. Helpers build the argument
 * array, connect as the same user, list the tables of schema SA and flatten query rows to strings.
 * Each test then compares what a run left in the database with the TableRegister tables and the
 * vocabulary enums.
 */
package org.evdevia.tm2jdbc.jdbc.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.tm2jdbc.voc.uri.BaseURI;
import org.evdevia.tm2jdbc.voc.uri.SubjectIdentifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBSetupTest {

	/**
	 * JUnit gives each test a fresh folder, so every test starts without a database.
	 */
	@TempDir
	Path dir;

	private String db() {
		return dir.resolve("db").toString();
	}

	private void dbSetup(String... options) {
		// Seven fixed slots hold the dialect and three option pairs, and the extra options follow;
		// dbSetup("--drop") gives eight arguments: derby -n <db> -u sa -p sa --drop.
		String[] args = new String[options.length + 7];
		args[0] = "derby";
		System.arraycopy(new String[] { "-n", db(), "-u", "sa", "-p", "sa" }, 0, args, 1, 6);
		System.arraycopy(options, 0, args, 7, options.length);
		DBSetup.main(args);
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:derby:" + db(), "sa", "sa");
	}

	private static Set<String> tables(Connection c) throws SQLException {
		Set<String> tables = new HashSet<String>();
		// Derby files an unquoted user's tables under the upper-cased user name, so "SA" finds the
		// tables made as sa.
		try (ResultSet rs = c.getMetaData().getTables(null, "SA", null, new String[] { "TABLE" })) {
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
		}
		return tables;
	}

	private static List<String> rows(Connection c, String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				// The first column starts the row and later ones are appended after a space, so
				// VERSION 1.01 and SERIALNR 1 read "1.01 1".
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(' ').append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private static Set<String> allTables() {
		Set<String> names = new HashSet<String>();
		for (TableRegister r : TableRegister.values())
			names.add(r.getTableName());
		return names;
	}

	@Test
	void mainCreatesTheSchemaAndRunsTheUpdateOnce() throws Exception {
		dbSetup();
		// The second run must add no second set of locators and no second history row.
		dbSetup();
		try (Connection c = connect()) {
			assertEquals(allTables(), tables(c));
			Set<String> expected = new HashSet<String>();
			for (BaseURI u : BaseURI.values())
				expected.add(u.toString());
			for (SubjectIdentifier u : SubjectIdentifier.values())
				expected.add(u.toString());
			for (DataType u : DataType.values())
				expected.add(u.toString());
			List<String> iris = rows(c, "SELECT IRI FROM LOCATOR");
			assertEquals(expected, new HashSet<String>(iris));
			// Set equality alone would hide duplicate IRIs, and comparing the list size catches
			// them.
			assertEquals(expected.size(), iris.size());
			assertEquals(List.of("1.01 1"), rows(c, "SELECT VERSION, SERIALNR FROM SCHEMA_HISTORY"));
		}
	}

	@Test
	void dropStopsAtAMissingTableWhereForceDropGoesOn() throws Exception {
		dbSetup();
		// Drops every table, and --nosetup keeps the run from creating them again.
		dbSetup("--drop", "--nosetup");
		try (Connection c = connect()) {
			assertTrue(tables(c).isEmpty());
		}
		// With all tables already gone, plain --drop leaves the database empty, so setup does not
		// run after the failed drop.
		dbSetup("--drop");
		try (Connection c = connect()) {
			assertTrue(tables(c).isEmpty());
		}
		// Force-drop goes past the missing tables and then sets the schema up again.
		dbSetup("--force-drop");
		try (Connection c = connect()) {
			assertEquals(allTables(), tables(c));
		}
	}

	@Test
	void setUpAndDropFromCodeOnADataSource() throws Exception {
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName(db());
		// Lets the data source create the database on its first connection.
		ds.setCreateDatabase("create");
		ds.setUser("sa");
		ds.setPassword("sa");
		DBSetup setup = new DBSetup(ds);
		setup.setUpDB(false);
		try (Connection c = connect()) {
			assertEquals(allTables(), tables(c));
		}
		setup.dropAllTables(false);
		try (Connection c = connect()) {
			assertTrue(tables(c).isEmpty());
		}
	}

	private static String printed(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The finally block restores System.out even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			DBSetup.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void usageAndUnknownDialect() {
		String usage = DBSetup.usageString();
		assertTrue(printed().contains(usage));
		assertTrue(printed("--help").contains(usage));
		// The test expects usage here for a missing password, and on the next line for both --url
		// and -n given.
		assertTrue(printed("derby", "-u", "sa").contains(usage));
		assertTrue(printed("derby", "--url", "jdbc:derby:x", "-n", "x", "-u", "sa", "-p", "sa").contains(usage));
		String unknown = printed("db2", "-u", "sa", "-p", "sa");
		// trim removes surrounding whitespace such as a line end.
		assertEquals("Unrecognized database dialect: db2", unknown.trim());
		assertFalse(unknown.contains(usage));
	}
}
