/*
 * Looks up constructs through a locator map table, which the subclass picks through getTableInfo.
 * Each query inner joins that table with the construct table, matching map column 0 to the
 * construct id and map column 1 to the locator id, and filters on the construct's column 1 as the
 * topic map. Both methods build the SQL, prepare it on the inherited connection, bind the
 * placeholders in the order the conditions list them, and close the statement in a finally block.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.maps;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrMapDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public abstract class AbstrLocatorConstructMap extends AbstrMapDAO {
	private static final Log	log	= LogFactory.getLog(AbstrLocatorConstructMap.class);
	
	/*
	 * Returns true if no construct of the given topic map is mapped to the given locator.
	 */
	public boolean isUnassignedInTopicMap(final String topicMapId, final String locatorId) throws SQLException {
		// Placeholder 1 is the locator id in map column 1 and placeholder 2 is the topic map id in
		// construct column 1, which matches the setString indexes below.
		final String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(),
				TableRegister.CONSTRUCT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.CONSTRUCT, 0)),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0))
		);
		if (log.isDebugEnabled()) {
			log.debug("executing query [" + statement + "]");
		}
		final PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, locatorId);
			ps.setString(2, topicMapId);
			final ResultSet rs = ps.executeQuery();
			// Any joined row means some construct of that topic map already uses the locator, so
			// only an empty result yields true.
			return !rs.next();
		} finally {
			ps.close();
		}
	}

	/*
	 * Returns the id of the construct mapped to the given locator within the given topic map,
	 * or null if there is none. A null topic map id matches constructs without a topic map.
	 */
	public String getConstructIdFor(final String topicMapId, final String locatorId) throws SQLException {
		// A null topic map id replaces the second placeholder with an IS NULL test, so the
		// statement then has a single parameter.
		final String statement = getSqlGenerator().innerJoin(getTableInfo().getTableName(),
				TableRegister.CONSTRUCT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.CONSTRUCT, 0)),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
						topicMapId == null 
							? SQLCondition.isNull(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1))
							: SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0))
		);
		if (log.isDebugEnabled()) {
			log.debug("executing query [" + statement + "]");
		}
		final PreparedStatement ps = getConnection().prepareStatement(statement);
		String result = null;
		try {
			ps.setString(1, locatorId);
			// The second binding is skipped for a null topic map id because no second placeholder
			// exists then.
			if (topicMapId != null) {
				ps.setString(2, topicMapId);
			}
			final ResultSet rs = ps.executeQuery();
			// Only the first row is read; if several constructs match, the one returned depends on
			// the row order the database delivers.
			if (rs.next()) {
				result = rs.getString(1);
			}
		} finally {
			ps.close();
		}
		return result;
	}
}
