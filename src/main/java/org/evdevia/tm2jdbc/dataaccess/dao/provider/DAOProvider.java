package org.evdevia.tm2jdbc.dataaccess.dao.provider;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.ItemIdentifierMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.ScopeMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.SubjectIdentifierMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.SubjectLocatorMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.TopicMapLocatorMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.maps.TopicTypeMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.AssociationDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.ConstructDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.LocatorDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.NameDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.OccurrenceDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.RoleDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.TopicDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.TopicMapDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.VariantDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.BLOBValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.BooleanValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.DecimalValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.GpsValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.IntegerValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.LocatorValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.StringValueDAO;
import org.evdevia.tm2jdbc.dataaccess.dao.impl.pojos.value.TimestampValueDAO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.util.sql.SQLStatementGenerator;
import org.evdevia.util.lifecycle.impl.ReflectionRecycler;

/**
 * Hands out DAOs bound to one shared JDBC connection and tracks nested transaction levels, each
 * with its own savepoint and DAO cache. openConnection() and closeConnection() must be called in
 * matching pairs.
 */
public class DAOProvider implements Serializable {
	private static final Log log = LogFactory.getLog(DAOProvider.class);
	private static final long serialVersionUID = -7793162711404301151L;
	/**
	 * Total number of connection attempts, not retries after the first.
	 */
	private static final int MAX_CONNECT_ATTEMPTS = 3;
	private DataSource datasource;
	private SQLDialect dialect;
	private Connection conn;
	private List<Savepoint> savePoints;
	private int transactionNo = 0;
	private ReflectionRecycler daoRecycler;
	private List<Map<String, AbstrDAO>> daoCache;
	private SQLStatementGenerator sqlGenerator;

	private static final String association = "associationDAO";
	private static final String booleanValue = "booleanValueDAO";
	private static final String blobValue = "blobValueDAO";
	private static final String construct = "constructDAO";
	private static final String decimalValue = "decimalValueDAO";
	private static final String gpsValue = "gpsValueDAO";
	private static final String integerValue = "integerValueDAO";
	private static final String itemIdentifierMap = "itemIdentifierMapDAO";
	private static final String locator = "locatorDAO";
	private static final String locatorValue = "locatorValueDAO";
	private static final String name = "nameDAO";
	private static final String occurrence = "occurrenceDAO";
	private static final String role = "roleDAO";
	private static final String scopeMap = "scopeMapDAO";
	private static final String stringValue = "stringValueDAO";
	private static final String subjectIdentifierMap = "subjectIdentifierMapDAO";
	private static final String subjectLocatorMap = "subjectLocatorMapDAO";
	private static final String timestampValue = "timestampValueDAO";
	private static final String topic = "topicDAO";
	private static final String topicMap = "topicMapDAO";
	private static final String topicMapLocatorMap = "topicMapLocatorMapDAO";
	private static final String topicTypeMap = "topicTypeMapDAO";
	private static final String variant = "variantDAO";

	/**
	 * Every key used by getInternal() must be registered here; the recycler creates instances for
	 * these keys.
	 */
	public DAOProvider(SQLDialect dialect) {
		this.dialect = dialect;
		sqlGenerator = new SQLStatementGenerator(this.dialect);
		daoCache = new ArrayList<Map<String, AbstrDAO>>();
		daoRecycler = new ReflectionRecycler();
		daoRecycler.registerClass(association, AssociationDAO.class);
		daoRecycler.registerClass(booleanValue, BooleanValueDAO.class);
		daoRecycler.registerClass(blobValue, BLOBValueDAO.class);
		daoRecycler.registerClass(construct, ConstructDAO.class);
		daoRecycler.registerClass(decimalValue, DecimalValueDAO.class);
		daoRecycler.registerClass(gpsValue, GpsValueDAO.class);
		daoRecycler.registerClass(integerValue, IntegerValueDAO.class);
		daoRecycler.registerClass(itemIdentifierMap, ItemIdentifierMapDAO.class);
		daoRecycler.registerClass(locator, LocatorDAO.class);
		daoRecycler.registerClass(locatorValue, LocatorValueDAO.class);
		daoRecycler.registerClass(name, NameDAO.class);
		daoRecycler.registerClass(occurrence, OccurrenceDAO.class);
		daoRecycler.registerClass(role, RoleDAO.class);
		daoRecycler.registerClass(scopeMap, ScopeMapDAO.class);
		daoRecycler.registerClass(stringValue, StringValueDAO.class);
		daoRecycler.registerClass(subjectIdentifierMap, SubjectIdentifierMapDAO.class);
		daoRecycler.registerClass(subjectLocatorMap, SubjectLocatorMapDAO.class);
		daoRecycler.registerClass(timestampValue, TimestampValueDAO.class);
		daoRecycler.registerClass(topic, TopicDAO.class);
		daoRecycler.registerClass(topicMap, TopicMapDAO.class);
		daoRecycler.registerClass(topicMapLocatorMap, TopicMapLocatorMapDAO.class);
		daoRecycler.registerClass(topicTypeMap, TopicTypeMapDAO.class);
		daoRecycler.registerClass(variant, VariantDAO.class);
	}

