/*
 * Persists topic maps in the TOPICMAP table, where column 0 holds the map id and column 1 holds a
 * locator id. Reads return a TopicMapPOJO whose locator is a WeakPOJOReference carrying just that
 * id. Two lookups by locator report which map owns a locator and whether any map uses it. Each
 * query closes its statement in a finally block.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class TopicMapDAO extends AbstrPojoDAO<TopicMapPOJO>
{
	private static final Log	log	= LogFactory.getLog(TopicMapDAO.class);

	public TopicMapDAO()
	{
	}


	/**
	 * Returns null when no row matches. The locator reference is always set; if column 2 is NULL,
	 * its id is null.
	 */
	public TopicMapPOJO get(String id) throws SQLException
	{
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			TopicMapPOJO result = new TopicMapPOJO();
			result.setId(id);
			WeakPOJOReference<ILocator> wr = new WeakPOJOReference<ILocator>();
			wr.setId(rs.getString(2));
			result.setLocator(wr);
			return result;
		}
		finally {
			ps.close();
		}
	}


	/**
	 * Selects only the id column of rows whose locator column equals locatorId. With several
	 * matches the first row returned wins, and with none the result is null.
	 */
	public String getIdForLocator(String locatorId) throws SQLException
	{
		String statement = getSqlGenerator().select(
				getTableInfo().getTableName(),
				SQLValue.columnList(getTableInfo().getTableName(),
						getTableInfo().getColumnNames()[0]),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, locatorId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return rs.getString(1);
		}
		finally {
			ps.close();
		}
	}


	/**
	 * Requires a locator, because its id is bound unconditionally as parameter 2, after the map id
	 * as parameter 1.
	 */
	public TopicMapPOJO save(TopicMapPOJO pojo) throws SQLException
	{
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			ps.setString(2, pojo.getLocator().getId());
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Changes only the locator column. The new locator id is parameter 1 and the map id in the
	 * WHERE clause is parameter 2.
	 */
	public TopicMapPOJO update(TopicMapPOJO pojo) throws SQLException
	{
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getLocator().getId());
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Returns true as soon as one row references locatorId. All columns are selected, but only the
	 * existence of a first row is checked.
	 */
	public boolean isLocatorInUse(String locatorId) throws SQLException
	{
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, locatorId);
			ResultSet rs = ps.executeQuery();
			return rs.next();
		}
		finally {
			ps.close();
		}
	}


	@Override
	protected TableRegister getTableInfo()
	{
		return TableRegister.TOPICMAP;
	}
}
