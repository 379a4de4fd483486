/*
 * Stores a UtcTimestamp in two parts beside the construct id in column 0: the UTC milliseconds as
 * a decimal string in column 1 and the offset as an int in column 2. get resolves the construct
 * through the inherited getPojo and then rebuilds the timestamp from those two columns. save and
 * update write both parts. The occurrence and variant searches require both parts to match. Every
 * statement is built from the table that getTableInfo returns.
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
import org.evdevia.util.datetime.UtcTimestamp;

public class TimestampValueDAO extends AbstrValueDAO<UtcTimestamp> {

	private static final Log log = LogFactory.getLog(TimestampValueDAO.class);

	@Override
	public IDatatypeAware<UtcTimestamp> get(final String id)
					throws SQLException {
		final IDatatypeAware<UtcTimestamp> pojo = this.getPojo(id);
		if (pojo == null)
			return null;
		// Closing the statement in the finally block also closes the ResultSet.
		final PreparedStatement ps = this.getStatement(id);
		try {
			final ResultSet rs = ps.executeQuery();
			// A construct with no timestamp row yields null, as an unknown id does.
			if (!rs.next())
				return null;
			// Long.parseLong throws NumberFormatException for text that is not a decimal long; for
			// example, the text "1000" with offset 60 gives new UtcTimestamp(1000, 60).
			final long millis = Long.parseLong(rs.getString(2));
			final int tzOffset = rs.getInt(3);
			final UtcTimestamp value = new UtcTimestamp(millis,
							tzOffset);
			pojo.setValue(value);
			return pojo;
		} finally {
			ps.close();
		}
	}

	@Override
	public IDatatypeAware<UtcTimestamp> save(
					final IDatatypeAware<UtcTimestamp> pojo) throws SQLException {
		final String statement = this.getSqlGenerator().insert(
						this.getTableInfo().getTableName(),
						SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		// Both parts are read before the statement is prepared, so a null value throws before any
		// statement is opened and nothing is left to close.
		final String millis = pojo.getValue().getUtcMillis().toString();
		final int tzOffset = pojo.getValue().getTzOffset();
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			// Parameter order follows allColumns: the id, then the millis text, then the offset.
			ps.setString(1, pojo.getId());
			ps.setString(2, millis);
			ps.setInt(3, tzOffset);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<UtcTimestamp> update(
					final IDatatypeAware<UtcTimestamp> pojo)
					throws SQLException {
		// The SET list names columns 1 and 2 and the WHERE clause names column 0, which fixes the
		// parameter order below: millis, offset, id.
		final String statement = this.getSqlGenerator().update(
						this.getTableInfo().getTableName(),
						SQLValue.valueList(SQLValue.tableColumn(this
										.getTableInfo(), 1), SQLValue.tableColumn(this
														.getTableInfo(), 2)),
														SQLCondition.eq(
																		SQLValue.tableColumn(this.getTableInfo(),
																						0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final String millis = pojo.getValue().getUtcMillis().toString();
		final int tzOffset = pojo.getValue().getTzOffset();
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		try {
			ps.setString(1, millis);
			ps.setInt(2, tzOffset);
			ps.setString(3, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public String[] getOccurrenceIdsForValue(final UtcTimestamp value)
					throws SQLException {
		// Selects the value table's id column where the id also appears in the occurrence table
		// and columns 1 and 2 both equal bound parameters, with the two tests joined by and.
		final String statement = this
						.getSqlGenerator()
						.innerJoin(
										this.getTableInfo().getTableName(),
										TableRegister.OCCURRENCE.getTableName(),
										SQLCondition.eq(SQLValue.tableColumn(
														this.getTableInfo(), 0), SQLValue
														.tableColumn(
																		TableRegister.OCCURRENCE,
																		0)),
																		SQLCondition.and(SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(),
																						1), SQLValue.INSERT_VALUE), SQLCondition.eq(SQLValue.tableColumn(
																						this.getTableInfo(), 2), SQLValue.INSERT_VALUE)),
																						SQLValue.valueList(SQLValue.tableColumn(this.getTableInfo(),
																										0)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		// A HashSet removes ids that appear more than once; the array it yields has no defined
		// order.
		final Set<String> result = new HashSet<String>();
		try {
			// Both parts are compared, millis in column 1 and the offset in column 2, so the same
			// instant in another zone does not match.
			ps.setString(1, value.getUtcMillis().toString());
			ps.setInt(2, value.getTzOffset());
			final ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}
	@Override
	public String[] getVariantIdsForValue(final UtcTimestamp value)
					throws SQLException {
		// Same query as the occurrence search, joined to the variant table instead.
		final String statement = this
						.getSqlGenerator()
						.innerJoin(
										this.getTableInfo().getTableName(),
										TableRegister.VARIANT.getTableName(),
										SQLCondition.eq(SQLValue.tableColumn(
														this.getTableInfo(), 0), SQLValue
														.tableColumn(
																		TableRegister.VARIANT,
																		0)),
																		SQLCondition.and(SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(),
																						1), SQLValue.INSERT_VALUE), SQLCondition.eq(SQLValue.tableColumn(
																						this.getTableInfo(), 2), SQLValue.INSERT_VALUE)),
																						SQLValue.valueList(SQLValue.tableColumn(this.getTableInfo(),
																										0)));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		final PreparedStatement ps = this.getConnection().prepareStatement(
						statement);
		final Set<String> result = new HashSet<String>();
		try {
			// As in the occurrence search, millis and offset must both match, so the same instant
			// stored with a different offset is not returned.
			ps.setString(1, value.getUtcMillis().toString());
			ps.setInt(2, value.getTzOffset());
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
		// Supplies the table whose columns 0, 1 and 2 every statement in this class reads and
		// writes.
		return TableRegister.TIMESTAMP_VALUE;
	}
}
