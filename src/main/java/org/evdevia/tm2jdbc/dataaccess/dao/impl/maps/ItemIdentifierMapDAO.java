/*
 * Points the inherited map operations and locator lookups at the item identifier map table through
 * getTableInfo, and each public method only forwards to an inherited left or right id operation.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.maps;

import java.sql.SQLException;

import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;

public class ItemIdentifierMapDAO extends AbstrLocatorConstructMap {

	public String[] getConstructIdsFor(String locatorId) throws SQLException {
		return super.getLeftIdsFor(locatorId);
	}

	public String[] getLocatorIdsFor(String constructId) throws SQLException {
		return super.getRightIdsFor(constructId);
	}

	public boolean removeAllForConstructId(String constructId) throws SQLException {
		return super.removeAllForLeftId(constructId);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.ITEM_IDENTIFIER_MAP;
	}
}
