/*
 * Keeps the central construct table, where each row ties a construct ID to its topic map ID and to
 * an integer type code, and turns those codes back into pojo objects of the right class. save
 * encodes the class: topic maps, associations, topics, names and roles each use their own table's
 * code, while variants and occurrences add a DataType index to a family base code. get and
 * getByTopicMapId decode the same codes, so both sides must agree, and updateConstructType can
 * change a stored code later. save is the only method here that creates construct IDs, and
 * AssociationDAO's join expects association rows to carry them. Every method prepares one
 * statement and closes it in a finally block.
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
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BLOBOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigDecimalOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigIntegerOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BooleanOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.GpsOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.LocatorOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.StringOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.UTCTimestampOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BLOBVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigDecimalVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigIntegerVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BooleanVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.GpsVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.LocatorVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.StringVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.UTCTimestampVariantPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;
import org.evdevia.tm2jdbc.voc.DataType;

public class ConstructDAO extends AbstrPojoDAO<ConstructPOJO> {

    private static final Log log = LogFactory.getLog(ConstructDAO.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public ConstructPOJO get(final String id) throws SQLException {
        // Column 2 of the row is the topic map ID and column 3 the type code, the same order save
        // binds them.
        final PreparedStatement ps = getStatement(id);
        try {
            final ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }

            final int type = rs.getInt(3);
            // A topic map is returned with only its ID; its topic map column holds NULL, so no
            // topic map reference is attached.
            if (type == TableRegister.TOPICMAP.getConstructType().intValue()) {
                final ConstructPOJO result = new TopicMapPOJO();
                result.setId(id);
                return result;
            }

            ConstructPOJO result;
            // Exact codes are tested before the ranges, so associations, topics, names and roles
            // are decided by equality and never reach the range tests; any code matched by no
            // branch gives null.
            if (type == TableRegister.ASSOCIATION.getConstructType().intValue()) {
                result = new AssociationPOJO();
            } else if (type == TableRegister.TOPIC.getConstructType().intValue()) {
                result = new TopicPOJO();
            } else if (type == TableRegister.NAME.getConstructType().intValue()) {
                result = new NamePOJO();
            } else if (type == TableRegister.ROLE.getConstructType().intValue()) {
                result = new RolePOJO();
            } else if (type > TableRegister.VARIANT.getConstructType().intValue()
                    && type < TableRegister.OCCURRENCE.getConstructType().intValue()) {
                // Variant codes lie strictly between the variant and occurrence base codes, and
                // subtracting the variant base recovers the DataType index save added; if the base
                // were 100, a stored 103 would give index 3.
                final int vtype = type - TableRegister.VARIANT.getConstructType().intValue();
                result = GenericVariantPOJO.getInstanceByIndex(vtype);
            } else if (type > TableRegister.OCCURRENCE.getConstructType().intValue()) {
                // Occurrence codes are all codes above the occurrence base, with no upper bound;
                // the difference is the DataType index handed to getInstanceByIndex.
                final int otype = type - TableRegister.OCCURRENCE.getConstructType().intValue();
                result = GenericOccurrencePOJO.getInstanceByIndex(otype);
            } else {
                return null;
            }
            result.setId(id);
            // The topic map is attached as a WeakPOJOReference holding only the ID from column 2;
            // the topic map itself is not loaded.
            final WeakPOJOReference<ITopicMap> wr = new WeakPOJOReference<ITopicMap>();
            wr.setId(rs.getString(2));
            result.setTopicMap(wr);
            return result;
        } finally {
            // The finally block also closes the statement on each of the early returns above.
            ps.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConstructPOJO save(final ConstructPOJO pojo) throws SQLException {
        // allColumns fixes the placeholder order as ID, topic map ID, type code, matching the
        // columns get reads.
        final String statement = getSqlGenerator().insert(getTableInfo().getTableName(),
                SQLValue.allColumns(getTableInfo()));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        // The starting value of -1 is replaced on every path that reaches the insert, because
        // unmatched classes throw below. The tests use getImplementationClazz rather than
        // instanceof, so variants and occurrences report their generic class and are then told
        // apart by the instanceof chains.
        int type = -1;
        if (pojo.getImplementationClazz().equals(TopicMapPOJO.class)) {
            type = TableRegister.TOPICMAP.getConstructType();
        } else if (pojo.getImplementationClazz().equals(AssociationPOJO.class)) {
            type = TableRegister.ASSOCIATION.getConstructType();
        } else if (pojo.getImplementationClazz().equals(TopicPOJO.class)) {
            type = TableRegister.TOPIC.getConstructType();
        } else if (pojo.getImplementationClazz().equals(NamePOJO.class)) {
            type = TableRegister.NAME.getConstructType();
        } else if (pojo.getImplementationClazz().equals(RolePOJO.class)) {
            type = TableRegister.ROLE.getConstructType();
        } else if (GenericVariantPOJO.class.equals(pojo.getImplementationClazz())) {
            // The stored code is the variant base plus the DataType index of the value class; if
            // the base were 100 and the string index 3, 103 would be stored and get would subtract
            // 100 again. A variant of none of the listed classes keeps the bare base code.
            type = TableRegister.VARIANT.getConstructType();
            if (pojo instanceof BigDecimalVariantPOJO) {
                type += DataType.DECIMAL.getIndex();
            } else if (pojo instanceof BigIntegerVariantPOJO) {
                type += DataType.INTEGER.getIndex();
            } else if (pojo instanceof BooleanVariantPOJO) {
                type += DataType.BOOLEAN.getIndex();
            } else if (pojo instanceof GpsVariantPOJO) {
                type += DataType.GPS_POSITION.getIndex();
            } else if (pojo instanceof LocatorVariantPOJO) {
                type += DataType.LOCATOR.getIndex();
            } else if (pojo instanceof StringVariantPOJO) {
                type += DataType.STRING.getIndex();
            } else if (pojo instanceof UTCTimestampVariantPOJO) {
                type += DataType.DATE_TIME.getIndex();
            } else if (pojo instanceof BLOBVariantPOJO) {
                type += DataType.ANY_TYPE.getIndex();
            }
        } else if (GenericOccurrencePOJO.class.equals(pojo.getImplementationClazz())) {
            // Occurrences follow the same scheme from the occurrence base; get decodes a code as
            // an occurrence only when it is strictly above that base, so the added index must be
            // positive for the round trip to work.
            type = TableRegister.OCCURRENCE.getConstructType();
            if (pojo instanceof BigDecimalOccurrencePOJO) {
                type += DataType.DECIMAL.getIndex();
            } else if (pojo instanceof BigIntegerOccurrencePOJO) {
                type += DataType.INTEGER.getIndex();
            } else if (pojo instanceof BooleanOccurrencePOJO) {
                type += DataType.BOOLEAN.getIndex();
            } else if (pojo instanceof GpsOccurrencePOJO) {
                type += DataType.GPS_POSITION.getIndex();
            } else if (pojo instanceof LocatorOccurrencePOJO) {
                type += DataType.LOCATOR.getIndex();
            } else if (pojo instanceof StringOccurrencePOJO) {
                type += DataType.STRING.getIndex();
            } else if (pojo instanceof UTCTimestampOccurrencePOJO) {
                type += DataType.DATE_TIME.getIndex();
            } else if (pojo instanceof BLOBOccurrencePOJO) {
                type += DataType.ANY_TYPE.getIndex();
            }
        } else {
            // Any other implementation class is rejected before an ID is generated or a statement
            // is prepared.
            throw new SQLException("Unable to determine type for POJO");
        }
        if (log.isDebugEnabled()) {
            log.debug("creating pojo=[" + pojo + "] with typeIndex=[" + type + "]");
        }

        // A fresh ID is generated on every save, regardless of any ID already on the pojo.
        final String uid = super.generateUniqueID();
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setString(1, uid);
            // Topic maps store NULL as their topic map; every other construct needs a non-null
            // topic map reference, since its getId() result is bound here.
            if (type != TableRegister.TOPICMAP.getConstructType().intValue()) {
                ps.setString(2, pojo.getTopicMap().getId());
            } else {
                ps.setNull(2, Types.VARCHAR);
            }
            ps.setInt(3, type);
            ps.execute();
            // The new ID is set on the pojo only after the insert runs, so a failed insert leaves
            // the pojo's previous ID in place.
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
    public ConstructPOJO update(final ConstructPOJO pojo) throws SQLException {
        // Update can only move the construct to another topic map, but not
        // change its type!
        final String statement = getSqlGenerator().update(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
                SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            // The SET placeholder comes first, so 1 is the new topic map ID and 2 the construct
            // ID; the pojo must carry a topic map reference.
            ps.setString(1, pojo.getTopicMap().getId());
            ps.setString(2, pojo.getId());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        return pojo;
    }

    /**
     * Changes the type code of a variant or occurrence whose value has moved to the value table of
     * another datatype, so that get decodes the pojo class of that table.
     * @param id the POJO ID.
     * @param type the new type code, the family base code plus the DataType index.
     * @throws SQLException in case of SQL errors.
     */
    public void updateConstructType(final String id, final int type) throws SQLException {
        // Only column 2, the type code, is rewritten, while the ID and topic map stay as they are,
        // so the next get decodes the new code. Placeholder 1 is the code and 2 the construct ID.
        final String statement = getSqlGenerator().update(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 2)),
                SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setInt(1, type);
            ps.setString(2, id);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Get a construct POJO by its POJO ID and topic map ID.
     * @param id the POJO ID.
     * @param topicmapId the topic map ID.
     * @return the ConstructPOJO or null if none found.
     * @throws SQLException in case of SQL errors.
     */
    public ConstructPOJO getByTopicMapId(final String id, final String topicmapId)
            throws SQLException {
        // Selects only the type code and requires both the construct ID and the topic map ID to
        // match, so a construct that belongs to another topic map gives null just as a missing one
        // does.
        final String statement = getSqlGenerator().select(getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 2)),
                SQLCondition.and(
                        SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue.INSERT_VALUE),
                        SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE)));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }
        
        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setString(1, id);
            ps.setString(2, topicmapId);
            final ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }

            // With one selected column the type code is column 1 here; the decoding below mirrors
            // get.
            final int type = rs.getInt(1);
            if (type == TableRegister.TOPICMAP.getConstructType().intValue()) {
                final ConstructPOJO result = new TopicMapPOJO();
                result.setId(id);
                return result;
            }

            ConstructPOJO result;
            if (type == TableRegister.ASSOCIATION.getConstructType().intValue()) {
                result = new AssociationPOJO();
            } else if (type == TableRegister.TOPIC.getConstructType().intValue()) {
                result = new TopicPOJO();
            } else if (type == TableRegister.NAME.getConstructType().intValue()) {
                result = new NamePOJO();
            } else if (type == TableRegister.ROLE.getConstructType().intValue()) {
                result = new RolePOJO();
            } else if (type > TableRegister.VARIANT.getConstructType().intValue()
                    && type < TableRegister.OCCURRENCE.getConstructType().intValue()) {
                final int vtype = type - TableRegister.VARIANT.getConstructType().intValue();
                result = GenericVariantPOJO.getInstanceByIndex(vtype);
            } else if (type > TableRegister.OCCURRENCE.getConstructType().intValue()) {
                final int otype = type - TableRegister.OCCURRENCE.getConstructType().intValue();
                result = GenericOccurrencePOJO.getInstanceByIndex(otype);
            } else {
                return null;
            }
            result.setId(id);
            final WeakPOJOReference<ITopicMap> wr = new WeakPOJOReference<ITopicMap>();
            // The topic map reference is built from the argument, which the WHERE clause has
            // already shown equals the stored value.
            wr.setId(topicmapId);
            result.setTopicMap(wr);
            return result;
        } finally {
            ps.close();
        }
    }

    /**
     * Get a complete list of all POJO IDs associated with a particular topic
     * map.
     * @param topicMapId the topic map id to be queried.
     * @param constructTable the construct table to be joined.
     * @return array holding the IDs.
     * @throws SQLException in case of SQL errors.
     */
    public String[] getAllForTopicMapId(final String topicMapId,
            final TableRegister constructTable) throws SQLException {
        String statement = null;
        // Without a construct table, every construct ID in the topic map is returned. With one,
        // the inner join on the ID columns keeps only constructs that also have a row in that
        // table, for example only topics when the topic table is passed. Both forms have a single
        // placeholder for the topic map ID.
        if (constructTable == null) {
            statement = getSqlGenerator().select(
                    getTableInfo().getTableName(),
                    SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)),
                    SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));

        } else {
            statement = getSqlGenerator()
                    .innerJoin(
                            getTableInfo().getTableName(),
                            constructTable.getTableName(),
                            SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 0), SQLValue
                                    .tableColumn(constructTable, 0)),
                            SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE),
                            SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 0)));
        }
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        final PreparedStatement ps = getConnection().prepareStatement(statement);
        // The set drops any duplicate IDs the query returns, the array order is not defined, and
        // no matches give an empty array.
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
     * Replace a topic map ID with another one.
     * @param otherId the topic map ID to be replaced.
     * @param id the topic map ID to replace with.
     * @throws SQLException in case of SQL errors.
     */
    public void replaceTopicMapId(final String otherId, final String id) throws SQLException {
        // The WHERE clause tests the same topic map column that is set, so every construct of the
        // old topic map moves to the new one in one statement; placeholder 1 is the new ID and 2
        // the old. Topic map rows hold NULL there and are not changed.
        final String statement = getSqlGenerator().update(
                getTableInfo().getTableName(),
                SQLValue.valueList(SQLValue.tableColumn(getTableInfo(), 1)),
                SQLCondition.eq(SQLValue.tableColumn(getTableInfo(), 1), SQLValue.INSERT_VALUE));
        if (log.isDebugEnabled()) {
            log.debug("executing query [" + statement + "]");
        }

        final PreparedStatement ps = getConnection().prepareStatement(statement);
        try {
            ps.setString(1, id);
            ps.setString(2, otherId);
            ps.execute();
        } finally {
            ps.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TableRegister getTableInfo() {
        // Column indexes used in this class refer to this table: 0 the construct ID, 1 the topic
        // map ID, 2 the type code.
        return TableRegister.CONSTRUCT;
    }
}