	/**
	 * @return the AssociationDAO
	 */
	public AssociationDAO getAssociationDAO() {
		return (AssociationDAO) getInternal(association);
	}

	/** @return the ConstructDAO */
	public ConstructDAO getConstructDAO() {
		return (ConstructDAO) getInternal(construct);
	}

	/** @return the ItemIdentifierMapDAO */
	public ItemIdentifierMapDAO getItemIdentifierMapDAO() {
		return (ItemIdentifierMapDAO) getInternal(itemIdentifierMap);
	}

	/**
	 * @return the LocatorDAO
	 */
	public LocatorDAO getLocatorDAO() {
		return (LocatorDAO) getInternal(locator);
	}

	/**
	 * @return the NameDAO
	 */
	public NameDAO getNameDAO() {
		return (NameDAO) getInternal(name);
	}

	/**
	 * @return the OccurrenceDAO
	 */
	public OccurrenceDAO getOccurrenceDAO() {
		return (OccurrenceDAO) getInternal(occurrence);
	}

	/**
	 * @return the RoleDAO
	 */
	public RoleDAO getRoleDAO() {
		return (RoleDAO) getInternal(role);
	}

	/**
	 * @return the ScopeMapDAO
	 */
	public ScopeMapDAO getScopeMapDAO() {
		return (ScopeMapDAO) getInternal(scopeMap);
	}

	/**
	 * @return the SubjectIdentifierMapDAO
	 */
	public SubjectIdentifierMapDAO getSubjectIdentifierMapDAO() {
		return (SubjectIdentifierMapDAO) getInternal(subjectIdentifierMap);
	}

	/**
	 * @return the SubjectLocatorMapDAO
	 */
	public SubjectLocatorMapDAO getSubjectLocatorMapDAO() {
		return (SubjectLocatorMapDAO) getInternal(subjectLocatorMap);
	}

	/**
	 * @return the TopicDAO
	 */
	public TopicDAO getTopicDAO() {
		return (TopicDAO) getInternal(topic);
	}

	/**
	 * @return the TopicMapDAO
	 */
	public TopicMapDAO getTopicMapDAO() {
		return (TopicMapDAO) getInternal(topicMap);
	}

	/**
	 * @return the TopicMapLocatorMapDAO
	 */
	public TopicMapLocatorMapDAO getTopicMapLocatorMapDAO() {
		return (TopicMapLocatorMapDAO) getInternal(topicMapLocatorMap);
	}

	/**
	 * @return the TopicTypeMapDAO
	 */
	public TopicTypeMapDAO getTopicTypeMapDAO() {
		return (TopicTypeMapDAO) getInternal(topicTypeMap);
	}

	/**
	 * @return the VariantDAO
	 */
	public VariantDAO getVariantDAO() {
		return (VariantDAO) getInternal(variant);
	}

	/**
	 * @return the BooleanValueDAO
	 */
	public BooleanValueDAO getBooleanValueDAO() {
		return (BooleanValueDAO) getInternal(booleanValue);
	}

	/**
	 * @return the BLOBValueDAO
	 */
	public BLOBValueDAO getBLOBValueDAO() {
		return (BLOBValueDAO) getInternal(blobValue);
	}

