/*
 * Reads and writes topic rows in the TOPIC table over JDBC, mapping each row to a TopicPOJO whose
 * reified construct is a WeakPOJOReference that holds only an id. Each query method builds or
 * fetches one prepared statement, binds its parameters in the order the generated SQL expects,
 * runs it and closes it in a finally block. A missing reified reference is written as SQL NULL,
 * and a NULL column is read back as no reference.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class TopicDAO extends AbstrPojoDAO<TopicPOJO>
{
	private static final Log	log	= LogFactory.getLog(TopicDAO.class);

	
	public TopicDAO()
	{
	}

	
	/**
	 * Returns null when no row matches. Otherwise it builds a topic from the requested id and the
	 * second result column, and leaves the reified reference unset when that column is NULL.
	 */
	public TopicPOJO get(String id) throws SQLException
	{
		// The statement comes from the base class with the id already in place, since nothing is
		// bound here before executeQuery.
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			TopicPOJO result = new TopicPOJO();
			result.setId(id);
			String reifiedId = rs.getString(2);
			if (reifiedId != null) {
				WeakPOJOReference<IReifiable> wr = new WeakPOJOReference<IReifiable>();
				wr.setId(reifiedId);
				result.setReified(wr);
			}
			return result;
		}
		finally {
			ps.close();
		}
	}


	/**
	 * Inserts one row covering every column of the table. Parameter 1 is the topic id and
	 * parameter 2 is the reified id, or SQL NULL when there is none. Returns the same pojo
	 * unchanged.
	 */
	public TopicPOJO save(TopicPOJO pojo) throws SQLException
	{
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			if (pojo.getReified() != null)
				ps.setString(2, pojo.getReified().getId());
			else
				ps.setNull(2, Types.VARCHAR);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Rewrites only column 1, the reified id, of the row whose column 0 equals the topic id.
	 * Parameter 1 is the new value and parameter 2 is the key, so this binding order assumes the
	 * SET part comes before the WHERE part.
	 */
	public TopicPOJO update(TopicPOJO pojo) throws SQLException
	{
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			if (pojo.getReified() != null)
				ps.setString(1, pojo.getReified().getId());
			else
				ps.setNull(1, Types.VARCHAR);
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Finds a topic only within one topic map. It joins the construct table to this table on their
	 * first columns, filters construct column 0 to id and column 1 to topicmapId, and selects this
	 * table's column 1. Returns null when the topic is not in that map.
	 */
	public TopicPOJO getByTopicMapId(String id, String topicmapId) throws SQLException
	{
		String statement = getSqlGenerator().innerJoin(TableRegister.CONSTRUCT.getTableName(),
				getTableInfo().getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0), SQLValue.tableColumn(
						getTableInfo(), 0)),
				SQLCondition.and(SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0),
						SQLValue.INSERT_VALUE), SQLCondition.eq(
						SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE)),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			// Bound in the order of the AND condition: the construct id first, then the topic map
			// id.
			ps.setString(1, id);
			ps.setString(2, topicmapId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			TopicPOJO result = new TopicPOJO();
			result.setId(id);
			// The topic map reference is built from the argument, not read from the result.
			WeakPOJOReference<ITopicMap> wrTm = new WeakPOJOReference<ITopicMap>();
			wrTm.setId(topicmapId);
			result.setTopicMap(wrTm);
			// Column 1 here is the single selected column, the reified id.
			String reifiedId = rs.getString(1);
			if (reifiedId != null) {
				WeakPOJOReference<IReifiable> wrReified = new WeakPOJOReference<IReifiable>();
				wrReified.setId(reifiedId);
				result.setReified(wrReified);
			}
			return result;
		}
		finally {
			ps.close();
		}
	}


	/**
	 * Reverse lookup that returns column 0 of a topic whose column 1 equals reifiedId. Returns
	 * null when nothing matches; when several rows match, the id comes from the first row
	 * returned.
	 */
	public String getTopicIdForReifiedId(String reifiedId) throws SQLException
	{
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, reifiedId);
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
	 * Points the inherited statement helpers at the TOPIC table.
	 */
	@Override
	protected TableRegister getTableInfo()
	{
		return TableRegister.TOPIC;
	}
}
