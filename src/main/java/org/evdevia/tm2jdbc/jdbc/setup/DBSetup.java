/*
 * Command-line and programmatic tool that drops and/or creates the tm2jdbc schema. main parses the
 * dialect and options, builds a JDBC URL if none was given, and opens a connection with autocommit
 * off. It then runs dropAllTables and then setUpDB on a DBSetup wrapped around that connection. An
 * instance holds either a DataSource or a Connection. With a DataSource, each public method takes
 * a fresh connection and closes it at the end; a given Connection is reused and left open. Both
 * methods commit only when autocommit is off.
 */
package org.evdevia.tm2jdbc.jdbc.setup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.jdbc2xml.schema.Dialect;
import org.evdevia.jdbc2xml.schema.SchemaEngine;
import org.evdevia.jdbc2xml.schema.impl.DerbyDialect;
import org.evdevia.jdbc2xml.schema.impl.MSSQLServerDialect;
import org.evdevia.jdbc2xml.schema.impl.MySQLDialect;
import org.evdevia.jdbc2xml.schema.impl.OracleDialect;
import org.evdevia.tm2jdbc.jdbc.schema.SchemaCheckerBean;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;

public class DBSetup {

	public static final String OPT_DEBUG = "--debug";
	public static final String OPT_URL = "--url";
	public static final String OPT_HOST = "-h";
	public static final String OPT_PORT = "-t";
	public static final String OPT_DBNAME = "-n";
	public static final String OPT_DBDRIVER = "-d";
	public static final String OPT_DBUSER = "-u";
	public static final String OPT_DBPASSWORD = "-p";
	public static final String OPT_NO_SETUP = "--nosetup";
	public static final String OPT_DROP_DB = "--drop";
	public static final String OPT_DROP_NOERR = "--force-drop";
	public static final String OPT_HELP_LONG = "--help";
	public static final String OPT_HELP_SHORT = "-?";
	public static final String DIALECT_DERBY = "derby";
	public static final String DIALECT_MSSQL = "mssql";
	public static final String DIALECT_MYSQL = "mysql";
	public static final String DIALECT_ORACLE = "oracle";

	private static final Log log = LogFactory.getLog(DBSetup.class);

	/**
	 * When non-null, setUpDB and dropAllTables each overwrite the connection field with a new
	 * connection from here and close it in a finally block, also when they throw.
	 */
	private DataSource datasource;
	private Connection connection;

	
	/**
	 * Creates a new instance working on connections of the given data source
	 * @param dataSource
	 */
	public DBSetup(DataSource dataSource) {
		this.datasource = dataSource;
	}
	
	/**
	 * Used by main, which keeps ownership of the connection and closes it in its finally block.
	 */
	protected DBSetup(Connection connection) {
		this.connection = connection;
	}

