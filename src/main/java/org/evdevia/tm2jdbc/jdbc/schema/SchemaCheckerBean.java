/*
 * Brings the schema of a connection up to date: creates each table of TableRegister that is not
 * there yet, in register order, then runs each schema update whose target version is newer than the
 * last one recorded in SCHEMA_HISTORY and records it there. It neither commits nor closes the
 * connection; that is left to its caller.
 */
package org.evdevia.tm2jdbc.jdbc.schema;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.jdbc2xml.schema.SchemaEngine;
import org.evdevia.jdbc2xml.schema.TableInfo;
import org.evdevia.tm2jdbc.jdbc.schema.updates.SchemaUpdate_1_01;

public class SchemaCheckerBean {

	private static final Log log = LogFactory.getLog(SchemaCheckerBean.class);

	/**
	 * The schema updates, oldest first.
	 */
	private static final Class<?>[] UPDATES = { SchemaUpdate_1_01.class };

	private final boolean isDebug;

	public SchemaCheckerBean(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void checkSchema(Connection connection) throws SQLException, InstantiationException, IllegalAccessException {
		SchemaEngine engine = SchemaEngine.newInstance();
		engine.setConnection(connection);

		for (TableRegister r : TableRegister.values()) {
			if (!engine.tableExists(r.getTableName())) {
				debug("Creating table [" + r.getTableName() + "]");
				engine.createTable(new TableInfo(r.getTableName(), r.getPKInfo(), r.getColumnInfos(),
						r.getForeignKeyInfos(), r.getIndices()));
			}
		}

		String version = null;
		int serialNr = 0;
		try (PreparedStatement ps = connection.prepareStatement("SELECT VERSION, SERIALNR FROM "
				+ TableRegister.SCHEMA_HISTORY + " ORDER BY SERIALNR DESC");
				ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				version = rs.getString(1);
				serialNr = rs.getInt(2);
			}
		}
		debug("Schema version is [" + version + "]");

		for (Class<?> updateClass : UPDATES) {
			SchemaUpdateSnippet update = (SchemaUpdateSnippet) updateClass.newInstance();
			if (version != null && new BigDecimal(update.getTargetVersion()).compareTo(new BigDecimal(version)) <= 0)
				continue;
			debug("Updating schema to version [" + update.getTargetVersion() + "]: " + update.getUpdateComment());
			update.performUpdate(engine);
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO " + TableRegister.SCHEMA_HISTORY
					+ " (VERSION, DESCRIPTION, CREATION_DATE, SERIALNR) VALUES (?, ?, ?, ?)")) {
				ps.setString(1, update.getTargetVersion());
				ps.setString(2, update.getUpdateComment());
				ps.setDate(3, new java.sql.Date(System.currentTimeMillis()));
				ps.setInt(4, ++serialNr);
				ps.executeUpdate();
			}
			version = update.getTargetVersion();
		}
	}

	private void debug(String message) {
		if (isDebug)
			System.out.println(message);
		log.debug(message);
	}
}
