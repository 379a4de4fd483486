/*
 * Seeds the locator table with one row per constant of BaseURI, SubjectIdentifier and DataType,
 * using each constant's string form as the IRI. performUpdate builds a LocatorDAO on the schema
 * engine's own connection and saves new locators in three passes. It issues no commit itself.
 */
package org.evdevia.tm2jdbc.jdbc.schema.updates;

import java.sql.SQLException;

import org.evdevia.jdbc2xml.schema.SchemaEngine;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.LocatorDAO;
import org.evdevia.tm2jdbc.jdbc.schema.SchemaUpdateSnippet;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.util.sql.SQLStatementGenerator;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.tm2jdbc.voc.uri.BaseURI;
import org.evdevia.tm2jdbc.voc.uri.SubjectIdentifier;

public class SchemaUpdate_1_01 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "1.01";
	}

	public String getUpdateComment() {
		return "Adding URIs to the locator table";
	}

	public void performUpdate(SchemaEngine schemaEngine) throws SQLException {
		LocatorDAO dao = new LocatorDAO();
		dao.setConnection(schemaEngine.getConnection());
		// The ISO dialect is used whatever database the engine is connected to.
		dao.setSqlGenerator(new SQLStatementGenerator(SQLDialect.ISO));
		
		// Every constant gets a fresh LocatorPOJO; nothing here checks whether an IRI is already
		// stored.
		for (BaseURI baseUri : BaseURI.values()) {
			LocatorPOJO l = new LocatorPOJO();
			l.setIRI(baseUri.toString());
			dao.save(l);
		}

		for (SubjectIdentifier si : SubjectIdentifier.values()) {
			LocatorPOJO l = new LocatorPOJO();
			l.setIRI(si.toString());
			dao.save(l);
		}

		for (DataType dt : DataType.values()) {
			LocatorPOJO l = new LocatorPOJO();
			l.setIRI(dt.toString());
			dao.save(l);
		}
	}

}
