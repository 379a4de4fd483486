/*
 * Forwards to the inherited map operations, aimed at the subject locator map table through
 * getTableInfo. getTopicIdFor yields the first construct id from the inherited join that is
 * restricted to one topic map, or null if the join finds nothing.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.maps;

import java.sql.SQLException;

import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;

public class SubjectLocatorMapDAO extends AbstrLocatorConstructMap {
	
	public String[] getLocatorIdsFor(String topicId) throws SQLException {
		return super.getRightIdsFor(topicId);
	}

	public boolean removeAllForTopicId(String topicId) throws SQLException {
		return super.removeAllForLeftId(topicId);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.SUBJECT_LOCATOR_MAP;
	}

	public String[] getTopicIdsFor(String locId) throws SQLException {
		return super.getLeftIdsFor(locId);
	}

	public String getTopicIdFor(String topicMapId, String locId) throws SQLException {
		return super.getConstructIdFor(topicMapId, locId);
	}

}
