/*
 * Maps rows of the NAME table to NamePOJO objects and back over JDBC. It reads one row by id,
 * inserts and updates a row, and looks up name or type ids by parent, value, type and topic map.
 * Each method builds its SQL through the inherited SQL generator, prepares it on the inherited
 * connection, binds values by position and closes the statement in a finally block, so a thrown
 * SQLException still releases it. Related topics are held as WeakPOJOReference objects that carry
 * only an id, so reading a name runs a single query.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class NameDAO extends AbstrPojoDAO<NamePOJO> {

	private static final Log log = LogFactory.getLog(NameDAO.class);

	public NameDAO() {
		super();
	}

	@Override
	protected TableRegister getTableInfo() {
		// Every query below takes its table name and column positions from this register entry:
		// index 0 is the id, 1 the type, 2 the parent and 3 the value, as the update's SET list
		// and WHERE clause show.
		return TableRegister.NAME;
	}

	@Override
	public NamePOJO get(String id) throws SQLException {
		// The inherited statement must return id, type, parent and value in that order, because
		// the reads below go by position 2 to 4. An id with no row returns null.
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			NamePOJO result = new NamePOJO();
			result.setId(id);
			WeakPOJOReference<ITopic> wrType = new WeakPOJOReference<ITopic>();
			wrType.setId(rs.getString(2));
			result.setType(wrType);
			WeakPOJOReference<ITopic> wrParent = new WeakPOJOReference<ITopic>();
			wrParent.setId(rs.getString(3));
			result.setParent(wrParent);
			result.setValue(rs.getString(4));
			return result;

		} finally {
			// Closing the statement also closes its result set, and this runs on the early null
			// return as well.
			ps.close();
		}
	}

	@Override
	public NamePOJO save(NamePOJO pojo) throws SQLException {
		// The insert lists all four columns, so parameters 1 to 4 are bound in column order: id,
		// type, parent, value.
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			// An untyped name stores SQL NULL in the type column. The parent has no such check and
			// must be set, or getParent().getId() throws NullPointerException before the insert
			// runs.
			if (pojo.getType() != null)
				ps.setString(2, pojo.getType().getId());
			else
				ps.setNull(2, Types.VARCHAR);
			ps.setString(3, pojo.getParent().getId());
			ps.setString(4, pojo.getValue());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Returns the same object it was given; nothing is read back from the database.
		return pojo;
	}

	@Override
	public NamePOJO update(NamePOJO pojo) throws SQLException {
		// The three SET columns type, parent and value take placeholders 1 to 3, and the WHERE
		// clause on the id comes after them, so the id is bound as parameter 4.
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.tableColumn(getTableInfo(), 2),
						SQLValue.tableColumn(getTableInfo(), 3)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			if (pojo.getType() != null)
				ps.setString(1, pojo.getType().getId());
			else
				ps.setNull(1, Types.VARCHAR);
			ps.setString(2, pojo.getParent().getId());
			ps.setString(3, pojo.getValue());
			ps.setString(4, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	public String[] getIdsForParentId(String id) throws SQLException {
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// The set collapses duplicate ids. The returned array has no fixed order and is empty when
		// no name has this parent.
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getIdsForValue(String value) throws SQLException {
		// Matches the value column (index 3) by exact equality; for example, two names both valued
		// "Paris" yield both of their ids.
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 3), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getAllForTypeId(String id) throws SQLException {
		if (log.isDebugEnabled()) 
			log.debug("getAllForTypeId(id=[" + id + "]) called");
		// Filters on the type column (index 1) and returns the distinct ids of the names with that
		// type.
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getAllTypeIdsForNamesInTopicMap(String topicMapId) throws SQLException {
		// Joins name rows to CONSTRUCT rows with the same id and keeps those whose CONSTRUCT
		// column 1 equals the topic map id, selecting only the type column. Five names sharing two
		// types return two ids, and untyped names add one null entry to the set.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(),
				TableRegister.CONSTRUCT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.CONSTRUCT, 0)),
				SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, topicMapId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

}
