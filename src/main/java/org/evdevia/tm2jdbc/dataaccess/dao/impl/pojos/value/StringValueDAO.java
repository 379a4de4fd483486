/*
 * Keeps string values in a table keyed by the construct id, storing the text as it is, with no
 * conversion either way. get relies on the inherited getPojo to find the construct before it reads
 * the value row. save inserts the id and the text, and update replaces the text for an id. The two
 * searches list the ids of occurrences or variants whose value equals the given text. In the table
 * from getTableInfo, column 0 is the id and column 1 the text.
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
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public class StringValueDAO extends AbstrValueDAO<String> {

	private static final Log log = LogFactory.getLog(StringValueDAO.class);

	@Override
	public IDatatypeAware<String> get(final String id) throws SQLException {
		final IDatatypeAware<String> pojo = this.getPojo(id);
		if (pojo == null)
			return null;
		// The statement from getStatement is closed in the finally block, which also closes its
		// ResultSet.
		final PreparedStatement ps = this.getStatement(id);
		try {
			final ResultSet rs = ps.executeQuery();
			// A construct without a value row returns null, the same result as an id with no
			// construct.
			if (!rs.next())
				return null;
			// No parsing happens, so unlike the integer and timestamp readers this read cannot
			// fail because of what column 2 contains.
			pojo.setValue(rs.getString(2));
			return pojo;
		} finally {
			ps.close();
		}
	}

	@Override
	public IDatatypeAware<String> save(final IDatatypeAware<String> pojo)
					throws SQLException {
		final String statement = this.getSqlGenerator().insert(
						this.getTableInfo().getTableName(),
						SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			// Bound in the column order of allColumns: the id, then the text.
			ps.setString(1, pojo.getId());
			ps.setString(2, pojo.getValue());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<String> update(final IDatatypeAware<String> pojo)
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
			// The text goes to the SET placeholder and the id to the WHERE placeholder, in the
			// order they appear in the statement.
			ps.setString(1, pojo.getValue());
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(final String value)
					throws SQLException {
		// Inner join on the id column of both tables, filtered on the text column, returning the
		// value table's ids.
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
		// Collecting into a HashSet drops duplicates; the result has no defined order.
		final Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, value);
			final ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}
	@Override
	public String[] getVariantIdsForValue(final String value)
					throws SQLException {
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
			// The text is bound unchanged, so whether case or trailing spaces count is decided by
			// the database's comparison, not by this code.
			ps.setString(1, value);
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
		// Sets the table that all the statements in this class use.
		return TableRegister.STRING_VALUE;
	}

}
