/*
 * Reads and writes rows of the OCCURRENCE table as GenericOccurrencePOJO objects, whose concrete
 * class is chosen from a stored datatype index. save and update write the datatype's index, and
 * get reads it back to pick the instance, so an index must map to the same datatype on both sides.
 * Type, parent and locator are held as id-only WeakPOJOReference objects, and the lookup methods
 * return distinct occurrence ids or type ids. Every statement is closed in a finally block.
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
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class OccurrenceDAO extends AbstrPojoDAO<GenericOccurrencePOJO<?>> {

	private static final Log log = LogFactory.getLog(OccurrenceDAO.class);

	public OccurrenceDAO() {
		super();
	}

	@Override
	protected TableRegister getTableInfo() {
		// The column positions used below are 0 id, 1 type, 2 parent, 3 datatype index and 4
		// locator, matching the update's SET list.
		return TableRegister.OCCURRENCE;
	}

	@Override
	public GenericOccurrencePOJO<?> get(String id) throws SQLException {
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			// The datatype index is read first because it decides which subclass is created. A
			// NULL column reads as 0 through getInt.
			int datatypeIndex = rs.getInt(4);
			GenericOccurrencePOJO<?> result = GenericOccurrencePOJO.getInstanceByIndex(datatypeIndex);
			result.setId(id);
			WeakPOJOReference<ITopic> wrType = new WeakPOJOReference<ITopic>();
			wrType.setId(rs.getString(2));
			result.setType(wrType);
			WeakPOJOReference<ITopic> wrParent = new WeakPOJOReference<ITopic>();
			wrParent.setId(rs.getString(3));
			result.setParent(wrParent);
			WeakPOJOReference<ILocator> wrLocator = new WeakPOJOReference<ILocator>();
			// The locator id comes from result column 5. The result gets a reference to its
			// locator, not a value of its own.
			wrLocator.setId(rs.getString(5));
			result.setLocator(wrLocator);
			return result;

		} finally {
			ps.close();
		}
	}

	@Override
	public GenericOccurrencePOJO<?> save(GenericOccurrencePOJO<?> pojo) throws SQLException {
		// Parameters follow the five table columns in order: id, type, parent, datatype index,
		// locator.
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			// Only the type may be absent and is then stored as NULL. Parent, datatype and locator
			// must be set, or the chained getter calls throw NullPointerException.
			if (pojo.getType() != null)
				ps.setString(2, pojo.getType().getId());
			else
				ps.setNull(2, Types.VARCHAR);
			ps.setString(3, pojo.getParent().getId());
			ps.setInt(4, pojo.getDatatype().getIndex());
			ps.setString(5, pojo.getLocator().getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public GenericOccurrencePOJO<?> update(GenericOccurrencePOJO<?> pojo) throws SQLException {
		// The four SET placeholders come before the id placeholder of the WHERE clause, so the id
		// is bound last, as parameter 5.
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.tableColumn(getTableInfo(), 2),
						SQLValue.tableColumn(getTableInfo(), 3), SQLValue.tableColumn(getTableInfo(), 4)),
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
			ps.setInt(3, pojo.getDatatype().getIndex());
			ps.setString(4, pojo.getLocator().getId());
			ps.setString(5, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	public String[] getByParentId(String id) throws SQLException {
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// Duplicates collapse in the set. The array is unordered and empty when no occurrence has
		// this parent.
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

	public String[] getAllForTypeId(String id) throws SQLException {
		if (log.isDebugEnabled()) 
			log.debug("getAllForTypeId(id=[" + id + "]) called");
		// Matches on the type column (index 1).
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

	public String[] getAllTypeIdsForOccurrencesInTopicMap(String topicMapId) throws SQLException {
		// Inner join on matching ids, restricted to CONSTRUCT rows whose column 1 equals
		// topicMapId. Only distinct type ids are returned: four occurrences of one type give one
		// entry, and untyped occurrences contribute a null.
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
