/*
 * Queries and maintains the topic type map table, where column 0 holds type ids and column 1
 * instance ids, as the selects and joins below use them. The topic map queries inner join one of
 * these columns with the construct table's id and filter the construct's column 1 by topic map id.
 * The type queries filter column 0 with one ORed placeholder per requested type. Every query
 * prepares on the inherited connection, binds parameters in placeholder order, gathers ids in a
 * HashSet to drop duplicates and closes the statement in a finally block.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.maps;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrMapDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class TopicTypeMapDAO extends AbstrMapDAO {
	private static final Log log = LogFactory.getLog(TopicTypeMapDAO.class);

	public String[] getTypeIdsForTopicMapId(String topicMapId) throws SQLException {
		// Joining on column 0 keeps types whose own construct row belongs to the topic map, and a
		// type used by many instances is returned once.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(),
				TableRegister.CONSTRUCT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.CONSTRUCT, 0)),
				SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)));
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

	public String[] getInstanceIdsForTopicMap(String topicMapId) throws SQLException {
		// Here the join uses column 1, so it is the instance's construct row that must belong to
		// the topic map.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(),
				TableRegister.CONSTRUCT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.tableColumn(TableRegister.CONSTRUCT, 0)),
				SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)));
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

	// returns the instances that have all of the given types
	public String[] getIdsForExactTypes(String[] topicIds) throws SQLException {
		if (log.isDebugEnabled()) log.debug("getTypedIdsForExactScope(topicIds=[" + topicIds + "] called");

		// A requested type id that matches no row adds nothing to the query but makes the coverage
		// check below fail for every instance.
		SQLCondition[] topicQueries = new SQLCondition[topicIds.length];
		Arrays.fill(topicQueries, SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(getTableInfo(), 1)),
				SQLCondition.or(topicQueries));

		PreparedStatement ps = getConnection().prepareStatement(statement);
		if (log.isDebugEnabled()) log.debug("SQL Statement=[" + statement + "]");
		Map<String, Set<String>> typeIdsByInstanceId = new HashMap<String, Set<String>>();
		Set<String> result = new HashSet<String>();
		try {
			for (int i = 0; i < topicIds.length; i++)
				ps.setString(i + 1, topicIds[i]);
			if (log.isDebugEnabled()) log.debug("executing Query [" + ps.toString() + "]");
			ResultSet rs = ps.executeQuery();
			// Column 1 is the type and column 2 the instance, in the order the select lists them.
			while (rs.next()) {
				String typeId = rs.getString(1);
				String instanceId = rs.getString(2);
				if (typeIdsByInstanceId.containsKey(instanceId))
					typeIdsByInstanceId.get(instanceId).add(typeId);
				else {
					Set<String> tIds = new HashSet<String>();
					tIds.add(typeId);
					typeIdsByInstanceId.put(instanceId, tIds);
				}
			}

			// An instance is kept only when its matched types cover all requested ids: for types
			// {T1,T2} and rows (T1,i1),(T2,i1),(T1,i2), only i1 is returned. An instance with
			// further types outside the request still passes, since the query filters those rows
			// out.
			List<String> idList = Arrays.asList(topicIds);
			for (String id : typeIdsByInstanceId.keySet()) {
				if (typeIdsByInstanceId.get(id).containsAll(idList)) result.add(id);
			}
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getIdsForAnyOfTypes(String[] topicIds) throws SQLException {
		if (log.isDebugEnabled()) log.debug("getIdsForAnyOfTypes(topicIds=[" + topicIds + "] called");

		SQLCondition[] topicQueries = new SQLCondition[topicIds.length];
		Arrays.fill(topicQueries, SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		// Selects only the instance column, so an instance with several of the requested types
		// yields several rows that the set merges into one.
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
				SQLCondition.or(topicQueries));

		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			for (int i = 0; i < topicIds.length; i++)
				ps.setString(i + 1, topicIds[i]);
			if (log.isDebugEnabled()) log.debug("executing Query [" + ps.toString() + "]");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getTypeIdsFor(String instanceId) throws SQLException {
		return super.getLeftIdsFor(instanceId);
	}

	public String[] getInstanceIdsFor(String typeId) throws SQLException {
		return super.getRightIdsFor(typeId);
	}

	public boolean removeAllForInstanceId(String instanceId) throws SQLException {
		return super.removeAllForRightId(instanceId);
	}

	public boolean removeAllForTypeId(String typeId) throws SQLException {
		return super.removeAllForLeftId(typeId);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.TOPIC_TYPE_MAP;
	}

}
