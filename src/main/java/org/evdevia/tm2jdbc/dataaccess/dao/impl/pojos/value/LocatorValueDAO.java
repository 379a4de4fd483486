/*
 * Stores a locator reference as the locator's id in a value row keyed by the construct id. get
 * looks up the construct through the inherited getPojo, then reads the row and wraps the stored id
 * in a new WeakPOJOReference without loading the locator itself. save and update write the
 * referenced id back. The two searches join to the occurrence or variant table to find the ids
 * whose value points at a given locator id. In the table from getTableInfo, column 0 is the
 * construct id and column 1 the locator id.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrValueDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class LocatorValueDAO extends AbstrValueDAO<WeakPOJOReference<ILocator>> {
	
	private static final Log log = LogFactory.getLog(LocatorValueDAO.class);
	@Override
	public IDatatypeAware<WeakPOJOReference<ILocator>> get(final String id) throws SQLException {
		// Returning null for an unknown construct means the value table is never queried for it.
		final IDatatypeAware<WeakPOJOReference<ILocator>> pojo = this.getPojo(id);
		if (pojo == null)
			return null;
		final PreparedStatement ps = this.getStatement(id);
		try {
			final ResultSet rs = ps.executeQuery();
			// A construct without a value row also returns null, the same result as an unknown id.
			if (!rs.next())
				return null;
			final String lId = rs.getString(2);
			// Only the id is set, so each read gives a new reference object whose locator is not
			// loaded here; two reads of the same row give distinct objects with equal ids.
			final WeakPOJOReference<ILocator> value = new WeakPOJOReference<ILocator>();
			value.setId(lId);
			pojo.setValue(value);
			return pojo;
		} finally {
			ps.close();
		}
	}

	@Override
	public IDatatypeAware<WeakPOJOReference<ILocator>> save(final IDatatypeAware<WeakPOJOReference<ILocator>> pojo)
					throws SQLException {
		final String statement = this.getSqlGenerator().insert(
						this.getTableInfo().getTableName(),
						SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			ps.setString(1, pojo.getId());
			// Only the reference's id is written; a null value throws on this line before
			// executeUpdate runs, and the finally block still closes the statement.
			ps.setString(2, pojo.getValue().getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<WeakPOJOReference<ILocator>> update(final IDatatypeAware<WeakPOJOReference<ILocator>> pojo)
					throws SQLException {
		final String statement = this.getSqlGenerator().update(
						this.getTableInfo().getTableName(),
						SQLValue.valueList(SQLValue.tableColumn(this
										.getTableInfo(), 1)),
										SQLCondition.eq(
														SQLValue.tableColumn(this.getTableInfo(), 0),
														SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			// Binding follows placeholder order: the new locator id for the SET clause, then the
			// construct id for the WHERE clause.
			ps.setString(1, pojo.getValue().getId());
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(final WeakPOJOReference<ILocator> value)
					throws SQLException {
		// Joins value rows to occurrence rows on the construct id and keeps those whose stored
		// locator id equals the parameter, returning the value table's id column.
		final String statement = this.getSqlGenerator().innerJoin(
						this.getTableInfo().getTableName(),
						TableRegister.OCCURRENCE.getTableName(),
						SQLCondition.eq(
										SQLValue.tableColumn(this.getTableInfo(), 0),
										SQLValue.tableColumn(TableRegister.OCCURRENCE, 0)),
										SQLCondition.eq(
														SQLValue.tableColumn(this.getTableInfo(), 1),
														SQLValue.INSERT_VALUE),
														SQLValue.valueList(SQLValue.tableColumn(this
																		.getTableInfo(), 0)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		// The HashSet removes repeated ids; the order of the array is undefined.
		final Set<String> result = new HashSet<String>();
		try {
			// Matching uses the locator id alone, so any reference that carries the same id finds
			// the same rows.
			ps.setString(1, value.getId());
			final ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}
	@Override
	public String[] getVariantIdsForValue(final WeakPOJOReference<ILocator> value)
					throws SQLException {
		// Variant counterpart of the occurrence search; only the joined table differs.
		final String statement = this.getSqlGenerator().innerJoin(
						this.getTableInfo().getTableName(),
						TableRegister.VARIANT.getTableName(),
						SQLCondition.eq(
										SQLValue.tableColumn(this.getTableInfo(), 0),
										SQLValue.tableColumn(TableRegister.VARIANT, 0)),
										SQLCondition.eq(
														SQLValue.tableColumn(this.getTableInfo(), 1),
														SQLValue.INSERT_VALUE),
														SQLValue.valueList(SQLValue.tableColumn(this
																		.getTableInfo(), 0)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		final Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, value.getId());
			final ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}
	@Override
	protected TableRegister getTableInfo() {
		// Determines the table, and so the column positions 0 and 1, that every statement in this
		// class relies on.
		return TableRegister.LOCATOR_VALUE;
	}

}
