/*
 * Queries and updates the scope map table, whose column 0 holds scoped construct ids and column 1
 * topic ids. The construct-type queries inner join it with a caller-given construct table on the
 * scoped id, so only scope rows of that kind of construct are seen. They collect results in a
 * HashSet to drop duplicates before returning an array. Each query prepares on the inherited
 * connection, binds one parameter per placeholder in order and closes the statement in a finally
 * block. The remaining public methods forward to inherited left and right id operations.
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

public class ScopeMapDAO extends AbstrMapDAO {
	private static final Log log = LogFactory.getLog(ScopeMapDAO.class);

	public ScopeMapDAO() {
		super();
	}

	public String[] getScopedIdsForConstructType(String topicId, TableRegister constructTable) throws SQLException {
		if (log.isDebugEnabled()) log.debug("getScopeIdsForConstructType(topicId=[" + topicId + "], constructTable=[" + constructTable + "]) called");
		// A null construct table skips the join and delegates to the inherited left-id lookup, so
		// no construct-kind filter applies.
		if (constructTable == null) return super.getLeftIdsFor(topicId);
		
		// A null topic id passes null instead of a condition, and the binding below is skipped to
		// match, since the join condition itself has no placeholder.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(), constructTable.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(constructTable, 0)),
				topicId == null ? null : 
					SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)));
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			if (topicId != null)
				ps.setString(1, topicId);
			if (log.isDebugEnabled()) log.debug("executing Query [" + ps.toString() + "]");
			ResultSet rs = ps.executeQuery();
			// With a null topic id, a construct scoped by several topics yields several rows, and
			// the set keeps its id once.
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}

		return result.toArray(new String[result.size()]);
	}

	public String[] getScopedIdsForAnyOfScope(String[] topicIds, TableRegister constructTable) throws SQLException {
		if (log.isDebugEnabled()) log.debug("getScopedIdsForAnyOfScope(topicIds=[" + topicIds + "], constructTable=[" + constructTable + "]) called");
		
		// One identical equality condition per topic id, joined with OR, gives one placeholder per
		// id, bound in array order below.
		SQLCondition[] topicQueries = new SQLCondition[topicIds.length];
		Arrays.fill(topicQueries, SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(), constructTable.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(constructTable, 0)),
				SQLCondition.or(topicQueries),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)));
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			for (int i = 0; i < topicIds.length; i++)
				ps.setString(i + 1, topicIds[i]);
			if (log.isDebugEnabled()) log.debug("executing Query [" + ps.toString() + "]");
			ResultSet rs = ps.executeQuery();
			// A construct matching several of the topics comes back once per topic; the set
			// removes the repeats, e.g. topics {A,B} and rows (s1,A),(s1,B),(s2,B) yield {s1,s2}.
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	/*
	 * Returns the ids of the scoped constructs whose scope contains all of the given topics.
	 */
	public String[] getScopedIdsForExactScope(String[] topicIds, TableRegister constructTable) throws SQLException {
		if (log.isDebugEnabled()) log.debug("getScopedIdsForAnyOfScope(topicIds=[" + topicIds + "], constructTable=[" + constructTable + "]) called");
		
		SQLCondition[] topicQueries = new SQLCondition[topicIds.length];
		Arrays.fill(topicQueries, SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		// Both map columns are selected so each row tells which requested topic matched which
		// scoped id.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(), constructTable.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(constructTable, 0)),
				SQLCondition.or(topicQueries),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(getTableInfo(), 1)));
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		if (log.isDebugEnabled()) log.debug("SQL Statement=[" + statement + "]");
		Map<String, Set<String>> topicIdsByScopedId = new HashMap<String, Set<String>>();
		Set<String> result = new HashSet<String>();
		try {
			for (int i = 0; i < topicIds.length; i++)
				ps.setString(i + 1, topicIds[i]);
			if (log.isDebugEnabled()) log.debug("executing Query [" + ps.toString() + "]");
			ResultSet rs = ps.executeQuery();
			// Groups the matched topic ids by scoped id, creating the set on the first row of each
			// id.
			while (rs.next()) {
				String scopedId = rs.getString(1);
				String topicId = rs.getString(2);
				if (topicIdsByScopedId.containsKey(scopedId))
					topicIdsByScopedId.get(scopedId).add(topicId);
				else {
					Set<String> tIds = new HashSet<String>();
					tIds.add(topicId);
					topicIdsByScopedId.put(scopedId, tIds);
				}
			}

			// A scoped id is kept only if its matched topics cover every requested id: for topics
			// {A,B} and rows (s1,A),(s1,B),(s2,A), s1 is kept and s2 dropped. Topics outside the
			// request are filtered out by the OR condition, so a construct scoped by {A,B,C} also
			// passes.
			List<String> idList = Arrays.asList(topicIds);
			for (String id : topicIdsByScopedId.keySet()) {
				if (topicIdsByScopedId.get(id).containsAll(idList))
					result.add(id);
			}
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}


	/*
	 * This method delivers all topic Ids which are scoped in the given constructs.
	 * 
	 * @param constructTable
	 * 		specifies the table where to search for the constructs (name, occurrence, association)
	 * @return
	 * 		an array of String's containing all topics ids from the constructs
	 */
	public String[] getAllTopicIdsForConstructType(TableRegister constructTable) throws SQLException {
		// Passes null as the condition and binds no parameters; the set returns each topic id once
		// even when it scopes many constructs of this kind.
		String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(), constructTable.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(constructTable, 0)),
				null,
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)));
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();		
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	public boolean addAllForScopedId(String scopedId, String[] topicIds) throws SQLException {
		return super.addAllForLeftId(scopedId, topicIds);
	}

	public String[] getScopedIdsFor(String topicId) throws SQLException {
		return super.getLeftIdsFor(topicId);
	}

	public String[] getTopicIdsFor(String scopedId) throws SQLException {
		return super.getRightIdsFor(scopedId);
	}

	public boolean removeAllForScopedId(String scopedId) throws SQLException {
		return super.removeAllForLeftId(scopedId);
	}

	public boolean removeAllForTopicId(String topicId) throws SQLException {
		return super.removeAllForRightId(topicId);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.SCOPE_MAP;
	}

}
