/*
 * Creates, loads, clones, merges, deletes and searches topic-map occurrences whose values are
 * typed: integer, decimal, boolean, timestamp, GPS point, string, locator reference or BLOB. Each
 * public operation opens a DAO connection and works through the DAO provider for rows. It uses
 * sibling business objects from the BO provider for the typed, scoped, reifiable, construct and
 * datatype-aware aspects, and closes the connection in a finally block. Creating an occurrence
 * writes the construct row, then the occurrence row, then one value row picked by the concrete
 * POJO class. The result is put into the shared POJO cache and read back from it, so the caller
 * and the parent topic hold the cached instance. A DataType value picks the POJO class and value
 * table in the create, load, clone and search switches, and an SQLException during a write is
 * rolled back before it is rethrown as a DataAccessException.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IOccurrenceBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BLOBOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigDecimalOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigIntegerOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BooleanOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.GpsOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.LocatorOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.StringOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.UTCTimestampOccurrencePOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Business object for occurrences; the generic base supplies the DAO provider, BO provider, POJO
 * cache and inherited helpers such as refresh and getLocatorId, which the methods below use.
 */
public class OccurrenceBO extends AbstrGenericConstructBO<IOccurrence<?>> implements IOccurrenceBO {

	private static final long serialVersionUID = -6202710172890287780L;
	/**
	 * Every debug call below is guarded by isDebugEnabled, so the message strings are only built
	 * when debug logging is on.
	 */
	private static final Log log = LogFactory.getLog(OccurrenceBO.class);

