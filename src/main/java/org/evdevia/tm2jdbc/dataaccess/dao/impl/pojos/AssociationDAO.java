/*
 * Reads and writes association rows, each holding an association ID and the ID of its type topic,
 * and answers two lookups over them. get relies on the inherited getStatement to select a row by
 * ID. save, update and the lookups build their SQL through the inherited SQL generator from this
 * class's table description, then bind values to its placeholders in the order the generated text
 * places them. Each method prepares one statement on the inherited connection and closes it in a
 * finally block, so no statement outlives the call. No association ID is generated here: save
 * stores the ID already on the pojo, and the topic map lookup joins that ID to the construct
 * table.
 */
package org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrPojoDAO;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

/**
 * Object used to manage DAO operations on associations.
 *
 */
public class AssociationDAO extends AbstrPojoDAO<AssociationPOJO> {

    private static final Log log = LogFactory.getLog(AssociationDAO.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public AssociationPOJO get(final String id) throws SQLException {
        if (log.isDebugEnabled()) {
            log.debug("get(id=[" + id + "]) called");
        }

        final PreparedStatement ps = getStatement(id);
        try {
            final ResultSet rs = ps.executeQuery();
            // Only the first row is used; with no row the method falls through, logs an error and
            // returns null instead of throwing.
            if (rs.next()) {
                final AssociationPOJO result = new AssociationPOJO();
                result.setId(id);
                final WeakPOJOReference<ITopic> wr = new WeakPOJOReference<ITopic>();
                // Column 2 is read as the type topic ID, matching the order save binds it; the
                // type is returned as a WeakPOJOReference holding only that ID, and the topic
                // itself is not loaded.
                wr.setId(rs.getString(2));
                result.setType(wr);
                if (log.isDebugEnabled()) {
                    log.debug("returning pojo=[" + result + "]");
                }
                return result;
            }
        } finally {
            // Closing the statement also releases its result set, and the finally block still runs
            // when the return inside the try exits early.
            ps.close();
        }
        log.error("get(id=[" + id + "]) returns null");
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AssociationPOJO save(final AssociationPOJO pojo) throws SQLException {
        // The insert lists every column of the association table, so placeholder 1 is the
        // association ID and placeholder 2 the type ID; the pojo's ID must already be set because
        // none is generated here.
        final String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
                SQLValue.allColumns(getTableInfo()));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setString(1, pojo.getId());
            // An association without a type is stored with SQL NULL in the type column, so
            // getType().getId() is never called on a missing type.
            if (pojo.getType() != null) {
                ps.setString(2, pojo.getType().getId());
            } else {
                ps.setNull(2, Types.VARCHAR);
            }

            ps.executeUpdate();
        } finally {
            ps.close();
        }
        return pojo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AssociationPOJO update(final AssociationPOJO pojo) throws SQLException {
        // The generated update puts the SET placeholder before the WHERE placeholder, so the new
        // type ID is bound to 1 and the association ID to 2; only the type column changes.
        final String statement = getSqlGenerator().update(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
                SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            if (pojo.getType() != null) {
                ps.setString(1, pojo.getType().getId());
            } else {
                ps.setNull(1, Types.VARCHAR);
            }
            ps.setString(2, pojo.getId());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        return pojo;
    }

    /**
     * Get a complete list of all type IDs associated with a particular topic
     * map.
     * @param topicMapId the topic map id to be queried.
     * @return array holding the type IDs.
     * @throws SQLException in case of SQL errors.
     */
    public String[] getAllTypeIdsForAssociationsInTopicMap(final String topicMapId)
            throws SQLException {
        // Joins associations to construct rows on their shared ID, keeps those whose construct
        // topic map column equals the single placeholder, and returns the association type column;
        // an association with no matching construct row is not counted.
        final String statement = getSqlGenerator()
                .innerJoin(
                        getTableInfo().getTableName(),
                        TableRegister.CONSTRUCT.getTableName(),
                        SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue
                                .tableColumn(TableRegister.CONSTRUCT, 0)),
                        SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 1), SQLValue.INSERT_VALUE),
                        SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        // The set collapses duplicates, so ten associations of the same type yield one entry; the
        // array order is not defined, and a topic map with no associations gives an empty array.
        final Set<String> result = new HashSet<String>();
        try {
            ps.setString(1, topicMapId);
            
            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } finally {
            ps.close();
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Get a complete list of all association IDs associated with a particular
     * topic (type ID).
     * @param id the type ID as a string.
     * @return array holding the association IDs.
     * @throws SQLException in case of SQL errors.
     */
    public String[] getAllForTypeId(final String id) throws SQLException {
        if (log.isDebugEnabled()) {
            log.debug("getAllForTypeId(id=[" + id + "]) called");
        }

        // Selects association IDs whose type column equals the placeholder; an association saved
        // with a NULL type is never matched, because equality with NULL is not true in SQL.
        final String statement = getSqlGenerator().select(getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
                SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        final Set<String> result = new HashSet<String>();
        try {
            ps.setString(1, id);
            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } finally {
            ps.close();
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TableRegister getTableInfo() {
        // The column indexes used above are positions in this table description, with 0 the
        // association ID and 1 the type ID.
        return TableRegister.ASSOCIATION;
    }
}
