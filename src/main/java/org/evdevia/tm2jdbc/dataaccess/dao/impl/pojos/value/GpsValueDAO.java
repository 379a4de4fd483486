/*
 * Persists a three-dimensional WGS84 point per id as northing, easting and an optional altitude,
 * and finds occurrences or variants that hold an equal point. get rebuilds the point from result
 * columns 2 to 4. save and update bind the coordinates by position, with the altitude as a
 * nullable double. The lookups join the value table to the target table on the id and build a
 * different WHERE clause depending on whether the altitude is null, so the parameters they bind
 * must follow the same shape. Every statement is opened and closed within one call.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrValueDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;

public class GpsValueDAO extends AbstrValueDAO<Wgs84Point3D> {
	private static final Log log = LogFactory.getLog(GpsValueDAO.class);

	@Override
	public IDatatypeAware<Wgs84Point3D> get(String id) throws SQLException {
		IDatatypeAware<Wgs84Point3D> pojo = getPojo(id);
		if (pojo == null)
			return null;
		PreparedStatement ps = getStatement(id);
		try {
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// Result columns are 1-based with the id first. Northing and easting are read with
			// getDouble, so an SQL NULL in either would come back as 0.0.
			Wgs84Point3D value = new Wgs84Point3D();
			value.setNorthing(rs.getDouble(2));
			value.setEasting(rs.getDouble(3));

			// getDouble returns 0.0 for SQL NULL, so wasNull tells a missing altitude from 0.0.
			value.setAltitude(rs.getDouble(4));
			if (rs.wasNull())
				value.setAltitude(null);

			pojo.setValue(value);
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<Wgs84Point3D> save(IDatatypeAware<Wgs84Point3D> pojo) throws SQLException {

		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");

		// The altitude is optional and bound as SQL NULL when missing.
		Double northing = pojo.getValue().getNorthing();
		Double easting = pojo.getValue().getEasting();
		Double altitude = pojo.getValue().getAltitude();

		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setString(1, pojo.getId());
			// Northing and easting are unboxed by setDouble, so a point missing either one throws
			// NullPointerException before the insert runs.
			ps.setDouble(2, northing);
			ps.setDouble(3, easting);
			ps.setObject(4, altitude, Types.DOUBLE);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<Wgs84Point3D> update(IDatatypeAware<Wgs84Point3D> pojo) throws SQLException {
		// The SET clause lists northing, easting and altitude as parameters 1 to 3, and the id for
		// the WHERE clause is parameter 4.
		String statement = getSqlGenerator().update(getTableInfo().getTableName(), SQLValue.valueList(
			SQLValue.tableColumn(getTableInfo(), 1), 
			SQLValue.tableColumn(getTableInfo(), 2), 
			SQLValue.tableColumn(getTableInfo(), 3)),
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		
		Double northing = pojo.getValue().getNorthing();
		Double easting = pojo.getValue().getEasting();
		Double altitude = pojo.getValue().getAltitude();
		
		PreparedStatement ps = getConnection().prepareStatement(statement);
		try {
			ps.setDouble(1, northing);
			ps.setDouble(2, easting);
			// As in save, only the altitude may be null here; a null northing or easting fails
			// when unboxed.
			ps.setObject(3, altitude, Types.DOUBLE);
			ps.setString(4, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	/**
	 * Matches on exact double equality of all three coordinates; a missing altitude matches NULL.
	 * A point that went through any arithmetic may differ in its last bits and then will not match.
	 */
	@Override
	public String[] getOccurrenceIdsForValue(Wgs84Point3D value) throws SQLException {
		// The northing and easting tests sit inside an outer AND with the altitude test, so the
		// placeholder order stays northing, easting, altitude.
		String statement = getSqlGenerator().innerJoin(
			getTableInfo().getTableName(), 
			TableRegister.OCCURRENCE.getTableName(), 
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.OCCURRENCE, 0)),
			SQLCondition.and(
					SQLCondition.and(
							SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE), 
							SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE)
					),
					value.getAltitude() == null
						? SQLCondition.isNull(SQLValue.tableColumn(getTableInfo(), 3))
						: SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 3), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// A set keeps each id once even if the join repeats it; the returned order is not defined.
		Set<String> result = new HashSet<String>();
		try {
			ps.setDouble(1, value.getNorthing());
			ps.setDouble(2, value.getEasting());
			// A point without altitude matches a NULL altitude, and has no third parameter.
			if (value.getAltitude() != null)
				ps.setDouble(3, value.getAltitude());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getVariantIdsForValue(Wgs84Point3D value) throws SQLException {
		// Mirrors the occurrence lookup against the variant table, including exact double matching
		// and the IS NULL branch for a missing altitude.
		String statement = getSqlGenerator().innerJoin(
			getTableInfo().getTableName(), 
			TableRegister.VARIANT.getTableName(), 
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(TableRegister.VARIANT, 0)),
			SQLCondition.and(
					SQLCondition.and(
							SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE), 
							SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE)
					),
					value.getAltitude() == null
						? SQLCondition.isNull(SQLValue.tableColumn(getTableInfo(), 3))
						: SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 3), SQLValue.INSERT_VALUE)
				),
				SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))			
		);
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		Set<String> result = new HashSet<String>();
		try {
			ps.setDouble(1, value.getNorthing());
			ps.setDouble(2, value.getEasting());
			// A point without altitude matches a NULL altitude, and has no third parameter.
			if (value.getAltitude() != null)
				ps.setDouble(3, value.getAltitude());
			
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		// An empty array, not null, is returned when no variant holds the point.
		return result.toArray(new String[result.size()]);
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.GPS_VALUE;
	}
}