	/**
	 * @return the DecimalValueDAO
	 */
	public DecimalValueDAO getDecimalValueDAO() {
		return (DecimalValueDAO) getInternal(decimalValue);
	}

	/** @return the GpsValueDAO */
	public GpsValueDAO getGpsValueDAO() {
		return (GpsValueDAO) getInternal(gpsValue);
	}

	/** @return the IntegerValueDAO */
	public IntegerValueDAO getIntegerValueDAO() {
		return (IntegerValueDAO) getInternal(integerValue);
	}

	/** @return the LocatorValueDAO */
	public LocatorValueDAO getLocatorValueDAO() {
		return (LocatorValueDAO) getInternal(locatorValue);
	}

	/**
	 * @return the StringValueDAO
	 */
	public StringValueDAO getStringValueDAO() {
		return (StringValueDAO) getInternal(stringValue);
	}

	/**
	 * @return the TimestampValueDAO
	 */
	public TimestampValueDAO getTimestampValueDAO() {
		return (TimestampValueDAO) getInternal(timestampValue);
	}

	/**
	 * Asks for a new connection to be created unless conn!=null in which case
	 * the pending work is committed and a new transaction level is started on
	 * the existing connection - in both cases a Savepoint and a new DAO cache
	 * are created for the current level
	 * 
	 * @throws InstantiationException
	 * @throws SQLException
	 */
	public void openConnection() throws InstantiationException, IllegalAccessException,
			ClassNotFoundException, SQLException {
		if (log.isDebugEnabled())
			log.debug("openConnection() called");
		int attempts = 0;
		// Checked before anything else, so a missing datasource fails even when a connection is
		// already open.
		if (datasource == null)
			throw new IllegalStateException("Datasource is null for DAOProvider");
		if (conn == null) {
			// Up to MAX_CONNECT_ATTEMPTS attempts in all; with 3, the third SQLException is
			// rethrown to the caller.
			do {
				try {
					conn = datasource.getConnection();
					if (log.isDebugEnabled())
						log.debug("created connection [" + conn + "]");
					break;
				} catch (SQLException e) {
					if (++attempts >= MAX_CONNECT_ATTEMPTS)
						throw e;
				}
			} while (true);
		} else {
			// Work done on the enclosing level is committed before the nested level begins, so a
			// later rollback does not undo it.
			conn.commit();
			transactionNo++;
			if (log.isDebugEnabled())
				log.debug("Connection exists, transactionNo=[" + transactionNo + "]");
		}
		// Savepoints and explicit commits need auto-commit off; connections from the datasource
		// may arrive with it on.
		if (conn.getAutoCommit())
			conn.setAutoCommit(false);
		if (savePoints == null)
			savePoints = new ArrayList<Savepoint>();
		// The index equals the list size here because levels are pushed one at a time, so the
		// savepoint for level N sits at position N, the same index used in daoCache and by
		// rollback() and closeConnection().
		savePoints.add(transactionNo, conn.setSavepoint());
		// One DAO map per level, kept in step with savePoints so both lists share transactionNo as
		// their index.
		daoCache.add(new HashMap<String, AbstrDAO>());
	}

	/**
	 * Rolls back the savePoints of the current and all enclosing nested
	 * transaction levels. Recycles the DAOs used on these levels. A failed
	 * rollback is thrown as DataAccessException.
	 * 
	 */
	public void rollback() {
		if (log.isDebugEnabled())
			log.debug("rollback() called");
		// Without an open connection there is nothing to undo, and savePoints may still be null.
		if (conn == null) {
			return;
		}
		try {
			if (log.isDebugEnabled())
				log.debug("Attempting rollback: transactionNo=[" + transactionNo + "]");
			// Opening or closing a nested level commits, which releases the savepoints set before,
			// so the whole open transaction is rolled back once: the work of all levels since the
			// last commit, which is all that can still be undone.
			conn.rollback();
			// The do-while runs at least once, so even on the base level the level-0 DAOs are
			// recycled. With transactionNo 2, levels 2, 1 and 0 are cleared in that order.
			do {
				// recycle DAOs for current transaction and remove cached DAOs
				if (log.isDebugEnabled()) {
					log.debug("Recycling used DAOs...");
				}
				batchRecycle(daoCache.get(transactionNo).values());
				// The base level keeps its savepoint and an emptied DAO map, as the connection
				// stays open until closeConnection().
				if (transactionNo > 0) {
					savePoints.remove(transactionNo);
					daoCache.remove(transactionNo);
				} else
					daoCache.get(0).clear();
				// decrement transactionNo pointer to previous transaction level
				transactionNo--;
				// roll back down to and including transactionNo=0 (base level)
			} while (transactionNo >= 0);
		} catch (SQLException e) {
			// Thrown like the callers' own DataAccessException, so a failed rollback is not taken
			// for success.
			throw new DataAccessException("Unable to roll back", e);
		} finally {
			// Always reset to the base level, also when a rollback failed part way, so later calls
			// index level 0 again.
			transactionNo = 0;
		}
	}

