/*
 * One update of the schema: it brings the schema to its target version on the schema engine's
 * connection, and issues no commit itself. SchemaCheckerBean runs the updates that are newer than
 * the version recorded in SCHEMA_HISTORY and records each.
 */
package org.evdevia.tm2jdbc.jdbc.schema;

import java.sql.SQLException;

import org.evdevia.jdbc2xml.schema.SchemaEngine;

public interface SchemaUpdateSnippet {

	String getTargetVersion();

	String getUpdateComment();

	void performUpdate(SchemaEngine schemaEngine) throws SQLException;
}
