/*
 * Stores association roles in the ROLE table as RolePOJO objects and reads them back, either by id
 * alone or through a join with the CONSTRUCT table that also checks the topic map. A role row
 * holds an id, a type, a parent association and a player topic. Parent and player become id-only
 * WeakPOJOReference objects, and a type reference is created only when the type column is not
 * NULL. The lookups by parent, player, type and topic map each run one prepared query, return
 * distinct ids, and close their statement in a finally block.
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
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class RoleDAO extends AbstrPojoDAO<RolePOJO> {

	private static final Log log = LogFactory.getLog(RoleDAO.class);

	public RoleDAO() {
		super();
	}

	@Override
	protected TableRegister getTableInfo() {
		// Column positions used below: 0 id, 1 type, 2 parent, 3 player.
		return TableRegister.ROLE;
	}

	@Override
	public RolePOJO get(String id) throws SQLException {
		// The reads at positions 2 to 4 require the inherited statement to return the columns in
		// table order. A missing id gives null.
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			RolePOJO result = new RolePOJO();
			result.setId(id);
			// A NULL type column leaves the role untyped rather than giving it a reference without id.
			if (rs.getString(2) != null) {
				WeakPOJOReference<ITopic> wrType = new WeakPOJOReference<ITopic>();
				wrType.setId(rs.getString(2));
				result.setType(wrType);
			}
			WeakPOJOReference<IAssociation> wrParent = new WeakPOJOReference<IAssociation>();
			wrParent.setId(rs.getString(3));
			result.setParent(wrParent);
			WeakPOJOReference<ITopic> wrPlayer = new WeakPOJOReference<ITopic>();
			wrPlayer.setId(rs.getString(4));
			result.setPlayer(wrPlayer);
			return result;

		} finally {
			ps.close();
		}
	}

	@Override
	public RolePOJO save(RolePOJO pojo) throws SQLException {
		// Binds all four columns in order: id, type, parent, player.
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			// Only the type may be null. Parent and player must be set, or the chained getId calls
			// throw NullPointerException.
			if (pojo.getType() != null)
				ps.setString(2, pojo.getType().getId());
			else
				ps.setNull(2, Types.VARCHAR);
			ps.setString(3, pojo.getParent().getId());
			ps.setString(4, pojo.getPlayer().getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public RolePOJO update(RolePOJO pojo) throws SQLException {
		// The three SET placeholders come first and the WHERE id placeholder last, which is why
		// the id is parameter 4.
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
			ps.setString(3, pojo.getPlayer().getId());
			ps.setString(4, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	public RolePOJO getByTopicMapId(String id, String topicmapId) throws SQLException {
		// Joins CONSTRUCT to ROLE on the id and requires both the CONSTRUCT id and CONSTRUCT
		// column 1 to match placeholders. The select list holds only type, parent and player, so
		// the rows are read at positions 1 to 3 rather than 2 to 4 as in get.
		String statement = getSqlGenerator().innerJoin(TableRegister.CONSTRUCT.getTableName(),
				getTableInfo().getTableName(), SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0),
						SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE)),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.tableColumn(getTableInfo(), 2),
						SQLValue.tableColumn(getTableInfo(), 3)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			// Placeholders are bound in the order and() lists its conditions: role id first, then
			// topic map id. A role that exists under another topic map yields no row, so the
			// method returns null.
			ps.setString(1, id);
			ps.setString(2, topicmapId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			RolePOJO result = new RolePOJO();
			result.setId(id);
			{
				// The topic map reference is filled from the argument because the selected columns
				// do not include it. The braces only limit the scope of each temporary reference.
				WeakPOJOReference<ITopicMap> wrTm = new WeakPOJOReference<ITopicMap>();
				wrTm.setId(topicmapId);
				result.setTopicMap(wrTm);
			}
			// Same handling of a NULL type as in get: an untyped role gets no type reference.
			if (rs.getString(1) != null) {
				WeakPOJOReference<ITopic> wrType = new WeakPOJOReference<ITopic>();
				wrType.setId(rs.getString(1));
				result.setType(wrType);
			}
			{
				WeakPOJOReference<IAssociation> wrParent = new WeakPOJOReference<IAssociation>();
				wrParent.setId(rs.getString(2));
				result.setParent(wrParent);
			}
			{
				WeakPOJOReference<ITopic> wrPlayer = new WeakPOJOReference<ITopic>();
				wrPlayer.setId(rs.getString(3));
				result.setPlayer(wrPlayer);
			}
			return result;
		} finally {
			ps.close();
		}
	}

	public String[] getByParentId(String id) throws SQLException {
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// Collects the distinct role ids for the given parent association, in no fixed order; an
		// empty array when there are none.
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
	
	public String[] getByPlayerId(String id) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("getByPlayerId(id=[" + id + "] called");
		// Matches the player column (index 3); for example, a topic that plays three roles returns
		// their three ids.
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 3), SQLValue.INSERT_VALUE));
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

	public String[] getAllForTypeId(String id) throws SQLException {
		if (log.isDebugEnabled()) 
			log.debug("getAllForTypeId(id=[" + id + "]) called");
		// Matches the type column (index 1).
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

	public String[] getAllTypeIdsForRolesInTopicMap(String topicMapId) throws SQLException {
		// Returns the distinct type ids of roles whose id appears in CONSTRUCT with column 1 equal
		// to topicMapId. An untyped role adds a null entry.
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