	/**
	 * Attempts to close the connection again, commits all uncommited data first
	 * - on a nested level decrements the transactionNo and recycles the DAOs of
	 * that level without closing the connection; on the base level closes the
	 * connection and recycles all DAOs
	 */
	public void closeConnection() {
		if (log.isDebugEnabled())
			log.debug("closeConnection() called - attempting to close connection [" + conn + "]");
		try {
			try {
				// Commit comes first on every level, so closing a nested level also makes its work
				// permanent rather than merging it back into the enclosing level.
				if (conn != null)
					conn.commit();
			} finally {
				// Runs also when the commit throws, so the level is left and on the base level the
				// connection is still closed and released.
				if (transactionNo > 0) {
					// there is still a SavePoint set on the connection
					// which is build upon the base connection
					// -> leave connection open, recycle DAOs based on current
					// transactionNo
					savePoints.remove(transactionNo);
					batchRecycle(daoCache.get(transactionNo).values());
					daoCache.remove(transactionNo);
					transactionNo--;
					if (log.isDebugEnabled())
						log.debug("connection still needed - recycled DAOs; transactionNo=["
								+ transactionNo + "]");
				} else {
					if (conn != null) {
						log.debug("closing connection [" + conn + "]");
						conn.close();
					}
					// recycle all DAOs and reset the DAOProvider
					for (Map<String, AbstrDAO> c : daoCache)
						batchRecycle(c.values());

					// Empties the list of per-level maps; the next openConnection() adds level 0
					// again.
					daoCache.clear();
					conn = null;
					// Set to null so the next openConnection() starts a fresh savepoint list for the
					// new connection.
					savePoints = null;
					if (log.isDebugEnabled())
						log.debug("closed connection");
				}
			}
		} catch (SQLException e) {
			// SQLExceptions are rethrown unchecked, so callers do not need to declare
			// SQLException.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Clears the connection before recycling so a pooled DAO keeps no reference to a connection
	 * that may be closed.
	 */
	private void batchRecycle(Collection<? extends AbstrDAO> collection) {
		for (AbstrDAO dao : collection) {
			dao.setConnection(null);
			dao.recycle();
		}
	}

	private AbstrDAO getInternal(String key) {
		// Requires a prior openConnection(); before that daoCache has no entry for transactionNo
		// and get() throws IndexOutOfBoundsException. Each nesting level keeps its own DAO
		// instances, so a DAO fetched on level 1 is not the one returned on level 0.
		if (daoCache.get(transactionNo).get(key) == null) {
			AbstrDAO dao = (AbstrDAO) daoRecycler.get(key);
			// DAOs come from the recycler without a connection; they are bound to the current
			// connection here and unbound again in batchRecycle().
			dao.setConnection(conn);
			dao.setSqlGenerator(sqlGenerator);
			daoCache.get(transactionNo).put(key, dao);
		}
		return daoCache.get(transactionNo).get(key);
	}

	/**
	 * @return the conn
	 */
	public Connection getConnection() throws IllegalStateException {
		// Throws rather than return null, so callers cannot use a closed or never-opened
		// connection unnoticed.
		if (conn == null) {
			throw new IllegalStateException("The Connection has not been initialized");
		} else
			return conn;
	}

	/**
	 * @param datasource
	 *            the ds to set
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	public SQLDialect getDialect() {
		return dialect;
	}
}
