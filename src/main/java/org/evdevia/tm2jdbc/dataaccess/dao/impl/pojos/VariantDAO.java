/*
 * Stores name variants in the VARIANT table as four columns: variant id, parent name id, datatype
 * index and locator id. Reading turns the stored datatype index back into the matching
 * GenericVariantPOJO instance, and writing stores the pojo's datatype index, so both directions
 * must use the same index numbering. The references to the parent name and the locator hold ids
 * only.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class VariantDAO extends AbstrPojoDAO<GenericVariantPOJO<?>>
{
	private static final Log	log	= LogFactory.getLog(VariantDAO.class);

	
	public VariantDAO()
	{
	}

	
	/**
	 * Returns null when no row matches. The datatype index in column 3 is read first because it
	 * decides which variant instance is created; the id and references are filled in afterwards.
	 */
	public GenericVariantPOJO<?> get(String id) throws SQLException
	{
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			int datatypeIndex = rs.getInt(3);
			GenericVariantPOJO<?> result = GenericVariantPOJO.getInstanceByIndex(datatypeIndex);
			result.setId(id);
			WeakPOJOReference<IName> wrParent = new WeakPOJOReference<IName>();
			wrParent.setId(rs.getString(2));
			result.setParent(wrParent);
			WeakPOJOReference<ILocator> wrLocator = new WeakPOJOReference<ILocator>();
			wrLocator.setId(rs.getString(4));
			result.setLocator(wrLocator);
			return result;
		}
		finally {
			ps.close();
		}
	}


	/**
	 * Binds all four columns in table order, and parent, datatype and locator must all be set
	 * because each is dereferenced. Example: a variant v1 under name n1 with datatype index 2 and
	 * locator l1 binds v1, n1, 2, l1.
	 */
	public GenericVariantPOJO<?> save(GenericVariantPOJO<?> pojo) throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug("save(pojo=[" + pojo + "]) called");
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			ps.setString(2, pojo.getParent().getId());
			ps.setInt(3, pojo.getDatatype().getIndex());
			ps.setString(4, pojo.getLocator().getId());
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Rewrites columns 1 to 3 of the row keyed by column 0. The three new values take parameters 1
	 * to 3 and the id takes parameter 4, following the SET-then-WHERE order.
	 */
	public GenericVariantPOJO<?> update(GenericVariantPOJO<?> pojo) throws SQLException
	{
		String statement = getSqlGenerator().update(
				getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1),
						SQLValue.tableColumn(getTableInfo(), 2),
						SQLValue.tableColumn(getTableInfo(), 3)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getParent().getId());
			ps.setInt(2, pojo.getDatatype().getIndex());
			ps.setString(3, pojo.getLocator().getId());
			ps.setString(4, pojo.getId());
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		return pojo;
	}


	/**
	 * Collects the ids of every variant whose parent column equals the given name id.
	 */
	public String[] getIdsForNameId(String id) throws SQLException
	{
		String statement = getSqlGenerator().select(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// A set drops duplicate ids and gives no ordering. With no match the result is an empty
		// array, never null.
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		}
		finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	
	@Override
	protected TableRegister getTableInfo()
	{
		return TableRegister.VARIANT;
	}
}
