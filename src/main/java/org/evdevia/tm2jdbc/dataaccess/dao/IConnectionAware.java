/*
 * Contract for DAOs that are given a JDBC connection and an SQL generator before use.
 */
package org.evdevia.tm2jdbc.dataaccess.dao;

import java.sql.Connection;

import org.evdevia.tm2jdbc.util.sql.SQLStatementGenerator;

public interface IConnectionAware {

	public abstract void setConnection(Connection conn);

	public abstract SQLStatementGenerator getSqlGenerator();

	public abstract void setSqlGenerator(SQLStatementGenerator sqlGenerator);

}