	/**
	 * The only way to build an instance, since the constructor is private; both arguments are
	 * checked here because every later operation relies on the cache and the register.
	 */
	public static OccurrenceBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException("Cache and BORegister must not be null!");
		return new OccurrenceBO(register, cache);
	}

	private OccurrenceBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	/**
	 * Saves a string occurrence in three steps on the open connection: generic construct row,
	 * occurrence row, then value row. After each save the returned POJO is merged back, so
	 * whatever an earlier save filled in is on the object before the next save uses it. The same
	 * object is returned, not a new one. The overloads that follow repeat this sequence exactly
	 * and differ only in the value DAO.
	 */
	private StringOccurrencePOJO saveOccurrence(StringOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((StringOccurrencePOJO) getDAOProvider().getStringValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same three-step save; the value row holds the referenced locator and goes through the
	 * locator value DAO.
	 */
	private LocatorOccurrencePOJO saveOccurrence(LocatorOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((LocatorOccurrencePOJO) getDAOProvider().getLocatorValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the value row written by the decimal value DAO.
	 */
	private BigDecimalOccurrencePOJO saveOccurrence(BigDecimalOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((BigDecimalOccurrencePOJO) getDAOProvider().getDecimalValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the value row written by the integer value DAO, which serves all three
	 * integer datatypes.
	 */
	private BigIntegerOccurrencePOJO saveOccurrence(BigIntegerOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((BigIntegerOccurrencePOJO) getDAOProvider().getIntegerValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the value row written by the boolean value DAO.
	 */
	private BooleanOccurrencePOJO saveOccurrence(BooleanOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((BooleanOccurrencePOJO) getDAOProvider().getBooleanValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the value row written by the GPS value DAO.
	 */
	private GpsOccurrencePOJO saveOccurrence(GpsOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((GpsOccurrencePOJO) getDAOProvider().getGpsValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the value row written by the timestamp value DAO, shared by date,
	 * date-time and time.
	 */
	private UTCTimestampOccurrencePOJO saveOccurrence(UTCTimestampOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((UTCTimestampOccurrencePOJO) getDAOProvider().getTimestampValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Same sequence, with the already packed BLOBWrapper written by the BLOB value DAO.
	 */
	private BLOBOccurrencePOJO saveOccurrence(BLOBOccurrencePOJO pojo) throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getOccurrenceDAO().save(pojo));
		pojo.merge((BLOBOccurrencePOJO) getDAOProvider().getBLOBValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Creates a string occurrence under the topic parentId, typed by typeId, with locatorRef as
	 * its own locator and scopeIds as its scope. scopeIds must not be null, because createScope
	 * reads its length; an empty array leaves the scope empty. An SQLException is rolled back and
	 * wrapped. The three reflective exceptions are wrapped without a rollback, and the connection
	 * is closed in every case.
	 */
	@Override
	public IOccurrence<String> createStringOccurrence(String parentId, String typeId, String value, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled())
			log.debug("createOccurrence(parentId=[" + parentId + "], typeId=[" + typeId + "], value=[" + value + "], scopeIds=[" + scopeIds + "]) called");
		try {
			// Everything below runs on this one connection until the finally block closes it,
			// however the method leaves.
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			// The parent has to be resolvable here, since createBasicPOJO dereferences it before
			// any row is saved.
			ITopic parent = (ITopic) getPojoCache().get(parentId);
			StringOccurrencePOJO pojo = new StringOccurrencePOJO();
			pojo.setValue(value);
			// Parent, topic map, type and locator are set before the first save, so the rows are
			// written from a fully linked object.
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			// Scope is written after the saves because the scope map is filled under pojo.getId(),
			// which is read from the saved object.
			createScope(pojo, scopeIds);
			// Adding and then re-reading by id gives back the instance the cache keeps for this
			// id; that instance, not the local object, is linked into the parent and returned.
			getPojoCache().addShareable(pojo);
			pojo = (StringOccurrencePOJO) getPojoCache().get(pojo.getId());
			// The parent's set is changed in memory and the parent is put back into the cache, so
			// later cache reads of the parent see the new occurrence.
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			// The type is handed to the typed BO last, once the occurrence is saved and cached.
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			// Rolls back what this connection wrote so far before the exception leaves; the
			// finally block still closes the connection.
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<BLOBWrapper> createBLOBOccurrence(String parentId, String typeId, String value, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled())
			log.debug("createOccurrence(parentId=[" + parentId + "], typeId=[" + typeId + "], value=[" + value + "], scopeIds=[" + scopeIds + "]) called");
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			ITopic parent = (ITopic) getPojoCache().get(parentId);
			BLOBOccurrencePOJO pojo = new BLOBOccurrencePOJO();
			BLOBWrapper valueWrapper = getBOProvider().getDatatypeAwareBO().packObjectInWrapper(value);
			pojo.setValue(valueWrapper);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scopeIds);
			getPojoCache().addShareable(pojo);
			pojo = (BLOBOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<WeakPOJOReference<ILocator>> createLocatorOccurrence(String parentId, String typeId, String reference, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled())
			log.debug("createLocatorOccurrence(parentId=[" + parentId + "], typeId=[" + typeId + "], reference=[" + reference + "], scopeIds=[" + scopeIds + "]) called");
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			ITopic parent = (ITopic) getPojoCache().get(parentId);
			LocatorOccurrencePOJO pojo = new LocatorOccurrencePOJO();
			LocatorPOJO locValue = (LocatorPOJO) getPojoCache().get(getLocatorId(reference));
			// An unresolved reference throws before any occurrence row is saved. Being an
			// IllegalArgumentException rather than an SQLException, it leaves without a rollback,
			// though the finally block still closes the connection.
			if (locValue == null)
				throw new IllegalArgumentException("Unable to get Locator for reference=" + reference);
			// Only a weak reference to the locator POJO is stored as the value;
			// getLocatorOccurrencesByValue searches on a reference that carries just the locator
			// id.
			pojo.setValue(new WeakPOJOReference<ILocator>(locValue));
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scopeIds);
			getPojoCache().addShareable(pojo);
			pojo = (LocatorOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<Boolean> createBooleanOccurrence(String parentId, String typeId, Boolean value, String locatorRef, String[] scope) {
		ITopic parent = (ITopic) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			BooleanOccurrencePOJO pojo = new BooleanOccurrencePOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BooleanOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<BigDecimal> createDecimalOccurrence(String parentId, String typeId, BigDecimal value, String locatorRef, String[] scope) {
		ITopic parent = (ITopic) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			BigDecimalOccurrencePOJO pojo = new BigDecimalOccurrencePOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BigDecimalOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<Wgs84Point3D> createGPSOccurrence(String parentId, String typeId, Wgs84Point3D value, String locatorRef, String[] scope) {
		ITopic parent = (ITopic) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			GpsOccurrencePOJO pojo = new GpsOccurrencePOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (GpsOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<BigInteger> createIntegerOccurrence(String parentId, String typeId, BigInteger value, String locatorRef, String[] scope) {
		ITopic parent = (ITopic) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			BigIntegerOccurrencePOJO pojo = new BigIntegerOccurrencePOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BigIntegerOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IOccurrence<UtcTimestamp> createTimestampOccurrence(String parentId, String typeId, UtcTimestamp value, String locatorRef, String[] scope) {
		ITopic parent = (ITopic) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			UTCTimestampOccurrencePOJO pojo = new UTCTimestampOccurrencePOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, typeId, locator);
			pojo = saveOccurrence(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (UTCTimestampOccurrencePOJO) getPojoCache().get(pojo.getId());
			parent.getOccurrences().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create typed Occurrence construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Writes the scope topics of an occurrence that is already saved, then mirrors them in the
	 * POJO's scope. An empty array does nothing, and the array must not be null.
	 */
	private void createScope(GenericOccurrencePOJO<?> pojo, String[] scopeIds) throws SQLException {
		if (scopeIds.length > 0) {
			// When the scope map DAO reports false, the rollback happens here. The
			// IllegalArgumentException that follows is not an SQLException, so the callers' catch
			// blocks would not roll back for it.
			if (!getDAOProvider().getScopeMapDAO().addAllForScopedId(pojo.getId(), scopeIds)) {
				getDAOProvider().rollback();
				throw new IllegalArgumentException("Unable to create scope " + scopeIds.toString());
			}
			// The in-memory scope is filled only after the database write succeeded, so a failed
			// write leaves it unchanged.
			for (String id : scopeIds) {
				pojo.getScope().put(id);
			}
		}
	}

	/**
	 * Sets the links every new occurrence needs before its first save: weak references to parent,
	 * type and locator, plus the parent's topic-map reference, which is passed on as it is.
	 */
	private void createBasicPOJO(GenericOccurrencePOJO<?> pojo, ITopic parent, String typeId, ILocator locator) {
		pojo.setParent(new WeakPOJOReference<ITopic>(parent));
		pojo.setTopicMap(parent.getTopicMap());
		// The type topic is fetched from the cache by typeId and wrapped in a weak reference.
		pojo.setType(new WeakPOJOReference<ITopic>((ITopic) getPojoCache().get(typeId)));
		pojo.setLocator(new WeakPOJOReference<ILocator>(locator));
	}

	@Override
	public IOccurrence<?> createTypedOccurrence(String parentId, String typeId, String value, DataType datatype, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled())
			log.debug("createTypedOccurrence(parentId=[" + parentId + "], typeId=[" + typeId + "], value=[" + value + "], datatype=[" + datatype + "], scopeIds=[" + scopeIds
					+ "]) called");
		switch (datatype) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				// BIG_INTEGER, INTEGER and LONG all parse to BigInteger and share the integer
				// value table.
				return createIntegerOccurrence(parentId, typeId, new BigInteger(value), locatorRef, scopeIds);
			case DECIMAL:
			case FLOAT:
				// DECIMAL and FLOAT both parse to BigDecimal, which keeps the text's scale: "1.50"
				// parses with scale 2, "1.5" with scale 1.
				return createDecimalOccurrence(parentId, typeId, new BigDecimal(value), locatorRef, scopeIds);
			case BOOLEAN:
				// The Boolean(String) constructor yields true only for "true" in any letter case,
				// so "yes", "1" or null give false rather than an error.
				return createBooleanOccurrence(parentId, typeId, new Boolean(value), locatorRef, scopeIds);
			case DATE:
			case DATE_TIME:
			case TIME:
				try {
					// UtcTimestamp parses the text for all three date and time datatypes.
					return createTimestampOccurrence(parentId, typeId, new UtcTimestamp(value), locatorRef, scopeIds);
				} catch (ParseException e) {
					// The ParseException becomes an IllegalArgumentException that names the value
					// but does not carry the cause.
					throw new IllegalArgumentException("Unable to create TimestampOccurrence for value=" + value);
				}
			case GPS_POSITION:
				// Wgs84Point3D.valueOf parses the position text; its failures are not caught here.
				return createGPSOccurrence(parentId, typeId, Wgs84Point3D.valueOf(value), locatorRef, scopeIds);
			case STRING:
				return createStringOccurrence(parentId, typeId, value, locatorRef, scopeIds);
			case LOCATOR:
				return createLocatorOccurrence(parentId, typeId, value, locatorRef, scopeIds);
			case ANY_TYPE:
			case SERIALIZED_OBJECT:
			case ANY_FILE:
				// The three object-like datatypes all go to the BLOB table through
				// createBLOBOccurrence.
				return createBLOBOccurrence(parentId, typeId, value, locatorRef, scopeIds);
			default:
				throw new IllegalArgumentException("Could not determine how to save Occurrence for datatype=" + datatype.toString());
		}
	}

	@Override
	public void delete(String pojoId) {
		if (log.isDebugEnabled())
			log.debug("delete(id=[" + pojoId + "]) called");
		IOccurrence<?> pojo = refresh(pojoId);
		if (pojo == null)
			return;
		try {
			getDAOProvider().openConnection();
			// A reifier topic would otherwise still point at the removed occurrence, so its
			// reified link is cleared and saved, and the updated topic replaces the cached one.
			if (pojo.getReifier() != null) {
				TopicPOJO reifier = (TopicPOJO) pojo.getReifier().get();
				if (reifier == null)
					reifier = (TopicPOJO) getPojoCache().get(pojo.getReifier().getId());
				reifier.setReified(null);
				reifier = getDAOProvider().getTopicDAO().update(reifier);
				getPojoCache().addShareable(reifier);
			}
			// Same weak-reference fallback for the parent topic, which has to be reachable one way
			// or the other.
			TopicPOJO topic = (TopicPOJO) pojo.getParent().get();
			if (topic == null)
				topic = (TopicPOJO) getPojoCache().get(pojo.getParent().getId());
			// The parent loses the occurrence in memory and is put back into the cache before any
			// row is deleted.
			topic.getOccurrences().remove(pojo);
			getPojoCache().addShareable(topic);
			getBOProvider().getTypedBO().deleteInternal(pojo);
			getBOProvider().getDatatypeAwareBO().deleteInternal(pojo);
			// Mappings held under this id are removed before the construct and occurrence rows
			// themselves.
			getDAOProvider().getScopeMapDAO().removeAllForScopedId(pojoId);
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(pojoId);
			getDAOProvider().getConstructDAO().delete(pojoId);
			getDAOProvider().getOccurrenceDAO().delete(pojoId);
			// The cache entry goes last. An SQLException before this point rolls back the rows but
			// leaves the cache entry in place.
			getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete Occurrence construct with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete Occurrence construct with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete Occurrence construct with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete Occurrence construct with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public GenericOccurrencePOJO<?> getInternal(IConstruct construct) {
		if (log.isDebugEnabled())
			log.debug("getOccurrenceInternal(construct=[" + construct + "]) called");
		try {
			getDAOProvider().openConnection();
			GenericOccurrencePOJO<?> pojo = getDAOProvider().getOccurrenceDAO().get(construct.getId());
			if (pojo == null)
				return null;
			String id = pojo.getId();
			// The construct passed in must be a ConstructPOJO; its generic construct data is
			// merged into the occurrence just read.
			pojo.merge((ConstructPOJO) construct);
			// The datatype stored in the occurrence row picks the value table, using the same
			// grouping as createTypedOccurrence.
			switch (pojo.getDatatype()) {
				case BIG_INTEGER:
				case INTEGER:
				case LONG:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getIntegerValueDAO().get(id));
					break;
				case DECIMAL:
				case FLOAT:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getDecimalValueDAO().get(id));
					break;
				case BOOLEAN:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getBooleanValueDAO().get(id));
					break;
				case DATE:
				case DATE_TIME:
				case TIME:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getTimestampValueDAO().get(id));
					break;
				case GPS_POSITION:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getGpsValueDAO().get(id));
					break;
				case STRING:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getStringValueDAO().get(id));
					break;
				case LOCATOR:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getLocatorValueDAO().get(id));
					break;
				case ANY_TYPE:
					pojo.merge((GenericOccurrencePOJO) getDAOProvider().getBLOBValueDAO().get(id));
					break;
				// A datatype without a case ends the load with a plain RuntimeException, which the
				// catch blocks below do not wrap.
				default:
					throw new RuntimeException("Unable to determine how to handle datatype of occurrence: " + pojo.getDatatype().toString());
			}
			// The reifier is found by looking up the topic whose reified id is this occurrence,
			// and only a weak reference to it is kept.
			TopicPOJO reifier = getBOProvider().getTopicBO().getTopicByReifiedId(id);
			if (reifier != null) {
				pojo.setReifier(new WeakPOJOReference<ITopic>(reifier));
			}
			// Each item-identifier id costs one locator read, so an occurrence with five
			// identifiers makes five extra queries.
			String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
			for (String iid : iidIds) {
				LocatorPOJO l = getDAOProvider().getLocatorDAO().get(iid);
				pojo.getItemIdentifiers().add(l);
			}
			// Scope receives the topic ids as strings; the topics themselves are not loaded here.
			String[] scopeIds = getDAOProvider().getScopeMapDAO().getTopicIdsFor(id);
			for (String sid : scopeIds) {
				pojo.getScope().put(sid);
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Occurrence construct with id=" + construct.getId() + " from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Occurrence construct with id=" + construct.getId() + " from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Occurrence construct with id=" + construct.getId() + " from database", e);
		} catch (SQLException e) {
			// Read failure: wrapped without a rollback, and the connection is still closed in
			// finally.
			throw new DataAccessException("Unable to get Occurrence construct with id=" + construct.getId() + " from database", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ITopic cloneInternal(IOccurrence<?> original, ITopic parent, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled())
			log.debug("cloneInternal(original=[" + original + "], parent=[" + parent + "], mergeMap=[" + mergeMap + "]) called");
		try {
			getDAOProvider().openConnection();
			GenericOccurrencePOJO<?> clone;
			// Same datatype grouping as in getInternal; a datatype without a case throws a
			// RuntimeException that passes the catch blocks unwrapped.
			switch (original.getDatatype()) {
				case BIG_INTEGER:
				case INTEGER:
				case LONG:
					clone = new BigIntegerOccurrencePOJO();
					break;
				case DECIMAL:
				case FLOAT:
					clone = new BigDecimalOccurrencePOJO();
					break;
				case BOOLEAN:
					clone = new BooleanOccurrencePOJO();
					break;
				case DATE:
				case DATE_TIME:
				case TIME:
					clone = new UTCTimestampOccurrencePOJO();
					break;
				case GPS_POSITION:
					clone = new GpsOccurrencePOJO();
					break;
				case STRING:
					clone = new StringOccurrencePOJO();
					break;
				case LOCATOR:
					clone = new LocatorOccurrencePOJO();
					break;
				case ANY_TYPE:
					clone = new BLOBOccurrencePOJO();
					break;
				default:
					throw new RuntimeException("Unable to determine how to handle datatype of occurrence: " + original.getDatatype().toString());
			}
			// The parent's topic map may be gone from its weak reference; it is then fetched from
			// the cache by the id the reference still holds.
			ITopicMap topicMap = parent.getTopicMap().get();
			if (topicMap == null)
				topicMap = (ITopicMap) getPojoCache().get(parent.getTopicMap().getId());
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(topicMap));
			// The construct row comes first, and the returned object replaces the clone, so
			// everything set afterwards goes onto the saved instance.
			clone = (GenericOccurrencePOJO) getDAOProvider().getConstructDAO().save(clone);
			// Parent and locator are set only now, on that saved instance; the original's locator
			// reference is passed over as it is.
			clone.setParent(new WeakPOJOReference<ITopic>(parent));
			clone.setLocator(original.getLocator());
			// The type is copied before the occurrence row is saved, which is where it is written.
			clone = (GenericOccurrencePOJO) getBOProvider().getTypedBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone.merge(getDAOProvider().getOccurrenceDAO().save(clone));
			// Construct data, reifier, scope and value are copied in that order. Each step
			// returns the updated clone, which must be used from then on.
			clone = (GenericOccurrencePOJO) getBOProvider().getConstructBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericOccurrencePOJO) getBOProvider().getReifiableBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericOccurrencePOJO) getBOProvider().getScopedBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericOccurrencePOJO) getBOProvider().getDatatypeAwareBO().cloneInternal(clone, original, topicMap, mergeMap);
			// If the parent already holds a formally equal occurrence, the clone is merged into
			// it. That keeps the existing one and deletes the clone, which is not yet in the
			// parent's set, so the parent is left with no duplicate.
			for (IOccurrence<?> o : parent.getOccurrences()) {
				if (formallyEqual(o, clone)) {
					clone = (GenericOccurrencePOJO) mergeInternal(o, clone);
				}
			}
			// Cached and read back by id as in the create methods; after a merge this id is the
			// one of the existing occurrence.
			getPojoCache().addShareable(clone);
			clone = (GenericOccurrencePOJO<?>) getPojoCache().get(clone.getId());
			// Recording the result under the original id lets callers map references to the
			// original onto the copy, or onto the occurrence it was merged into.
			mergeMap.put(original.getId(), clone);
			// After a merge this is the occurrence the parent already holds.
			parent.getOccurrences().add(clone);
			getPojoCache().addShareable((Cacheable) parent);
			// The parent is returned as the cache now holds it, not as the argument object.
			return (ITopic) getPojoCache().get(parent.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone Occurrence with id=[" + original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone Occurrence with id=[" + original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone Occurrence with id=[" + original.getId() + "]", e);
		} catch (SQLException e) {
			// A failed write during cloning is rolled back before it is wrapped.
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone Occurrence with id=[" + original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IOccurrence<?> mergeInternal(IOccurrence<?> pojo1, IOccurrence<?> pojo2) {
		if (log.isDebugEnabled())
			log.debug("mergeInternal(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		if (!pojo1.getTopicMap().getId().equals(pojo2.getTopicMap().getId()))
			throw new IllegalArgumentException("Cannot merge Occurrences with ids=[" + pojo1.getId() + ", " + pojo2.getId() + "]: associations are not member of the same topicmap");
		pojo1 = (IOccurrence) getBOProvider().getConstructBO().mergeInternal(pojo1, pojo2);
		pojo1 = (IOccurrence) getBOProvider().getReifiableBO().mergeInternal(pojo1, pojo2);
		// pojo2 is told pojo1's id while it still exists, before delete removes its rows and cache
		// entry.
		pojo2.notifyOfReplacement(pojo1.getId());
		// delete opens and closes its own connection and refreshes pojo2 by id; an id that is
		// already gone makes it return without doing anything.
		delete(pojo2.getId());
		return (IOccurrence<?>) getPojoCache().get(pojo1.getId());
	}

	@Override
	public boolean formallyEqual(IOccurrence<?> pojo1, IOccurrence<?> pojo2) {
		if (log.isDebugEnabled())
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		if (!getBOProvider().getDatatypeAwareBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getTypedBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getScopedBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getReifiableBO().formallyEqual(pojo1, pojo2))
			return false;
		return true;
	}

	@Override
	public Set<IOccurrence<WeakPOJOReference<ILocator>>> getLocatorOccurrencesByValue(String value) {
		try {
			getDAOProvider().openConnection();
			// The search reference carries only the id, with no locator POJO behind it.
			WeakPOJOReference<ILocator> wr = new WeakPOJOReference<ILocator>();
			wr.setId(getLocatorId(value));
			String[] occurrenceIds = getDAOProvider().getLocatorValueDAO().getOccurrenceIdsForValue(wr);
			Set<IOccurrence<WeakPOJOReference<ILocator>>> result = new HashSet<IOccurrence<WeakPOJOReference<ILocator>>>();
			// Each matching id is fetched from the cache; the results go into a HashSet.
			for (String id : occurrenceIds) {
				result.add((IOccurrence<WeakPOJOReference<ILocator>>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find Locator Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find Locator Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find Locator Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find Locator Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<Boolean>> getBooleanOccurrencesByValue(Boolean value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getBooleanValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<Boolean>> result = new HashSet<IOccurrence<Boolean>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<Boolean>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<BigDecimal>> getDecimalOccurrencesByValue(BigDecimal value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getDecimalValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<BigDecimal>> result = new HashSet<IOccurrence<BigDecimal>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<BigDecimal>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<Wgs84Point3D>> getGPSOccurrencesByValue(Wgs84Point3D value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getGpsValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<Wgs84Point3D>> result = new HashSet<IOccurrence<Wgs84Point3D>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<Wgs84Point3D>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<BigInteger>> getIntegerOccurrencesByValue(BigInteger value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getIntegerValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<BigInteger>> result = new HashSet<IOccurrence<BigInteger>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<BigInteger>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<UtcTimestamp>> getTimestampOccurrencesByValue(UtcTimestamp value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getTimestampValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<UtcTimestamp>> result = new HashSet<IOccurrence<UtcTimestamp>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<UtcTimestamp>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<?> getTypedOccurrencesByValue(String value, DataType datatype) {
		switch (datatype) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				return getIntegerOccurrencesByValue(new BigInteger(value));
			case DECIMAL:
			case FLOAT:
				return getDecimalOccurrencesByValue(new BigDecimal(value));
			case BOOLEAN:
				return getBooleanOccurrencesByValue(new Boolean(value));
			case DATE:
			case DATE_TIME:
			case TIME:
				try {
					// A ParseException becomes an IllegalArgumentException that names the value
					// but does not carry the cause.
					return getTimestampOccurrencesByValue(new UtcTimestamp(value));
				} catch (ParseException e) {
					throw new IllegalArgumentException("Unable to create TimestampOccurrence for value=" + value);
				}
			case GPS_POSITION:
				return getGPSOccurrencesByValue(Wgs84Point3D.valueOf(value));
			case STRING:
				return getStringOccurrencesByValue(value);
			case LOCATOR:
				return getLocatorOccurrencesByValue(value);
			case ANY_TYPE:
			case SERIALIZED_OBJECT:
			case ANY_FILE:
				return getBLOBOccurrencesByValue(value);
			default:
				throw new IllegalArgumentException("Could not determine how to save Occurrence for datatype=" + datatype.toString());
		}
	}

	@Override
	public Set<IOccurrence<String>> getStringOccurrencesByValue(String value) {
		try {
			getDAOProvider().openConnection();
			String[] occurrenceIds = getDAOProvider().getStringValueDAO().getOccurrenceIdsForValue(value);
			Set<IOccurrence<String>> result = new HashSet<IOccurrence<String>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<String>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<IOccurrence<String>> getBLOBOccurrencesByValue(String value) {
		try {
			getDAOProvider().openConnection();
			// The search string is packed with the same datatype-aware BO call that
			// createBLOBOccurrence uses, so the key has the same wrapped form as the stored
			// values.
			BLOBWrapper valueWrapper = getBOProvider().getDatatypeAwareBO().packObjectInWrapper(value);
			String[] occurrenceIds = getDAOProvider().getBLOBValueDAO().getOccurrenceIdsForValue(valueWrapper);
			Set<IOccurrence<String>> result = new HashSet<IOccurrence<String>>();
			for (String id : occurrenceIds) {
				result.add((IOccurrence<String>) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Occurrences with the value [" + value + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
