/*
 * Stores locators as rows of a generated ID and an IRI string, reads them back by ID, changes the
 * IRI of an existing row and finds an ID from an IRI. Statements are built from the locator table
 * description through the inherited SQL generator, except in get, which uses the inherited
 * getStatement. Each statement is closed in a finally block before the method returns.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

/**
 * Object used to manage DAO operations on locators.
 *
 */
public class LocatorDAO extends AbstrPojoDAO<LocatorPOJO> {

    private static final Log log = LogFactory.getLog(LocatorDAO.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public LocatorPOJO get(final String id) throws SQLException {
        final PreparedStatement ps = getStatement(id);
        try {
            final ResultSet rs = ps.executeQuery();
            // Column 2 of the row is the IRI, matching the order save binds it; no row gives null.
            if (rs.next()) {
                final LocatorPOJO result = new LocatorPOJO();
                result.setId(id);
                result.setIRI(rs.getString(2));
                return result;
            }
        } finally {
            ps.close();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocatorPOJO save(final LocatorPOJO pojo) throws SQLException {
        final String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
                SQLValue.allColumns(getTableInfo()));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        // A new ID is generated on each call, regardless of any ID already on the pojo, and it is
        // set on the pojo only after the insert succeeds.
        final String uid = generateUniqueID();
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setString(1, uid);
            ps.setString(2, pojo.getIRI());
            ps.executeUpdate();
            pojo.setId(uid);
        } finally {
            ps.close();
        }
        return pojo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocatorPOJO update(final LocatorPOJO pojo) throws SQLException {
        final String statement = getSqlGenerator().update(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
                SQLCondition.eq(
                        SQLValue.tableColumn(getTableInfo(), 0),
                        SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            // The IRI fills the SET placeholder and the locator ID the WHERE placeholder, in that
            // order.
            ps.setString(1, pojo.getIRI());
            ps.setString(2, pojo.getId());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        return pojo;
    }

    /**
     * Get locator ID via locator reference.
     * @param reference the reference to be used.
     * @return the locator ID. null if none found.
     * @throws SQLException in case of SQL errors.
     */
    public String getIdByReference(final String reference) throws SQLException {
        // Matches the IRI column exactly; if several rows share an IRI only the first one returned
        // is used, and with none the method returns null.
        final String statement = getSqlGenerator().select(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
                SQLCondition.eq(
                        SQLValue.tableColumn(getTableInfo(), 1),
                        SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        String result = null;
        try {
            ps.setString(1, reference);
            final ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }
        } finally {
            ps.close();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TableRegister getTableInfo() {
        // Column 0 of this table is the locator ID and column 1 the IRI, as the binding order in
        // save and update shows.
        return TableRegister.LOCATOR;
    }
}
