/*
 * Maintains and queries the topic map locator table, in which hasMap binds the locator id to
 * column 0 and the topic map id to column 1. The add, get and remove methods forward to the
 * inherited left and right id operations, while hasMap runs its own select on the inherited
 * connection.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.maps;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.evdevia.tm2jdbc.dataaccess.dao.AbstrMapDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class TopicMapLocatorMapDAO extends AbstrMapDAO {

	public boolean addAllForTopicMapId(String topicMapId, String[] locatorIds) throws SQLException {
		return super.addAllForRightId(locatorIds, topicMapId);
	}

	public String[] getTopicMapIdsFor(String locatorId) throws SQLException {
		return super.getRightIdsFor(locatorId);
	}

	public String[] getLocatorIdsFor(String topicMapId) throws SQLException {
		return super.getLeftIdsFor(topicMapId);
	}

	public boolean removeAllForTopicMapId(String topicMapId) throws SQLException {
		return super.removeAllForRightId(topicMapId);
	}

	public boolean hasMap(String locatorId, String topicMapId) throws SQLException {
		// Both columns must match, so a row comes back only for that exact locator and topic map
		// pair, and the first row found is enough for true.
		String statement = getSqlGenerator().select(getTableInfo().getTableName(), SQLValue.allColumns(getTableInfo()),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE)));
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, locatorId);
			ps.setString(2, topicMapId);
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} finally {
			// Closed also when binding or executing throws.
			ps.close();
		}
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.TOPICMAP_LOCATOR_MAP;
	}

}
