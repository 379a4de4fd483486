/*
 * Creates locators from IRI strings and looks them up, and keeps the links between locators and
 * topic maps consistent with the constructs that use each locator. createLocator normalises the
 * reference and reuses an existing row with the same IRI. It caches the result and links it to the
 * parent map when one is given. changeOrAddTopicMapInternal links a locator to a target map and
 * recomputes its other links. Each database operation opens a connection through the DAO provider,
 * rolls back on SQLException and closes the connection in finally.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.ILocatorBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.tmapi.core.MalformedIRIException;

public class LocatorBO extends AbstrBO implements ILocatorBO {

	private static final long serialVersionUID = -7744783925506571455L;

	private static final Log log = LogFactory.getLog(LocatorBO.class);

	/**
	 * Rejects a null cache or topic map system with IllegalArgumentException; this is the only way
	 * to obtain an instance.
	 */
	public static LocatorBO getInstance(TopicMapSystemPOJO register,
			IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException("Cache and BORegister must not "
					+ "be null!");
		return new LocatorBO(register, cache);
	}

	private LocatorBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	@Override
	public ILocator createLocator(String parentId, String reference) {
		if (log.isDebugEnabled())
			log.debug("createLocator(parentId=[" + parentId + "], reference=["
					+ reference + "]) called");
		// Empty and fragment-only references are refused before decoding, with
		// MalformedIRIException.
		if (reference.isEmpty() || reference.startsWith("#"))
			throw new MalformedIRIException("The reference [" + reference
					+ "] is not a valid IRI for a locator");

		try {
			// URL-decoding turns "+" into a space, and the space replacement below restores it.
			// For example, "a+b" becomes "a b" and then "a+b" again, while "a%20b" also ends as
			// "a+b", so both spellings map to the same locator.
			reference = URLDecoder.decode(reference, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			/* Should not happen */
			throw new RuntimeException("A serious error has occurred: ", e2);
		}
		reference = reference.replace(" ", "+");
		URI uri = null;
		try {
			// A reference that is still not a valid URI fails with IllegalArgumentException before
			// any connection is opened.
			uri = new URI(reference);
		} catch (URISyntaxException e1) {
			throw new IllegalArgumentException("Unable to construct Locator "
					+ "from given reference", e1);
		}
		try {
			super.getDAOProvider().openConnection();
			// Looking up by the normalised IRI makes repeated calls with equivalent references
			// return the same stored locator instead of saving duplicates.
			String existingId = super.getDAOProvider().getLocatorDAO()
					.getIdByReference(uri.toString());
			LocatorPOJO pojo;
			if (existingId == null) {
				pojo = new LocatorPOJO();
				pojo.setIRI(uri.toString());
				pojo = super.getDAOProvider().getLocatorDAO().save(pojo);
			} else {
				pojo = super.getDAOProvider().getLocatorDAO().get(existingId);
			}
			super.getPojoCache().addShareable(pojo);

			// A null parent id leaves the locator without a topic map link; an existing link is
			// not added twice.
			if (parentId != null && !super.getDAOProvider()
					.getTopicMapLocatorMapDAO().hasMap(pojo.getId(), parentId))
				/* assign the Locator to the parent TopicMap */
				super.getDAOProvider().getTopicMapLocatorMapDAO()
						.addMap(pojo.getId(), parentId);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Locator", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Locator", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Locator", e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Locator", e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * The IRI is turned into a locator id through getLocatorId, and the locator is then read from
	 * the cache.
	 */
	@Override
	public ILocator getLocator(String iri) {
		if (log.isDebugEnabled())
			log.debug("getLocator(iri=[" + iri + "]) called");
		return (ILocator) super.getPojoCache().get(getLocatorId(iri));
	}

	/**
	 * Nothing changes when the locator is already linked to the target map. Otherwise the method
	 * gathers every construct that uses the locator as an item identifier, subject identifier or
	 * subject locator, links the target map, and drops links to maps none of those constructs
	 * belong to. For example, if the locator is linked to {A, B}, the target is C and the
	 * constructs live only in B, then C is added, A is removed and B is kept.
	 */
	public ILocator changeOrAddTopicMapInternal(String locId, String topicMapId) {
		ILocator locator = (ILocator) super.getPojoCache().get(locId);
		try {
			super.getDAOProvider().openConnection();
			Set<String> assignedTopicMapIds = new HashSet<String>();
			Collections.addAll(
					assignedTopicMapIds,
					super.getDAOProvider().getTopicMapLocatorMapDAO()
							.getTopicMapIdsFor(locId));

			if (!assignedTopicMapIds.contains(topicMapId)) {
				Set<String> constructIds = new HashSet<String>();
				Collections.addAll(
						constructIds,
						super.getDAOProvider().getItemIdentifierMapDAO()
								.getConstructIdsFor(locId));
				Collections.addAll(constructIds, super.getDAOProvider()
						.getSubjectIdentifierMapDAO().getTopicIdsFor(locId));
				Collections.addAll(constructIds, super.getDAOProvider()
						.getSubjectLocatorMapDAO().getTopicIdsFor(locId));

				Set<String> topicMapIds = new HashSet<String>();
				for (String conId : constructIds) {
					// The cache is tried first, and the database only on a miss.
					IConstruct pojo = (IConstruct) super.getPojoCache()
							.getCached(conId);
					if (pojo == null)
						pojo = super.getDAOProvider().getConstructDAO()
								.get(conId);
					topicMapIds.add(pojo.getTopicMap().getId());
				}
				if (!assignedTopicMapIds.contains(topicMapId)) {
					super.getDAOProvider().getTopicMapLocatorMapDAO()
							.addMap(locId, topicMapId);
				}
				// Only the previously linked maps are checked, so the link just added to the
				// target map is never removed here.
				for (String tmId : assignedTopicMapIds) {
					if (!topicMapIds.contains(tmId)) {
						super.getDAOProvider().getTopicMapLocatorMapDAO()
								.removeMap(locId, tmId);
					}
				}
			}
			return locator;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to change TopicMap "
					+ "for Locator with id=[" + locId + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to change TopicMap "
					+ "for Locator with id=[" + locId + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to change TopicMap "
					+ "for Locator with id=[" + locId + "]", e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException("Unable to change TopicMap "
					+ "for Locator with id=[" + locId + "]", e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * The id is used directly as the cache key, without resolving an IRI.
	 */
	@Override
	public ILocator getLocatorById(String id) {
		if (log.isDebugEnabled())
			log.debug("getLocatorById(id=[" + id + "]) called");
		return (ILocator) super.getPojoCache().get(id);
	}
}
