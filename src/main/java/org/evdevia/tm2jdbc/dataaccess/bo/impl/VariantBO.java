/*
 * Creates, loads, clones, merges, deletes and searches the variants of topic-map names. Every
 * variant is written in three steps: the construct DAO first, then the variant DAO, then the value
 * DAO that matches its value type. The create and search methods that take a string and a DataType
 * parse the string and pass it to a typed method. Each public method opens a DAO connection and
 * closes it in finally, and most of them roll back on SQLException. Objects are shared through the
 * POJO cache: a created or changed variant and its parent name are put back with addShareable and
 * read again by id.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IVariantBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BLOBVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigDecimalVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigIntegerVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BooleanVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.GpsVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.LocatorVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.StringVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.UTCTimestampVariantPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.util.lifecycle.Cacheable;
import org.tmapi.core.ModelConstraintException;

/**
 * Business object for variants. The constructor is private, so instances come only from
 * getInstance.
 */
public class VariantBO extends AbstrGenericConstructBO<IVariant<?>> implements IVariantBO {
	private static final long serialVersionUID = 6612269013550447314L;

	private static final Log log = LogFactory.getLog(VariantBO.class);
	
	/**
	 * Throws IllegalArgumentException if either argument is null. Every call builds a new
	 * instance, so nothing is kept as a singleton.
	 */
	public static VariantBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null) 
			throw new IllegalArgumentException("Cache and BORegister must not be null!");
		return new VariantBO(register, cache);
	}

	private VariantBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}
	
	/**
	 * The saveVariant overloads all follow the same order: construct DAO, then variant DAO, then
	 * the type's value DAO. The object each save returns is merged back into pojo before the next
	 * save runs, so whatever one DAO fills in is already present when the next one writes.
	 * createScope uses pojo.getId() afterwards, so it can only run once this method has returned.
	 */
	private StringVariantPOJO saveVariant(StringVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((StringVariantPOJO) getDAOProvider().getStringValueDAO().save(pojo));
		return pojo;
	}
	private LocatorVariantPOJO saveVariant(LocatorVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((LocatorVariantPOJO) getDAOProvider().getLocatorValueDAO().save(pojo));
		return pojo;
	}
	private BigDecimalVariantPOJO saveVariant(BigDecimalVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((BigDecimalVariantPOJO) getDAOProvider().getDecimalValueDAO().save(pojo));
		return pojo;
	}
	private BigIntegerVariantPOJO saveVariant(BigIntegerVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((BigIntegerVariantPOJO) getDAOProvider().getIntegerValueDAO().save(pojo));
		return pojo;
	}
	private BooleanVariantPOJO saveVariant(BooleanVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((BooleanVariantPOJO) getDAOProvider().getBooleanValueDAO().save(pojo));
		return pojo;
	}
	private GpsVariantPOJO saveVariant(GpsVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((GpsVariantPOJO) getDAOProvider().getGpsValueDAO().save(pojo));
		return pojo;
	}
	private UTCTimestampVariantPOJO saveVariant(UTCTimestampVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((UTCTimestampVariantPOJO) getDAOProvider().getTimestampValueDAO().save(pojo));
		return pojo;
	}
	private BLOBVariantPOJO saveVariant(BLOBVariantPOJO pojo) 
	throws UnsupportedOperationException, SQLException {
		pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
		pojo.merge(getDAOProvider().getVariantDAO().save(pojo));
		pojo.merge((BLOBVariantPOJO) getDAOProvider().getBLOBValueDAO().save(pojo));
		return pojo;
	}

	/**
	 * Precondition: pojo has already been saved, because its id keys the scope rows. An empty
	 * array writes nothing. If the DAO reports failure, the connection is rolled back and
	 * IllegalArgumentException is thrown. The ids reach the in-memory scope only after the DAO has
	 * accepted them all.
	 */
	@SuppressWarnings("unchecked")
	private void createScope(GenericVariantPOJO<?> pojo, String[] scopeIds) 
	throws SQLException {
		if (scopeIds.length > 0) {
			if (!getDAOProvider().getScopeMapDAO().addAllForScopedId(pojo.getId(), scopeIds)) {
				getDAOProvider().rollback();
				throw new IllegalArgumentException("Unable to create scope " + scopeIds.toString());
			}
			for (String id : scopeIds)
				pojo.getScope().put(id);
		}
	}

	/**
	 * Every create method calls this before saveVariant, so the parent, the topic map and the
	 * locator are set before any DAO writes the variant. The topic map is not looked up separately
	 * but copied from the parent.
	 */
	@SuppressWarnings("unchecked")
	private void createBasicPOJO(GenericVariantPOJO<?> pojo, IName parent, ILocator locator) {
		pojo.setParent(new WeakPOJOReference<IName>(parent));
		pojo.setTopicMap(parent.getTopicMap());
		pojo.setLocator(new WeakPOJOReference<ILocator>(locator));
	}

	/**
	 * Callers pass the string value as it is and the locator reference as a string, which the
	 * LocatorBO resolves. The parent is cast to IName straight from the cache.
	 */
	public IVariant<String> createStringVariant(String parentId, String value,
			String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled()) {
			log.debug("createVariant(parentId=[" + parentId + "], value=["
					+ value + "], scopeIds=[" + scopeIds + "]) called");
		}
		try {
			// Everything down to the return runs on this connection. The finally block releases it
			// on every exit path.
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			IName parent = (IName) getPojoCache().get(parentId);

			StringVariantPOJO pojo = new StringVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			// The saved object is assigned back to pojo, so later steps work with what the DAOs
			// returned.
			pojo = saveVariant(pojo);
			createScope(pojo, scopeIds);
			// The variant is first shared with the cache and then read back by id. The caller
			// therefore gets the cache's shared instance, not the local one.
			getPojoCache().addShareable(pojo);
			pojo = (StringVariantPOJO) getPojoCache().get(pojo.getId());

			// The parent's variant set is changed in place and the parent is shared again, so the
			// cache holds its new state.
			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			// This also runs when createScope throws IllegalArgumentException. In that case
			// createScope has already rolled back.
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Works like createStringVariant, except that the variant's value is a weak reference to an
	 * existing locator found by reference.
	 */
	public IVariant<WeakPOJOReference<ILocator>> createLocatorVariant(String parentId,
			String reference, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled()) {
			log.debug("createLocatorVariant(parentId=[" + parentId
					+ "], reference=[" + reference + "], scopeIds=[" + scopeIds
					+ "]) called");
		}
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			IName parent = (IName) getPojoCache().get(parentId);

			LocatorVariantPOJO pojo = new LocatorVariantPOJO();
			
			// The locator used as the value is a different one from the locator resolved from
			// locatorRef above.
			LocatorPOJO locValue = (LocatorPOJO) getPojoCache().get(getLocatorId(reference));
			// Nothing has been written when this throws, so no rollback is needed. The exception
			// is not one of those caught below, so it propagates unchanged while finally still
			// closes the connection.
			if (locValue == null)
				throw new IllegalArgumentException("Unable to get Locator for reference="+reference);
			
			pojo.setValue(new WeakPOJOReference<ILocator>(locValue));
			
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scopeIds);
			getPojoCache().addShareable(pojo);
			pojo = (LocatorVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Unlike the String, Locator and BLOB variants, this reads the parent from the cache before
	 * the connection is opened and before the locator is resolved. The same holds for the decimal,
	 * GPS, integer and timestamp variants.
	 */
	public IVariant<Boolean> createBooleanVariant(String parentId, Boolean value, String locatorRef,
			String[] scope) {
		IName parent = (IName) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);

			BooleanVariantPOJO pojo = new BooleanVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BooleanVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public IVariant<BigDecimal> createDecimalVariant(String parentId, BigDecimal value, String locatorRef,
			String[] scope) {
		IName parent = (IName) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);

			BigDecimalVariantPOJO pojo = new BigDecimalVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BigDecimalVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public IVariant<Wgs84Point3D> createGPSVariant(String parentId, Wgs84Point3D value, String locatorRef,
			String[] scope) {
		IName parent = (IName) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);

			GpsVariantPOJO pojo = new GpsVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (GpsVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public IVariant<BigInteger> createIntegerVariant(String parentId, BigInteger value, String locatorRef,
			String[] scope) {
		IName parent = (IName) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);

			BigIntegerVariantPOJO pojo = new BigIntegerVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (BigIntegerVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public IVariant<UtcTimestamp> createTimestampVariant(String parentId,
			UtcTimestamp value, String locatorRef, String[] scope) {
		IName parent = (IName) getPojoCache().get(parentId);
		try {
			getDAOProvider().openConnection();

			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);

			UTCTimestampVariantPOJO pojo = new UTCTimestampVariantPOJO();
			pojo.setValue(value);
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scope);
			getPojoCache().addShareable(pojo);
			pojo = (UTCTimestampVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * The value arrives as a string and is wrapped into a BLOBWrapper by the DatatypeAwareBO
	 * before it is stored. The declared value type is therefore BLOBWrapper and not String.
	 */
	public IVariant<BLOBWrapper> createBLOBVariant(String parentId,
			String value, String locatorRef, String[] scopeIds) {
		if (log.isDebugEnabled()) {
			log.debug("createVariant(parentId=[" + parentId + "], value=["
					+ value + "], scopeIds=[" + scopeIds + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			
			ILocator locator = getBOProvider().getLocatorBO().getLocator(locatorRef);
			IName parent = (IName) getPojoCache().get(parentId);
			
			BLOBVariantPOJO pojo = new BLOBVariantPOJO();
			
			// The wrapper is built on the open connection, before anything is saved.
			BLOBWrapper valueWrapper = getBOProvider().getDatatypeAwareBO().packObjectInWrapper(value);
			pojo.setValue(valueWrapper);
			
			createBasicPOJO(pojo, parent, locator);
			pojo = saveVariant(pojo);
			createScope(pojo, scopeIds);
			getPojoCache().addShareable(pojo);
			pojo = (BLOBVariantPOJO) getPojoCache().get(pojo.getId());

			parent.getVariants().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to create typed Variant construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * In this signature scopeIds comes before locatorRef. In the typed create methods it is the
	 * other way round, and the switch passes them in that order. Parse errors from BigInteger,
	 * BigDecimal and Wgs84Point3D are not caught here, so they reach the caller.
	 */
	public IVariant<?> createTypedVariant(String parentId, String value, DataType datatype,
			String[] scopeIds, String locatorRef)
			throws ModelConstraintException {
		if (log.isDebugEnabled()) {
			log.debug("createTypedVariant(id=[" + parentId + "], value=["
					+ value + "], datatype=[" + datatype + "], scopeIds=["
					+ scopeIds + "]) called");
		}
		switch (datatype) {
		case BIG_INTEGER:
		case INTEGER:
		case LONG:
			// INTEGER, LONG and BIG_INTEGER all become a BigInteger variant. For example, "42"
			// becomes BigInteger 42, and "4.2" throws NumberFormatException before any connection
			// is opened.
			return createIntegerVariant(parentId, new BigInteger(value), locatorRef, scopeIds);
		case DECIMAL:
		case FLOAT:
			return createDecimalVariant(parentId, new BigDecimal(value), locatorRef, scopeIds);
		case BOOLEAN:
			// new Boolean(String) is true only for "true" in any letter case. Any other text, such
			// as "yes" or "1", gives a false variant rather than an error.
			return createBooleanVariant(parentId, new Boolean(value), locatorRef, scopeIds);
		case DATE:
		case DATE_TIME:
		case TIME:
			// DATE, DATE_TIME and TIME all become one UtcTimestamp variant. A ParseException is
			// turned into an IllegalArgumentException that carries the value text.
			try {
				return createTimestampVariant(parentId, new UtcTimestamp(value), locatorRef, scopeIds);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Unable to create TimestampVariant for value="+value);
			}
		case GPS_POSITION:
			return createGPSVariant(parentId, Wgs84Point3D.valueOf(value), locatorRef, scopeIds);
		case STRING:
			return createStringVariant(parentId, value, locatorRef, scopeIds);
		// These three datatypes share the BLOB path, where the string is packed into a
		// BLOBWrapper.
		case ANY_TYPE:
		case SERIALIZED_OBJECT:
		case ANY_FILE:
			return createBLOBVariant(parentId, value, locatorRef, scopeIds);
		case LOCATOR:
			return createLocatorVariant(parentId, value, locatorRef, scopeIds);
		}
		// Only reached when no case above matches the datatype. A null datatype already fails at
		// the switch.
		throw new IllegalArgumentException("Could not determine how to save Variant for datatype="+datatype.toString());
	}

	public IVariant<?> createVariant(String parentId, String value, String[] scopeIds) 
	throws ModelConstraintException {
		if (log.isDebugEnabled()) {
			log.debug("createVariant(id=[" + parentId + "], value=["
					+ value + "], scopeIds=[" + scopeIds + "]) called");
		}
		// The locator reference passed on is DataType.STRING's string form, so the caller gives no
		// locator of its own.
		return createTypedVariant(parentId, value, DataType.STRING, scopeIds, DataType.STRING.toString());
	}

	public IVariant<?> createLocatorVariant(String parentId, String reference,
			String[] scopeIds) throws ModelConstraintException {
		if (log.isDebugEnabled()) {
			log.debug("createLocatorVariant(id=[" + parentId + "], reference=["
					+ reference + "], scopeIds=[" + scopeIds + "]) called");
		}
		// Same as above, but with LOCATOR as the datatype and as the locator reference text. The
		// reference is resolved to an existing locator inside createLocatorVariant.
		return createTypedVariant(parentId, reference, DataType.LOCATOR, scopeIds, DataType.LOCATOR.toString());
	}

	/**
	 * Does nothing when refresh finds no variant for the id. Otherwise it detaches the reifier,
	 * removes the variant from its parent name and deletes its rows. The cache entry is removed
	 * last.
	 */
	public void delete(String pojoId) {
		if (log.isDebugEnabled()) {
			log.debug("delete(id=[" + pojoId + "]) called");
		}
		// The variant is loaded through refresh before any connection is opened here.
		IVariant<?> pojo = refresh(pojoId);
		if (pojo == null)
			return;

		try {
			getDAOProvider().openConnection();
				// A reifying topic has its reified link cleared and saved through the TopicDAO,
				// then it is shared again. When the weak reference has been cleared, the topic is
				// reloaded from the cache by the reference's id.
				if (pojo.getReifier() != null) {
					TopicPOJO reifier = (TopicPOJO) pojo.getReifier().get();
					if (reifier == null) {
						reifier = (TopicPOJO) getPojoCache().get(pojo.getReifier().getId());
					}
					reifier.setReified(null);
					reifier = getDAOProvider().getTopicDAO().update(reifier);
					getPojoCache().addShareable(reifier);
				}

				// The parent is found the same way: from the weak reference first, then from the
				// cache by id.
				NamePOJO name = (NamePOJO) pojo.getParent().get();
				if (name == null) 
					name = (NamePOJO) getPojoCache().get(pojo.getParent().getId());
				name.getVariants().remove(pojo);
				getPojoCache().addShareable(name);
					
				// The DatatypeAwareBO removes the value-side data. After it, the scope map, the
				// item-identifier map, the construct row and the variant row are deleted in that
				// order.
				getBOProvider().getDatatypeAwareBO().deleteInternal(pojo);
				getDAOProvider().getScopeMapDAO().removeAllForScopedId(pojoId);
				getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(pojoId);
				getDAOProvider().getConstructDAO().delete(pojoId);
				getDAOProvider().getVariantDAO().delete(pojoId);
				
				// This runs only after every DAO delete has succeeded. An SQLException from any of
				// them rolls back and leaves the variant in the cache.
				getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete Variant with id="
					+ pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete Variant with id="
					+ pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete Variant with id="
					+ pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete Variant with id="
					+ pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Builds a full variant POJO from the database for a construct the caller already has. Returns
	 * null when the variant DAO finds no row for the construct's id.
	 */
	public GenericVariantPOJO<?> getInternal(IConstruct construct) {
		if (log.isDebugEnabled()) {
			log.debug("getVariantInternal(construct=[" + construct + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			GenericVariantPOJO<?> pojo = getDAOProvider().getVariantDAO().get(construct.getId());
			if (pojo == null)
				return null;
			
			// The id is read from the variant row before the construct fields are merged in. All
			// the lookups below use it.
			String id = pojo.getId();
			
			// Merging the passed construct copies its fields onto the variant POJO. This assumes
			// the argument is a ConstructPOJO.
			pojo.merge((ConstructPOJO) construct);
			
			// The stored datatype chooses which value DAO the value is loaded from. The integer,
			// decimal and timestamp groups are mapped as in createTypedVariant.
			switch(pojo.getDatatype()) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getIntegerValueDAO().get(id));
				break;
			case DECIMAL:
			case FLOAT:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getDecimalValueDAO().get(id));
				break;
			case BOOLEAN:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getBooleanValueDAO().get(id));
				break;
			case DATE:
			case DATE_TIME:
			case TIME:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getTimestampValueDAO().get(id));
				break;
			case GPS_POSITION:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getGpsValueDAO().get(id));
				break;
			case STRING:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getStringValueDAO().get(id));
				break;
			case ANY_TYPE:
				pojo.merge((GenericVariantPOJO) getDAOProvider().getBLOBValueDAO().get(id));
				break;
			case LOCATOR:
				pojo.merge((Cacheable) getDAOProvider().getLocatorValueDAO().get(id));
				break;
			// Any datatype not listed above fails here with a RuntimeException. The connection is
			// still closed by finally.
			default: 
				throw new RuntimeException("Unable to determine how to handle datatype of Variant: " + pojo.getDatatype().toString());
			}			
			
			// A topic that reifies this variant is found by the reified id and linked through a
			// weak reference.
			TopicPOJO reifier = getBOProvider().getTopicBO().getTopicByReifiedId(id);
			if (reifier != null)
				pojo.setReifier(new WeakPOJOReference<>(reifier));
			
			// Each item-identifier locator id is loaded through the LocatorDAO and added to the
			// POJO. The scope topic ids are then copied in the same way.
			String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
			for(String iid : iidIds) {
				LocatorPOJO l = getDAOProvider().getLocatorDAO().get(iid);
				pojo.getItemIdentifiers().add(l);
			}
			
			String[] scopeIds = getDAOProvider().getScopeMapDAO().getTopicIdsFor(id);
			for(String sid : scopeIds) {
				pojo.getScope().put(sid);
			}
				
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Variant with id="+ construct.getId() + " from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Variant with id="+ construct.getId() + " from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Variant with id="+ construct.getId() + " from database", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to get Variant with id="+ construct.getId() + " from database", e);
		} finally {
		  getDAOProvider().closeConnection();
		}
	}

	/**
	 * Reads the variant ids recorded for the name and loads each one through refresh. An id that
	 * refresh cannot resolve is left out, so the result can be shorter than the id list and is
	 * empty when the name has no variants.
	 */
	public Collection<? extends IVariant<?>> getAllForNameId(String id) {
		if (log.isDebugEnabled()) {
			log.debug("getAllForNameId(id=[" + id + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			Collection<IVariant<?>> result = new ArrayList<IVariant<?>>();

			for (String vId : getDAOProvider().getVariantDAO().getIdsForNameId(id)) {
				 IVariant<?> variant = refresh(vId);
				 if (variant != null) 
					 result.add(variant);
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to get all Variants for Name with id=" + id, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to get all Variants for Name with id=" + id, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to get all Variants for Name with id=" + id, e);
		} catch (SQLException e) {
			throw new DataAccessException(
					"Unable to get all Variants for Name with id=" + id, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Copies a variant under a new parent name and returns the parent as the cache now holds it.
	 * mergeMap receives the entry original id -> clone, so that later cloning steps can find the
	 * copy.
	 */
	@SuppressWarnings("unchecked")
	public IName cloneInternal(IVariant<?> original, IName parent, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled()) {
			log.debug(		"cloneInternal(original=["
							+ original + "], parent=[" + parent
							+ "], mergeMap=[" + mergeMap + "]) called");
		}
		GenericVariantPOJO<?> clone;
		try {
			getDAOProvider().openConnection();
			
			// A new empty POJO of the concrete class that matches the original's datatype. Unknown
			// datatypes throw before anything is saved.
			switch(original.getDatatype()) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				clone = new BigIntegerVariantPOJO();
				break;
			case DECIMAL:
			case FLOAT:
				clone = new BigDecimalVariantPOJO();
				break;
			case BOOLEAN:
				clone = new BooleanVariantPOJO();
				break;
			case DATE:
			case DATE_TIME:
			case TIME:
				clone = new UTCTimestampVariantPOJO();
				break;
			case GPS_POSITION:
				clone = new GpsVariantPOJO();
				break;
			case STRING:
				clone = new StringVariantPOJO();
				break;
			case ANY_TYPE:
				clone = new BLOBVariantPOJO();
				break;
			case LOCATOR:
				clone = new LocatorVariantPOJO();
				break;
			default: 
				throw new RuntimeException("Unable to determine how to handle datatype of Variant: " + original.getDatatype().toString());
			}
			
			// The topic map comes from the new parent, not from the original. If the weak
			// reference has been cleared, it is loaded from the cache by id.
			ITopicMap topicMap = parent.getTopicMap().get();
			if (topicMap == null)
				topicMap = (ITopicMap) getPojoCache().get(parent.getTopicMap().getId());
			
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(topicMap));
			// The construct row is written first, with only the topic map set. Parent and locator
			// are assigned after this save and before the variant save.
			clone = (GenericVariantPOJO<?>) getDAOProvider().getConstructDAO().save(clone);
			clone.setParent(new WeakPOJOReference<IName>(parent));
			// The original's locator reference is reused as it is, so the clone carries the same
			// locator as the original.
			clone.setLocator(original.getLocator());
			clone.merge(getDAOProvider().getVariantDAO().save(clone));
			// These four calls copy the remaining state from the original, one BO per aspect:
			// construct data, reifier, scope and value. Each result replaces clone.
			clone = (GenericVariantPOJO<?>) getBOProvider().getConstructBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericVariantPOJO<?>) getBOProvider().getReifiableBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericVariantPOJO<?>) getBOProvider().getScopedBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (GenericVariantPOJO<?>) getBOProvider().getDatatypeAwareBO().cloneInternal(clone, original, topicMap, mergeMap);
			
			// A clone that turns out formally equal to a sibling variant of the parent is merged
			// into it, and that sibling survives. Merging deletes the clone, which is not yet in the
			// parent's set, so after a match the loop continues with the merged result.
			for (IVariant<?> o : parent.getVariants()) {
				if (formallyEqual(o, clone))
					clone = (GenericVariantPOJO<?>) mergeInternal(o, clone);
			}
			// Whatever clone holds after the merge loop, either the new copy or a surviving
			// sibling, is shared and read back from the cache. This cached instance is what gets
			// recorded and added to the parent.
			getPojoCache().addShareable(clone);
			clone = (GenericVariantPOJO<?>) getPojoCache().get(clone.getId());
			
			// When the clone was merged into a sibling, the original's id maps to that sibling.
			mergeMap.put(original.getId(), clone);
			
			parent.getVariants().add(clone);
			getPojoCache().addShareable((Cacheable) parent);
			
			// The parent is read back from the cache after it has been shared, so the caller gets
			// the shared instance.
			return (IName) getPojoCache().get(parent.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone Variant with id=["
					+ original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone Variant with id=["
					+ original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone Variant with id=["
					+ original.getId() + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone Variant with id=["
					+ original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	
	
	/**
	 * Folds pojo2 into pojo1 and deletes pojo2. Only construct data and the reifier are merged
	 * here; value and scope are not copied, which matches the caller in cloneInternal, where a
	 * merge follows only after formallyEqual has matched value and scope.
	 */
	public IVariant<?> mergeInternal(IVariant<?> pojo1, IVariant<?> pojo2) {
		if (log.isDebugEnabled()) {
			log.debug("mergeInternal(pojo1=[" + pojo1 + "], pojo2=["
					+ pojo2 + "]) called");
		}

		pojo1 = (IVariant<?>) getBOProvider().getConstructBO().mergeInternal(pojo1, pojo2);
		pojo1 = (IVariant<?>) getBOProvider().getReifiableBO().mergeInternal(pojo1, pojo2);

		// pojo2 is told its replacement id before delete removes it and its cache entry.
		pojo2.notifyOfReplacement(pojo1.getId());
		delete(pojo2.getId());
		
		// pojo1 is returned from the cache by id, so the caller gets the shared instance after the
		// merges.
		return (IVariant<?>) getPojoCache().get(pojo1.getId());
	}

	/**
	 * Two variants are formally equal when the datatype-aware, scoped and reifiable checks all
	 * agree. The checks run in that order and stop at the first mismatch. Item identifiers are not
	 * compared here.
	 */
	public boolean formallyEqual(IVariant<?> pojo1,
			IVariant<?> pojo2) {
		if (log.isDebugEnabled()) {
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=["
					+ pojo2 + "]) called");
		}
		if (!getBOProvider().getDatatypeAwareBO().formallyEqual(pojo1, pojo2))
			return false;
		
		if (!getBOProvider().getScopedBO().formallyEqual(pojo1, pojo2))
			return false;
		
		if (!getBOProvider().getReifiableBO().formallyEqual(pojo1, pojo2))
			return false;		

		return true;
	}
	/**
	 * Finds the variants whose value is the locator for the given reference. The result is a set,
	 * so an id returned twice by the DAO counts once, and each entry is whatever the cache returns
	 * for that id.
	 */
	public Set<IVariant<WeakPOJOReference<ILocator>>> getLocatorVariantsByValue(String value) {
		try {
			getDAOProvider().openConnection();
			// Only the id of this weak reference is set. That is what the value DAO uses to match
			// stored locator values.
			WeakPOJOReference<ILocator> wr = new WeakPOJOReference<ILocator>();
			wr.setId(getLocatorId(value));
			String[] variantIds = getDAOProvider().getLocatorValueDAO().getVariantIdsForValue(wr);
			Set<IVariant<WeakPOJOReference<ILocator>>> result = new HashSet<IVariant<WeakPOJOReference<ILocator>>>();
			for (String id : variantIds)
				result.add((IVariant<WeakPOJOReference<ILocator>>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find Locator Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find Locator Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find Locator Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find Locator Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Every typed lookup below follows the same pattern: the value DAO returns variant ids, and
	 * each id is read from the POJO cache. An SQLException is wrapped without a rollback.
	 */
	public Set<IVariant<Boolean>> getBooleanVariantsByValue(Boolean value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getBooleanValueDAO().getVariantIdsForValue(value);
			Set<IVariant<Boolean>> result = new HashSet<IVariant<Boolean>>();
			for (String id : variantIds)
				result.add((IVariant<Boolean>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<IVariant<BLOBWrapper>> getBLOBVariantsByValue(BLOBWrapper value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getBLOBValueDAO().getVariantIdsForValue(value);
			Set<IVariant<BLOBWrapper>> result = new HashSet<IVariant<BLOBWrapper>>();
			for (String id : variantIds)
				result.add((IVariant<BLOBWrapper>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<IVariant<BigDecimal>> getDecimalVariantsByValue(BigDecimal value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getDecimalValueDAO().getVariantIdsForValue(value);
			Set<IVariant<BigDecimal>> result = new HashSet<IVariant<BigDecimal>>();
			for (String id : variantIds)
				result.add((IVariant<BigDecimal>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<IVariant<Wgs84Point3D>> getGPSVariantsByValue(Wgs84Point3D value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getGpsValueDAO().getVariantIdsForValue(value);
			Set<IVariant<Wgs84Point3D>> result = new HashSet<IVariant<Wgs84Point3D>>();
			for (String id : variantIds)
				result.add((IVariant<Wgs84Point3D>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<IVariant<BigInteger>> getIntegerVariantsByValue(BigInteger value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getIntegerValueDAO().getVariantIdsForValue(value);
			Set<IVariant<BigInteger>> result = new HashSet<IVariant<BigInteger>>();
			for (String id : variantIds)
				result.add((IVariant<BigInteger>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<IVariant<UtcTimestamp>> getTimestampVariantsByValue(UtcTimestamp value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getTimestampValueDAO().getVariantIdsForValue(value);
			Set<IVariant<UtcTimestamp>> result = new HashSet<IVariant<UtcTimestamp>>();
			for (String id : variantIds)
				result.add((IVariant<UtcTimestamp>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Parses the string with the same datatype groups and conversions as createTypedVariant, then
	 * calls the matching typed lookup. Parse errors propagate, and a date that cannot be parsed
	 * becomes IllegalArgumentException.
	 */
	public Set<?> getTypedVariantsByValue(String value, DataType datatype) {
		
		switch (datatype) {
		case BIG_INTEGER:
		case INTEGER:
		case LONG:
			return getIntegerVariantsByValue(new BigInteger(value));
		case DECIMAL:
		case FLOAT:
			return getDecimalVariantsByValue(new BigDecimal(value));
		case BOOLEAN:
			return getBooleanVariantsByValue(new Boolean(value));
		case DATE:
		case DATE_TIME:
		case TIME:
			try {
				return getTimestampVariantsByValue(new UtcTimestamp(value));
			} catch (ParseException e) {
				throw new IllegalArgumentException("Unable to create TimestampVariant for value="+value);
			}
		case GPS_POSITION:
			return getGPSVariantsByValue(Wgs84Point3D.valueOf(value));
		case STRING:
			return getStringVariantsByValue(value);
		case ANY_TYPE:
		case SERIALIZED_OBJECT:
		case ANY_FILE:
			// The search string is packed into a BLOBWrapper in the same way createBLOBVariant
			// stores it, so the DAO compares like with like.
			return getBLOBVariantsByValue(getBOProvider().getDatatypeAwareBO().packObjectInWrapper(value));
		case LOCATOR:
			return getLocatorVariantsByValue(value);
		}
		throw new IllegalArgumentException("Could not determine how to save Variant for datatype="+datatype.toString());
	}
		
	/**
	 * The string lookup used for STRING and by getTypedVariantsByValue. An empty id array from the
	 * DAO gives an empty set.
	 */
	public Set<IVariant<String>> getStringVariantsByValue(String value) {
		try {
			getDAOProvider().openConnection();
			String[] variantIds = getDAOProvider().getStringValueDAO().getVariantIdsForValue(value);
			Set<IVariant<String>> result = new HashSet<IVariant<String>>();
			for (String id : variantIds)
				result.add((IVariant<String>) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to find String Variants with the value ["+value+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
