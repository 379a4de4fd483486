/*
 * Stores a BigInteger value in a table row keyed by the construct id, writing the number as its
 * decimal string and parsing that string back when reading. get first asks the inherited getPojo
 * for the construct and only then reads its value row. save inserts the id and the value, and
 * update rewrites the value of an existing id. The two searches join the value table to the
 * occurrence or variant table to find the ids that hold a given value. Every statement here is
 * built from the table getTableInfo returns, where column 0 is the id and column 1 the value.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value;

import java.math.BigInteger;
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
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class IntegerValueDAO extends AbstrValueDAO<BigInteger> {

	/**
	 * Shared by all instances; the isDebugEnabled checks below skip building the message string
	 * when debug logging is off.
	 */
	private static final Log log = LogFactory.getLog(IntegerValueDAO.class);

	@Override
	public IDatatypeAware<BigInteger> get(final String id) throws SQLException {
		// No construct row for the id means no pojo, so the value table is not queried for an
		// unknown id.
		final IDatatypeAware<BigInteger> pojo = this.getPojo(id);
		if (pojo == null)
			return null;
		// Closing this statement in the finally block also closes the ResultSet it produced.
		final PreparedStatement ps = this.getStatement(id);
		try {
			final ResultSet rs = ps.executeQuery();
			// A construct that getPojo finds but that has no value row also yields null, so
			// callers cannot tell these two cases apart.
			if (!rs.next())
				return null;
			// The column holds decimal text, so a number beyond the long range, such as
			// 12345678901234567890, survives the round trip; text that is not a decimal integer
			// makes the constructor throw NumberFormatException.
			final BigInteger value = new BigInteger(rs.getString(2));
			pojo.setValue(value);
			return pojo;
		} finally {
			ps.close();
		}
	}

	@Override
	public IDatatypeAware<BigInteger> save(final IDatatypeAware<BigInteger> pojo)
					throws SQLException {
		final String statement = this.getSqlGenerator().insert(
						this.getTableInfo().getTableName(),
						SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			// Parameters follow the column order of allColumns: the id first, then the value.
			ps.setString(1, pojo.getId());
			ps.setString(2, pojo.getValue().toString());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<BigInteger> update(final IDatatypeAware<BigInteger> pojo)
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
			// The SET placeholder comes before the WHERE placeholder, so the value is bound first
			// and the id second; an id with no row updates nothing, and the pojo is still
			// returned.
			ps.setString(1, pojo.getValue().toString());
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(final BigInteger value)
					throws SQLException {
		// Selects the value table's id column from rows whose id also appears in column 0 of the
		// occurrence table and whose value column equals the bound parameter.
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
		// A HashSet drops repeated ids, and the returned array has no defined order.
		final Set<String> result = new HashSet<String>();
		try {
			// Matching is on the text form; BigInteger.toString writes no leading zeros or plus
			// sign, so it equals what save wrote for the same number.
			ps.setString(1, value.toString());
			final ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}
	@Override
	public String[] getVariantIdsForValue(final BigInteger value)
					throws SQLException {
		// Same query as the occurrence search, but joined to the variant table.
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
			ps.setString(1, value.toString());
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
		// Fixes the table, and so the column layout, for every statement built in this class.
		return TableRegister.INTEGER_VALUE;
	}

}