	public static void main(String[] args) {
		String dialectString = null;
		String dbName = null;
		String dbUser = null, dbPassword = null, dbHostname = null, dbDriver = null, dbUrl = null;
		Integer dbPort = null;
		boolean isDebug = false;
		boolean dropDB = false;
		boolean ignoreErrors = false;
		boolean setupDB = true;

		// parse command line options
		if (args.length > 0) {
			int i = 0;
			// first parameter is the dialect
			dialectString = args[i++];

			// Arguments matching no option are skipped without a message.
			for (; i < args.length; i++) {
				// debugging?
				if (args[i].equals(OPT_DEBUG)) {
					isDebug = true;
				} else if (args[i].equals(OPT_DROP_DB)) {
					dropDB = true;
				} else if (args[i].equals(OPT_DROP_NOERR)) {
					dropDB = true;
					ignoreErrors = true;
				} else if (args[i].equals(OPT_NO_SETUP)) {
					setupDB = false;
				} else if (args[i].equals(OPT_DBNAME)) {
					// Value options consume the following argument, so "-n mydb" sets dbName to
					// "mydb" and the loop resumes after it.
					i++;
					dbName = args[i];
				} else if (args[i].equals(OPT_DBUSER)) {
					i++;
					dbUser = args[i];
				} else if (args[i].equals(OPT_DBPASSWORD)) {
					i++;
					dbPassword = args[i];
				} else if (args[i].equals(OPT_DBDRIVER)) {
					i++;
					dbDriver = args[i];
				} else if (args[i].equals(OPT_PORT)) {
					// The port is parsed as an Integer; a non-numeric value throws
					// NumberFormatException.
					dbPort = new Integer(args[++i]);
				} else if (args[i].equals(OPT_URL)) {
					i++;
					dbUrl = args[i];
				} else if (args[i].equals(OPT_HOST)) {
					i++;
					dbHostname = args[i];
				}
			}
		}

		// check parameters
		if (isDebug)
			System.out.println("debugging set to true.");

		boolean fail = dialectString == null || dialectString.equals(OPT_HELP_LONG) || dialectString.equals(OPT_HELP_SHORT);
		// An explicit URL excludes host, port and name; for example "--url jdbc:x -n mydb" prints
		// the usage.
		fail = fail || (dbUrl != null && (dbHostname != null || dbPort != null || dbName != null));
		// User and password are required even when a URL is given.
		fail = fail || (dbUser == null || dbPassword == null);

		if (fail) {
			System.out.println(usageString());
			return;
		}

		Dialect dbDialect = null;

		// instantiate dialect
		if (dialectString.toLowerCase().equals(DIALECT_DERBY)) {
			dbDialect = new DerbyDialect();
		} else if (dialectString.toLowerCase().equals(DIALECT_MSSQL)) {
			dbDialect = new MSSQLServerDialect();
		} else if (dialectString.toLowerCase().equals(DIALECT_MYSQL)) {
			dbDialect = new MySQLDialect();
		} else if (dialectString.toLowerCase().equals(DIALECT_ORACLE)) {
			dbDialect = new OracleDialect();
		} else {
			System.out.println("Unrecognized database dialect: "
					+ dialectString);
			return;
		}

		// Set default dbnames
		if (dbName == null) {
			dbName = "topicmaps";
		}

		// Without --url, the dialect builds the URL from host, port (either may be null) and
		// dbName, which defaults to "topicmaps".
		if (dbUrl == null)
			dbUrl = dbDialect
					.constructJDBCURL(dbHostname, dbPort, dbName, null);

		DBSetup setup = null;
		Connection cn = null;
		try {
			// A -d driver class overrides the dialect's default driver name; loading the class
			// lets DriverManager find the driver.
			Class.forName(dbDriver == null ? dbDialect.defaultDriverName()
					: dbDriver);
			cn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			// Autocommit is off so that dropAllTables and setUpDB commit their work explicitly.
			cn.setAutoCommit(false);

			setup = new DBSetup(cn);

			// The drop comes before setup, so "--drop" rebuilds an empty schema and "--drop
			// --nosetup" only removes tables.
			if (dropDB) {
				setup.dropAllTables(ignoreErrors);
			}

			if (setupDB) {
				try {
					setup.setUpDB(isDebug);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The connection is closed on every path, including after a caught SQLException.
			try {
				if (cn != null)
					cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands the connection to SchemaCheckerBean.checkSchema, then commits if autocommit is off.
	 * The connection is closed only when it came from the DataSource.
	 */
	public void setUpDB(boolean isDebug) throws SQLException, InstantiationException, IllegalAccessException{
		if ( datasource != null){
			connection = datasource.getConnection();
		}
		
		try {
			new SchemaCheckerBean(isDebug).checkSchema(connection);

			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} finally {
			if ( datasource != null )
				connection.close();
		}
	}
	

	/**
	 * Fetches table info for each TableRegister entry and drops the table through a SchemaEngine.
	 * Afterwards it commits when autocommit is off and closes a DataSource connection.
	 */
	public void dropAllTables(boolean suppressErrors) throws SQLException {
		log.info("Dropping all tables!");

		if ( datasource != null){
			connection = datasource.getConnection();
		}

		try {
			SchemaEngine engine = SchemaEngine.newInstance();
			engine.setConnection(connection);

			// go reversely through table register for deleting (to make sure
			// dependencies don't hurt us)
			List<TableRegister> tables = Arrays.asList(TableRegister.values());
			// Arrays.asList is backed by the fresh values() array, so reversing it in place is allowed
			// and affects nothing else.
			Collections.reverse(tables);

			for (TableRegister r : tables) {
				if (log.isDebugEnabled()) {
					log.debug("Preparing to drop table [" + r.getTableName() + "]");
				}
				try {
					engine.dropTable(engine.fetchTableInfo(r.getTableName(), null), true);
				} catch (SQLException e) {
					log.error("Caught SQLException while deleting table ["
							+ r.getTableName() + "]: ", e);

					// suppress errors if requested
					if (!suppressErrors) {
						throw e;
					}
				}
			}

			// This commit runs only after the loop finishes, meaning every table was handled or its
			// error was suppressed.
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} finally {
			if ( datasource != null )
				connection.close();
		}
	}

	/**
	 * Returns the usage string for the main method
	 * 
	 * @return
	 */
	public static String usageString() {
		// Lists the dialect choices, then either host/port/name or a URL, the required user and
		// password, and the optional flags.
		return "Usage: \nDBSetup {"
				+ DIALECT_DERBY
				+ "|"
				+ DIALECT_MSSQL
				+ "|"
				+ DIALECT_MYSQL
				+ "|"
				+ DIALECT_ORACLE
				+ "} { [" + OPT_HOST + " <HOSTNAME>] [" + OPT_PORT
				+ " <PORT>] [" + OPT_DBNAME + " <SCHEMA NAME>] } | {"
				+ OPT_URL + " <DATABASE-URL>} -u <USER> -p <PASSWORD> ["
				+ OPT_DBDRIVER + " <DRIVER-CLASSNAME> ]" + " [" + OPT_DEBUG
				+ "] [" + OPT_DROP_DB + "|" + OPT_DROP_NOERR + "] ["
				+ OPT_NO_SETUP + "]";
	}

}
