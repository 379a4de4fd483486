/*
 * Stores and loads binary content together with its MIME type and display name in one row per id,
 * and finds occurrence or variant ids whose stored value has the same descriptors. Reads start
 * from the inherited getPojo and getStatement helpers. Writes and lookups build SQL through the
 * shared generator and bind parameters by position, in the column order id, content, MIME type,
 * name. Each statement is prepared per call and closed in a finally block, so no state is kept
 * between calls.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrValueDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;

public class BLOBValueDAO extends AbstrValueDAO<BLOBWrapper> {
	private static final Log log = LogFactory.getLog(BLOBValueDAO.class);

	@Override
	public IDatatypeAware<BLOBWrapper> get(String id) throws SQLException {
		// Without a base object for this id there is nothing to fill, so the value table is not
		// queried.
		IDatatypeAware<BLOBWrapper> pojo = getPojo(id);
		if (pojo == null)
			return null;
		PreparedStatement ps = getStatement(id);
		BLOBWrapper wrapper = new BLOBWrapper();
		try {
			ResultSet rs = ps.executeQuery();

			// A base object with no value row also gives null, not a pojo without a value.
			if (!rs.next())
				return null;
			
			Blob value;
			// Under Derby the blob is copied into an in-memory SerialBlob, so the wrapper holds
			// its own bytes; other dialects keep the driver's Blob as returned.
			switch(getSqlGenerator().getDialect()) {
				case DERBY:
					value = new SerialBlob(rs.getBlob(2));
					break;
				default:
					value = rs.getBlob(2);
					break;
			}
			
			wrapper.setContent(value);
			// Result columns are 1-based with the id first, so columns 2, 3 and 4 hold content,
			// MIME type and name.
			wrapper.setMimeType(rs.getString(3));
			wrapper.setPrettyName(rs.getString(4));

		} finally {
			ps.close();
		}
		pojo.setValue(wrapper);
		return pojo;
	}
	
	/**
	 * Matching uses only the MIME type and the name, never the content, so two different blobs
	 * with equal descriptors return the same ids. Each non-null descriptor adds one equality
	 * condition and one placeholder. A null descriptor is dropped from the filter rather than
	 * matched against NULL.
	 */
	protected String[] getTypedIdsForValue(BLOBWrapper value, TableRegister constructTable) throws SQLException {
		List<SQLCondition> searchCondition = new ArrayList<>();
		if(value.getMimeType() != null) {
			searchCondition.add(SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 2), SQLValue.INSERT_VALUE));
		}
		if(value.getPrettyName() != null) {
			searchCondition.add(SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 3), SQLValue.INSERT_VALUE));
		}
		String statement = getSqlGenerator().innerJoin(
			getTableInfo().getTableName(),
			constructTable.getTableName(),
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.tableColumn(constructTable, 0)),
			SQLCondition.and(searchCondition.toArray(new SQLCondition[searchCondition.size()])),
			SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0))
		);
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		// A set drops ids the join returns more than once; the returned array has no defined
		// order.
		Set<String> result = new HashSet<String>();
		try {
			if(value.getMimeType() != null) {
				ps.setString(1, value.getMimeType());
			}
			if(value.getPrettyName() != null) {
				// Placeholders are numbered in the order the conditions were added: with both
				// descriptors the name is parameter 2, and with only a name it is parameter 1.
				ps.setString(searchCondition.size() > 1 ? 2 : 1, value.getPrettyName());
			}
			
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getOccurrenceIdsForValue(BLOBWrapper value) throws SQLException {
		return getTypedIdsForValue(value, TableRegister.OCCURRENCE);
	}

	@Override
	public String[] getVariantIdsForValue(BLOBWrapper value) throws SQLException {
		return getTypedIdsForValue(value, TableRegister.VARIANT);
	}

	@Override
	public IDatatypeAware<BLOBWrapper> save(IDatatypeAware<BLOBWrapper> pojo) throws SQLException {
		String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
				SQLValue.allColumns(getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		BLOBWrapper wrapper = pojo.getValue();
		try {
			// Parameters follow the column order from allColumns: id, content, MIME type, name.
			ps.setString(1, pojo.getId());
			ps.setBlob(2, wrapper.getContent());
			ps.setString(3, wrapper.getMimeType());
			ps.setString(4, wrapper.getPrettyName());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	public IDatatypeAware<BLOBWrapper> update(IDatatypeAware<BLOBWrapper> pojo) throws SQLException {
		String statement = getSqlGenerator().update(getTableInfo().getTableName(),
				SQLValue.valueList(
					SQLValue.tableColumn(getTableInfo(), 1), 
					SQLValue.tableColumn(getTableInfo(), 2), 
					SQLValue.tableColumn(getTableInfo(), 3)
				),
			SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query [" + statement + "]");
		PreparedStatement ps = getConnection().prepareStatement(statement);
		BLOBWrapper wrapper = pojo.getValue();
		try {
			// The three SET columns take parameters 1 to 3, and the id in the WHERE clause comes
			// last as parameter 4.
			ps.setBlob(1, wrapper.getContent());
			ps.setString(2, wrapper.getMimeType());
			ps.setString(3, wrapper.getPrettyName());
			ps.setString(4, pojo.getId());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return pojo;
	}

	@Override
	protected TableRegister getTableInfo() {
		return TableRegister.BLOB_VALUE;
	}
}
