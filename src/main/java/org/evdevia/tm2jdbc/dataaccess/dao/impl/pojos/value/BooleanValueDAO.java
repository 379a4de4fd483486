/*
 * Persists one boolean per id and returns the ids of occurrences or variants whose stored boolean
 * equals a given one. get fills the base object from getPojo with the second result column; save
 * inserts the id and value, and update rewrites the value column for an id. The two lookups differ
 * only in the table they join: each joins on the id column, filters on the value column and
 * collects the value table's ids. Every call prepares its own statement and closes it in a finally
 * block.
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

public class BooleanValueDAO extends AbstrValueDAO<Boolean> {
	private static final Log log = LogFactory.getLog(BooleanValueDAO.class);

	@Override
	public IDatatypeAware<Boolean> get(String id) throws SQLException {
		IDatatypeAware<Boolean> pojo = getPojo(id);
		if (pojo == null)
			return null;
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// getBoolean turns an SQL NULL into false, so a missing value reads back as false.
			pojo.setValue(rs.getBoolean(2));
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<Boolean> save(IDatatypeAware<Boolean> pojo) throws SQLException {

		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			// The Boolean is unboxed here, so a pojo with a null value throws NullPointerException
			// before the insert runs.
			ps.setBoolean(2, pojo.getValue());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<Boolean> update(IDatatypeAware<Boolean> pojo) throws SQLException {
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
			SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			// The value is parameter 1 for the SET clause and the id is parameter 2 for the WHERE
			// clause.
			ps.setBoolean(1, pojo.getValue());
			ps.setString(2, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(Boolean value) throws SQLException {
		String statement = getSqlGenerator().innerJoin(
				getTableInfo().getTableName(), 
				TableRegister.OCCURRENCE.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.OCCURRENCE, 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// Each id is collected once, even if the join repeats it; the array order is unspecified.
		Set<String> result = new HashSet<String>();
		try {
			// The query has one placeholder, for the value column; a null argument throws
			// NullPointerException on unboxing.
			ps.setBoolean(1, value);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getVariantIdsForValue(Boolean value) throws SQLException {
		// Same query as the occurrence lookup, joined against the variant table instead, so it
		// returns ids of variant rows with the given value.
		String statement = getSqlGenerator().innerJoin(
				getTableInfo().getTableName(), 
				TableRegister.VARIANT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.VARIANT, 0)),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setBoolean(1, value);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.BOOLEAN_VALUE;
	}
}
