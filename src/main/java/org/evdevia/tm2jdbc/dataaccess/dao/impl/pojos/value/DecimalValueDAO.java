/*
 * Stores BigDecimal values exactly by splitting each one into its unscaled integer, kept as text,
 * and its scale, kept as an int, then rebuilds them on read. save and update write that pair, and
 * get combines it again through new BigDecimal(unscaled, scale). The occurrence and variant
 * lookups join the value table to the target table on the id and require both parts to be equal.
 * Matching is therefore by representation, not by numeric value. Each method prepares and closes
 * its own statement.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value;

import java.math.BigDecimal;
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

public class DecimalValueDAO extends AbstrValueDAO<BigDecimal> {
	private static final Log log = LogFactory.getLog(DecimalValueDAO.class);

	@Override
	public IDatatypeAware<BigDecimal> get(String id) throws SQLException {
		IDatatypeAware<BigDecimal> pojo = getPojo(id);
		if (pojo == null)
			return null;
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// The digits come back as text and the scale as an int: "1234" with scale 2 rebuilds
			// 12.34, and "12" with scale -2 rebuilds 1.2E+3, which is 1200. A stored string that
			// is not an integer throws NumberFormatException.
			BigInteger unscaled = new BigInteger(rs.getString(2));
			int scale = rs.getInt(3);
			BigDecimal value = new BigDecimal(unscaled, scale);

			pojo.setValue(value);
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<BigDecimal> save(IDatatypeAware<BigDecimal> pojo) throws SQLException {

		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");

		// For 12.340 this gives the digits "12340" with scale 3, so it is stored differently from
		// 12.34, which gives "1234" with scale 2. A null value throws NullPointerException here,
		// before the statement is prepared.
		String unscaled = pojo.getValue().unscaledValue().toString();
		int scale = pojo.getValue().scale();

		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			ps.setString(2, unscaled);
			ps.setInt(3, scale);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<BigDecimal> update(IDatatypeAware<BigDecimal> pojo) throws SQLException {
		// Columns 1 and 2 receive the digits and the scale; the id is bound last, for the WHERE
		// clause.
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1),
						SQLValue.tableColumn(getTableInfo(), 2)),
					SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		String unscaled = pojo.getValue().unscaledValue().toString();
		int scale = pojo.getValue().scale();

		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, unscaled);
			ps.setInt(2, scale);
			ps.setString(3, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(BigDecimal value) throws SQLException {
		// Both parts must match, so 12.34 does not find a row stored as 12.340, although the two
		// compare equal with compareTo.
		String statement = getSqlGenerator().innerJoin(
				getTableInfo().getTableName(), 
				TableRegister.OCCURRENCE.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.OCCURRENCE, 0)),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		String unscaled = value.unscaledValue().toString();
		int scale = value.scale();
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			// The placeholders follow the order of the conditions: the digits first, then the
			// scale.
			ps.setString(1, unscaled);
			ps.setInt(2, scale);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		// A set removes ids the join returns more than once; the array order is unspecified.
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getVariantIdsForValue(BigDecimal value) throws SQLException {
		// Same query as the occurrence lookup, joined against the variant table instead.
		String statement = getSqlGenerator().innerJoin(
				getTableInfo().getTableName(), 
				TableRegister.VARIANT.getTableName(),
				SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.VARIANT, 0)),
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		
		String unscaled = value.unscaledValue().toString();
		int scale = value.scale();
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setString(1, unscaled);
			ps.setInt(2, scale);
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
		return TableRegister.DECIMAL_VALUE;
	}
}
