/*
 * Manages constructs at the business-object level: adding and removing item identifiers, looking
 * constructs up by id or by item identifier, and moving identifiers during merge and clone. Each
 * public operation opens a connection through the DAO provider and closes it in a finally block.
 * Writing operations roll back on SQLException. The checked reflection exceptions and SQLException
 * are all rethrown as DataAccessException. Database rows are turned into POJOs by handing them to
 * the business object for their concrete type, and changed POJOs are pushed back into the shared
 * POJO cache so callers see the cache's instance.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IConstructBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.exceptions.modelconstraint.OffendingConstraintException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.util.lifecycle.Cacheable;
import org.tmapi.core.IdentityConstraintException;

public class ConstructBO extends AbstrBO implements IConstructBO {

	private static final long serialVersionUID = -9031004670401567659L;

	private static final Log log = LogFactory.getLog(ConstructBO.class);

	/**
	 * Creates the only kind of instance the private constructor allows, and rejects a null cache
	 * or topic map system with IllegalArgumentException before construction.
	 */
	public static ConstructBO getInstance(TopicMapSystemPOJO topicMapSystem,
			IPojoCache cache) {
		if (cache == null || topicMapSystem == null)
			throw new IllegalArgumentException("Cache and BORegister must not "
					+ "be null!");
		return new ConstructBO(topicMapSystem, cache);
	}

	private ConstructBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	@Override
	public IConstruct addItemIdentifierFor(String constructId, String reference)
			throws IdentityConstraintException, DataAccessException {
		if (log.isDebugEnabled())
			log.debug("addItemIdentifierFor(constructId=[" + constructId
					+ "], reference=[" + reference + "]) called");
		// The locator id is resolved before any connection is opened; a null result is treated
		// below as "no locator exists for this reference yet".
		String locId = getLocatorId(reference);
		try {
			super.getDAOProvider().openConnection();
			IConstruct construct = (IConstruct) super.getPojoCache().get(
					constructId);
			// The topic map id is the construct's own map, or the construct itself when it is a
			// topic map; for any other construct without a map it stays null.
			String topicMapId = null;
			if (construct.getTopicMap() != null) {
				topicMapId = construct.getTopicMap().getId();
			} else if (construct.getImplementationClazz().equals(
					TopicMapPOJO.class)) {
				topicMapId = construct.getId();
			}

			// A missing locator is created inside that topic map, so the rest of the method always
			// works with a real locator id.
			if (locId == null) {
				ILocator loc = super.getBOProvider().getLocatorBO()
						.createLocator(topicMapId, reference);
				locId = loc.getId();
			}
			// If a topic in the same map already uses this locator as a subject identifier, the
			// addition is only allowed when that topic is the construct itself; any other owner is
			// handled as a clash further down.
			String potentialSIDid = super.getDAOProvider()
					.getSubjectIdentifierMapDAO()
					.getTopicIdFor(topicMapId, locId);
			boolean allowAddition = (potentialSIDid == null)
					|| potentialSIDid.equals(constructId);
			// The direct path is taken only when no construct in this map holds the locator as an
			// item identifier.
			if (super.getDAOProvider().getItemIdentifierMapDAO()
					.isUnassignedInTopicMap(topicMapId, locId)
					&& allowAddition) {
				// The locator already serves as an item identifier outside this map, so it is
				// additionally linked to this map rather than moved.
				if (super
						.getDAOProvider()
						.getItemIdentifierMapDAO()
						.getConstructIdsFor(locId).length > 0
						&& !super.getDAOProvider().getTopicMapLocatorMapDAO()
								.hasMap(locId, topicMapId))
					super.getDAOProvider().getTopicMapLocatorMapDAO()
							.addMap(locId, topicMapId);
				// A false result from addMap skips the direct path and falls through to the clash
				// handling, which then finds the construct itself as owner and returns it
				// unchanged.
				if (super.getDAOProvider().getItemIdentifierMapDAO()
						.addMap(constructId, locId)) {
					construct.getItemIdentifiers().add(
							super.getDAOProvider().getLocatorDAO().get(locId));
					/* remove UID-Locator, if there is no other reason for it */
					String uidLocatorId = super.getDAOProvider()
							.getLocatorDAO()
							.getIdByReference(getUidLocatorIRI(construct));
					// The generated UID locator is only dropped when the construct has more than
					// one item identifier, so it never loses its last one. For example, a
					// construct holding only its UID locator reaches a count of 2 after the new
					// mapping, and the UID mapping is removed, leaving 1.
					if (super.getDAOProvider().getItemIdentifierMapDAO()
							.getLocatorIdsFor(constructId).length > 1
							&& super.getDAOProvider()
									.getItemIdentifierMapDAO()
									.removeMap(constructId, uidLocatorId))
						construct.getItemIdentifiers().remove(
								super.getPojoCache().get(uidLocatorId));
					return construct;
				}
			}
			// The clashing owner is looked up first as the construct holding the locator as an
			// item identifier, and otherwise taken as the topic holding it as a subject
			// identifier.
			String id = super.getDAOProvider().getItemIdentifierMapDAO()
					.getConstructIdFor(topicMapId, locId);
			if (id == null)
				id = potentialSIDid;
			// Without automerge a clash with another construct is refused here, before looking at
			// the construct types.
			if (!super.isAutomergeEnabled() && !constructId.equals(id))
				throw new OffendingConstraintException(id,
						"Automerge is not enabled");

			// Two topics sharing an identifier are merged through the topic business object, whose
			// result is returned in place of the construct.
			if (id == null || !id.equals(constructId)) {
				IConstruct construct2 = (IConstruct) super.getPojoCache().get(
						id);
				if (construct instanceof TopicPOJO
						&& construct2 instanceof TopicPOJO)
					return super
							.getBOProvider()
							.getTopicBO()
							.mergeInternal((TopicPOJO) construct,
									(TopicPOJO) construct2);
				else {
					// The rollback undoes locator creation and map links made earlier in this call
					// before the constraint error is raised.
					super.getDAOProvider().rollback();
					throw new OffendingConstraintException(id,
							"The constructs can not be merged because at least"
									+ " one is not a Topic");
				}
			} else {
				// The construct already owns this identifier, so nothing is written.
				if (log.isDebugEnabled())
					log.debug("Reference is already added!");
				return construct;
			}
		} catch (InstantiationException e) {
			// Only the SQLException branch rolls back; the reflection failures are wrapped without
			// one.
			throw new DataAccessException(
					"Unable to add ItemIdentifier to " + "Construct with id="
							+ constructId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to add ItemIdentifier to " + "Construct with id="
							+ constructId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to add ItemIdentifier to " + "Construct with id="
							+ constructId, e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to add ItemIdentifier to " + "Construct with id="
							+ constructId, e);
		} finally {
			// The connection is closed on every exit, including the early returns and the merge
			// path.
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * The topic map id is only logged; the lookup uses the cache alone, keyed by the construct id.
	 */
	@Override
	public IConstruct getConstruct(String topicMapId, String id) {
		if (log.isDebugEnabled())
			log.debug("getConstruct(topicMapId=[" + topicMapId + "], id=["
					+ id + "]) called");
		try {
			return (IConstruct) super.getPojoCache().get(id);
		} catch (IllegalArgumentException e) {
			// The cache finds no construct with this id.
			return null;
		}
	}

	/**
	 * Unlike the two-argument overload, an IllegalArgumentException from the cache reaches the
	 * caller.
	 */
	@Override
	public IConstruct getConstruct(String id) {
		if (log.isDebugEnabled())
			log.debug("getConstruct(id=[" + id + "]) called");
		return (IConstruct) super.getPojoCache().get(id);
	}

	/**
	 * A null topic map id, or an id equal to the map id, means the topic map itself is requested,
	 * and it is refreshed through the topic map business object. Any other id is read from the
	 * database within the given map and dispatched by concrete type. The result is null when no
	 * row matches or the type is not one of those listed.
	 */
	public IConstruct getConstructInternal(String topicMapId, String id)
			throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug("getConstructInternal() called");
		IConstruct construct;
		if (topicMapId == null || topicMapId.equals(id)) {
			return super.getBOProvider().getTopicMapBO().refresh(id);
		} else {
			try {
				super.getDAOProvider().openConnection();
				construct = super.getDAOProvider()
						.getConstructDAO().getByTopicMapId(id, topicMapId);
				if (construct == null)
					return null;
				if (construct instanceof TopicPOJO) {
					return super.getBOProvider().getTopicBO()
							.getInternal(construct);
				} else if (construct instanceof AssociationPOJO) {
					return super.getBOProvider().getAssociationBO()
							.getInternal(construct);
				} else if (construct instanceof NamePOJO) {
					return super.getBOProvider().getNameBO()
							.getInternal(construct);
				} else if (construct instanceof RolePOJO) {
					return super.getBOProvider().getRoleBO()
							.getInternal(construct);
				} else if (construct instanceof GenericOccurrencePOJO) {
					return super.getBOProvider().getOccurrenceBO()
							.getInternal(construct);
				} else if (construct instanceof GenericVariantPOJO) {
					return super.getBOProvider().getVariantBO()
							.getInternal(construct);
				} else {
					return null;
				}
			} catch (InstantiationException e) {
				throw new DataAccessException("Unable to get Construct with "
						+ "id=" + id + " from database ", e);
			} catch (IllegalAccessException e) {
				throw new DataAccessException("Unable to get Construct with "
						+ "id=" + id + " from database ", e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException("Unable to get Construct with "
						+ "id=" + id + " from database ", e);
			} catch (SQLException e) {
				// Read errors are wrapped without a rollback, unlike the writing methods.
				throw new DataAccessException("Unable to get Construct with "
						+ "id=" + id + " from database ", e);
			} finally {
				super.getDAOProvider().closeConnection();
			}
		}
	}

	/**
	 * Unlike getConstructInternal, the lookup is not scoped to a topic map, and the same id is
	 * tried as a locator when no construct matches. A caller may therefore receive either a
	 * construct or a locator.
	 */
	public IPojo getPojoInternal(String id) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug("getPojoInternal(id=[" + id + "]) called");
		try {
			super.getDAOProvider().openConnection();
			IConstruct construct = super.getDAOProvider().getConstructDAO()
					.get(id);
			if (construct == null) {
				LocatorPOJO locator = super.getDAOProvider().getLocatorDAO()
						.get(id);
				return locator;
			}
			// Topic maps are recognised here and loaded through getTopicMapInternal, a case
			// getConstructInternal handles only through its topic map id check.
			if (construct instanceof TopicMapPOJO) {
				return super.getBOProvider().getTopicMapBO()
						.getTopicMapInternal(construct);
			} else if (construct instanceof TopicPOJO) {
				return super.getBOProvider().getTopicBO()
						.getInternal(construct);
			} else if (construct instanceof AssociationPOJO) {
				return super.getBOProvider().getAssociationBO()
						.getInternal(construct);
			} else if (construct instanceof NamePOJO) {
				return super.getBOProvider().getNameBO().getInternal(construct);
			} else if (construct instanceof RolePOJO) {
				return super.getBOProvider().getRoleBO().getInternal(construct);
			} else if (construct instanceof GenericOccurrencePOJO) {
				return super.getBOProvider().getOccurrenceBO()
						.getInternal(construct);
			} else if (construct instanceof GenericVariantPOJO) {
				return super.getBOProvider().getVariantBO()
						.getInternal(construct);
			} else {
				return null;
			}
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Construct with id="
					+ id + " from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Construct with id="
					+ id + " from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Construct with id="
					+ id + " from database", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Construct with id="
					+ id + " from database", e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	@Override
	public IConstruct getConstructByItemIdentifier(String topicMapId,
			String reference) throws DataAccessException {
		if (log.isDebugEnabled())
			log.debug("getConstructByItemIdentifier(topicMapId=[" + topicMapId
					+ "], reference=[" + reference + "]) called");
		String refId = getLocatorId(reference);

		try {
			super.getDAOProvider().openConnection();
			// The item identifier is first searched within the given map, then again with a null
			// topic map id, and the first non-null construct id wins.
			String id = super.getDAOProvider().getItemIdentifierMapDAO()
					.getConstructIdFor(topicMapId, refId);
			if (id == null) {
				id = super.getDAOProvider().getItemIdentifierMapDAO()
						.getConstructIdFor(null, refId);
			}
			if (id == null)
				return null;
			// The construct is loaded within the caller's topic map id through
			// getConstructInternal, which opens and closes a connection of its own through the DAO
			// provider.
			return getConstructInternal(topicMapId, id);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Construct for "
					+ "ItemIdenfier with reference=" + reference, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Construct for "
					+ "ItemIdenfier with reference=" + reference, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Construct for "
					+ "ItemIdenfier with reference=" + reference, e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Construct for "
					+ "ItemIdenfier with reference=" + reference, e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * The mapping is removed only when the construct's in-memory item identifiers contain the
	 * cached locator; otherwise the construct is returned unchanged. The database mapping is
	 * removed before the in-memory set, and the result of removeMap is not checked.
	 */
	@Override
	public IConstruct removeItemIdentifierOf(String constructId,
			String reference) {
		if (log.isDebugEnabled())
			log.debug("removeItemIdentifierOf(id=[" + constructId
					+ "], reference=[" + reference + "]) called");
		try {
			super.getDAOProvider().openConnection();
			IConstruct pojo = (IConstruct) super.getPojoCache().get(constructId);
			String refId = getLocatorId(reference);
			if (pojo.getItemIdentifiers().contains(
					super.getPojoCache().get(refId))) {
				super.getDAOProvider().getItemIdentifierMapDAO()
						.removeMap(constructId, refId);
				pojo.getItemIdentifiers().remove(
						super.getPojoCache().get(refId));
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to remove "
					+ "ItemIdentifier from Construct with id=" + constructId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to remove "
					+ "ItemIdentifier from Construct with id=" + constructId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to remove "
					+ "ItemIdentifier from Construct with id=" + constructId, e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException("Unable to remove "
					+ "ItemIdentifier from Construct with id=" + constructId, e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * Moves every item identifier of pojo2 onto pojo1 and returns pojo1 as held in the cache.
	 * Equal ids return pojo1 without touching the database.
	 */
	public IConstruct mergeInternal(IConstruct pojo1, IConstruct pojo2) {
		if (log.isDebugEnabled())
			log.debug("mergeInternal(pojo1=[" + pojo1 + "], pojo2=[" + pojo2
					+ "]) called");
		String pojoId1 = pojo1.getId();
		String pojoId2 = pojo2.getId();
		/* pojoId2 is merged onto pojoId1 */
		if (pojoId1.equals(pojoId2))
			return pojo1;
		try {
			super.getDAOProvider().openConnection();
			String[] iidIds = super.getDAOProvider().getItemIdentifierMapDAO()
					.getLocatorIdsFor(pojoId2);
			if (iidIds.length > 0) {
				// All of pojo2's mappings are deleted before any identifier is re-added, so that
				// when addItemIdentifierFor runs the locator no longer counts as assigned to
				// pojo2. A failed delete aborts the merge with IllegalArgumentException before any
				// identifier moves.
				if (!super.getDAOProvider().getItemIdentifierMapDAO()
						.removeAllForConstructId(pojoId2)) {
					throw new IllegalArgumentException("Unable to merge"
							+ " constructs because Itemidentifiers"
							+ " for construct with id=" + pojoId2
							+ " could not be deleted");
				}
				for (String id : iidIds) {
					pojo2.getItemIdentifiers().remove(super.getPojoCache().get(id));
					ILocator locator = (ILocator) super.getPojoCache().get(id);
					// Re-adding goes through the public add path by IRI, so the UID-locator
					// cleanup and the automerge rules there also apply to pojo1.
					addItemIdentifierFor(pojoId1, locator.getIRI());
				}
			}
			// pojo1 is pushed back into the cache, and the cached instance is returned.
			super.getPojoCache().addShareable((Cacheable) pojo1);
			return (IConstruct) super.getPojoCache().get(pojoId1);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to merge constructs with ids="
					+ "[" + pojoId1 + ", " + pojoId2 + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to merge constructs with ids="
					+ "[" + pojoId1 + ", " + pojoId2 + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to merge constructs with ids="
					+ "[" + pojoId1 + ", " + pojoId2 + "]", e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException("Unable to merge constructs with ids="
					+ "[" + pojoId1 + ", " + pojoId2 + "]", e);
		} finally {
			super.getDAOProvider().closeConnection();
		}
	}

	/**
	 * Copies the original's item identifiers onto the clone inside the target topic map, then
	 * caches both the map and the clone and returns the cached clone.
	 */
	public IConstruct cloneInternal(IConstruct clone, IConstruct original,
			ITopicMap topicMap, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled())
			log.debug("cloneInternal(clone=[" + clone + "], original=["
					+ original + "], topicMap=[" + topicMap + "], mergeMap=["
					+ mergeMap + "]) called");
		try {
			super.getDAOProvider().openConnection();
			/* transfer ItemIdentifier; doesn't clone generated Locator */
			for (ILocator l : original.getItemIdentifiers()) {
				if (l.getIRI().startsWith(super.getLocatorIdPrefix()))
					continue;
				// Each locator is first linked to the target map, so that the new mapping lies
				// inside that map.
				l = super.getBOProvider()
						.getLocatorBO()
						.changeOrAddTopicMapInternal(l.getId(), topicMap.getId());
				if (super.getDAOProvider().getItemIdentifierMapDAO()
						.addMap(clone.getId(), l.getId())) {
					clone.getItemIdentifiers().add(l);
				} else {
					// A refused mapping rolls back everything this call has written and aborts the
					// clone.
					super.getDAOProvider().rollback();
					throw new IllegalArgumentException("Unable to clone Role "
							+ "with id=[" + original.getId() + "]: adding "
							+ "ItemIdentifier with id=[" + l.getId()
							+ "] failed.");
				}
			}
			super.getPojoCache().addShareable((Cacheable) topicMap);
			super.getPojoCache().addShareable((Cacheable) clone);
			return (IConstruct) super.getPojoCache().get(clone.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone Construct with"
					+ " id=[" + original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone Construct with"
					+ " id=[" + original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone Construct with"
					+ " id=[" + original.getId() + "]", e);
		} catch (SQLException e) {
			super.getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone Construct with"
					+ " id=[" + original.getId() + "]", e);
		} finally {
			super.getDAOProvider().closeConnection();
		}

	}
}
