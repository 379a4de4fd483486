/*
 * Base for business objects. It holds the topic map system and POJO cache given at construction,
 * and derives from that system the DAO provider, the business-object register, the UID locator
 * prefix and feature flags. Subclasses call these helpers, and getLocatorId opens a DAO connection
 * around one lookup and closes it in every case.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.register.IBORegisterInternal;
import org.evdevia.tm2jdbc.dataaccess.dao.provider.DAOProvider;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.voc.FeatureString;
import org.evdevia.tm2jdbc.voc.PropertyKey;

/**
 * Abstract superclass for all BOs. holds some common fields and
 * internal method implementations.
 * 
 */
public abstract class AbstrBO {
	private static final Log log = LogFactory.getLog(AbstrBO.class);

	private IPojoCache cache;
	private TopicMapSystemPOJO topicMapSystem;

	protected AbstrBO(TopicMapSystemPOJO register, IPojoCache cache) {
		this.topicMapSystem = register;
		this.cache = cache;
	}

	/**
	 * Default method to get DAOProvider from TopicMapSystemPOJO
	 */
	protected DAOProvider getDAOProvider() {
		return topicMapSystem.getDaoProvider();
	}

	protected IBORegisterInternal getBOProvider() {
		// The topic map system itself serves as the business-object register.
		return topicMapSystem;
	}

	protected IPojoCache getPojoCache() {
		return cache;
	}

	protected String getLocatorId(String reference) {
		if (log.isDebugEnabled())
			log.debug("getLocatorId(reference=["+reference+"]) called");
		if (reference == null)
			return null;

		String locatorId = null;
		try {
			// The finally block closes this connection whether the lookup succeeds or throws.
			getDAOProvider().openConnection();
			locatorId = getDAOProvider().getLocatorDAO().getIdByReference(reference);
		} catch (InstantiationException e) {
			// Class-loading or instantiation failures while reaching the DAOs are rethrown
			// unchecked.
			throw new IllegalArgumentException("Unable to find locator id for reference", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to find locator id for reference", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unable to find locator id for reference", e);
		} catch (SQLException e) {
			// After rollback the exception is swallowed, so the method returns null, as for a null
			// reference.
			getDAOProvider().rollback();
		} finally {
			getDAOProvider().closeConnection();
		}
		return locatorId;
	}
	
	protected String getLocatorIdPrefix() {
		// A missing property falls back to the default prefix, so this method never returns null.
		String prefix = (String) topicMapSystem.getProperties().get(PropertyKey.UID_URI_PREFIX.getURI());
		if (prefix == null)
			return PropertyKey.DEFAULT_UID_URI_PREFIX;
		else return prefix;
	}
	
	protected String getUidLocatorIRI(IPojo pojo) {
		String uriPrefix = getLocatorIdPrefix();
		// Fall back to the default prefix if none is configured
		if (uriPrefix == null || uriPrefix.length() == 0)
			uriPrefix = PropertyKey.DEFAULT_UID_URI_PREFIX;
		// For example, prefix "p:" and pojo id "42" give "p:42".
		return uriPrefix + pojo.getId();
	}
	
	protected boolean isAutomergeEnabled() {
		Boolean result = topicMapSystem.getFeatures().get(FeatureString.AUTOMERGE.getURI());
		// An unset feature counts as disabled.
		if (result != null)
			return result;
		else return false;
	}
}
