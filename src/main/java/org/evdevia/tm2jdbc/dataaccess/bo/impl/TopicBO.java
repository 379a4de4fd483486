/*
 * Persists and loads topic-map topics through DAOs and keeps their in-memory POJOs in step with a
 * shared POJO cache. Most operations open a DAO connection, change database rows and the matching
 * POJO collections, re-share the POJO in the cache, and close the connection in a finally block;
 * the writing ones roll back on SQLException. Adding a subject identifier or locator that another
 * topic of the same map already holds leads into mergeInternal. That method moves identifiers,
 * names, occurrences, played roles, types and references onto the surviving topic, then deletes
 * the other topic through deleteInternal. cloneInternal copies a topic into a target map, using a
 * caller-owned map from original ids to clones so that shared and recursive references reuse one
 * clone.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.ITopicBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.exceptions.modelconstraint.OffendingConstraintException;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.IScoped;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITyped;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.collections.CollectionCloner;
import org.evdevia.tm2jdbc.util.collections.CollectionHelper;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.uri.SubjectIdentifier;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Instances come only from getInstance, since the constructor is private. The DAO provider, BO
 * provider, POJO cache, locator helpers and automerge flag used throughout are not declared here;
 * they are reached through the inherited types.
 */
public class TopicBO extends AbstrGenericConstructBO<ITopic> implements ITopicBO {

	private static final long serialVersionUID = 7965788881656514504L;

	private static final Log log = LogFactory.getLog(TopicBO.class);

	/**
	 * Rejects a null cache or register with IllegalArgumentException before building anything.
	 * Each call returns a fresh TopicBO, so no instance is shared between callers.
	 */
	public static TopicBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null) {
			throw new IllegalArgumentException("Cache and BORegister must not be null!");
		}
		return new TopicBO(register, cache);
	}

	/**
	 * Hands register and cache to the superclass; the null checks live in getInstance, the only
	 * caller in this class.
	 */
	private TopicBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	/**
	 * Rebuilds a full topic from its rows. It loads the topic by the construct's id and merges the
	 * given construct's state into it. It then fills the three identifier collections, the names
	 * and the occurrences with cache-resolved POJOs, while played roles, types and typed-by-this
	 * entries are stored by id only. The loaded topic is shared, and the instance the cache holds
	 * for that id is returned. Returns null when no topic row exists for the id.
	 */
	@Override
	public TopicPOJO getInternal(IConstruct construct) {
		if (log.isDebugEnabled()) {
			log.debug("getTopicInternal(construct=[" + construct + "]) called");
		}

		try {
			getDAOProvider().openConnection();

			TopicPOJO topic = getDAOProvider().getTopicDAO().get(construct.getId());

			if (topic != null) {
				// The cast requires the argument to be a ConstructPOJO; any other IConstruct
				// implementation fails here with ClassCastException.
				topic.merge((ConstructPOJO) construct);

				String id = topic.getId();

				// ItemIdentifiers
				String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
				// Each locator id is resolved through the cache, which hands back the shared
				// instance for that id; subject identifiers and subject locators below follow the
				// same pattern.
				for (String iid : iidIds) {
					LocatorPOJO l = (LocatorPOJO) getPojoCache().get(iid);
					topic.getItemIdentifiers().add(l);
				}

				// SubjectIdentifiers
				String[] sidIds = getDAOProvider().getSubjectIdentifierMapDAO().getLocatorIdsFor(id);
				for (String sid : sidIds) {
					LocatorPOJO l = (LocatorPOJO) getPojoCache().get(sid);
					topic.getSubjectIdentifiers().add(l);
				}

				// SubjectLocators
				String[] sloIds = getDAOProvider().getSubjectLocatorMapDAO().getLocatorIdsFor(id);
				for (String slo : sloIds) {
					LocatorPOJO l = (LocatorPOJO) getPojoCache().get(slo);
					topic.getSubjectLocators().add(l);
				}

				// Names
				String[] nameIds = getDAOProvider().getNameDAO().getIdsForParentId(id);
				for (String nid : nameIds) {
					NamePOJO n = (NamePOJO) getPojoCache().get(nid);
					topic.getNames().add(n);
				}

				// Occurrences
				String[] occurrenceIds = getDAOProvider().getOccurrenceDAO().getByParentId(id);
				for (String oid : occurrenceIds) {
					IOccurrence<?> o = (IOccurrence<?>) getPojoCache().get(oid);
					topic.getOccurrences().add(o);
				}

				// Roles where this is a Player
				String[] roleIds = getDAOProvider().getRoleDAO().getByPlayerId(id);
				for (String rid : roleIds) {
					// Only the role id is stored; the role object is looked up later, as
					// mergeInternal does when a keyed entry returns null.
					topic.getPlayedRoles().put(rid);
				}

				// Topic's types
				String[] typeIds = getDAOProvider().getTopicTypeMapDAO().getTypeIdsFor(id);
				for (String tid : typeIds) {
					topic.getTypes().put(tid);
				}

				// Statements typed by this
				Set<String> typedIds = getBOProvider().getTypedBO().getAllTypedIdsForTypeId(id);
				// Type ids come from the TypedBO rather than a DAO; the emptiness test only skips
				// an empty loop.
				if (!typedIds.isEmpty()) {
					for (String tid : typedIds) {
						topic.getTypedByThis().put(tid);
					}
				}

				// The return reads the topic back through the cache by id instead of returning the
				// local variable.
				getPojoCache().addShareable(topic);
				return (TopicPOJO) getPojoCache().get(id);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Could not find Topic with id=[" + construct.getId()
							+ "]. Probable database consistency error");
				}
				return null;
			}
		} catch (InstantiationException e) {
			log.error("Caught InstantiationException", e);
			throw new DataAccessException("Unable to get Topic construct with id=" + construct.getId(), e);
		} catch (IllegalAccessException e) {
			log.error("Caught IllegalAccessException", e);
			throw new DataAccessException("Unable to get Topic construct with id=" + construct.getId(), e);
		} catch (ClassNotFoundException e) {
			log.error("Caught ClassNotFoundException", e);
			throw new DataAccessException("Unable to get Topic construct with id=" + construct.getId(), e);
		} catch (SQLException e) {
			log.error("Caught SQLException", e);
			throw new DataAccessException("Unable to get Topic construct with id=" + construct.getId(), e);
		} finally {
			// Runs whether the topic was found, missing or an exception was thrown, so the
			// connection opened above is released on each path.
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Attaches a subject identifier to a topic, creating the locator if the reference is new. The
	 * identifier is stored only when no topic of this map has it as subject identifier and no
	 * other construct of the map uses it as item identifier; the topic's uid item identifier is
	 * then dropped. If the reference already belongs to this topic, the topic is returned
	 * unchanged. If it belongs to another topic, that topic is merged into this one when automerge
	 * is on; otherwise OffendingConstraintException is raised.
	 */
	@Override
	public ITopic addSubjectIdentifierFor(String pojoId, String reference) {
		if (log.isDebugEnabled()) {
			log.debug("addSubjectIdentifierFor(id=[" + pojoId + "], reference=[" + reference + "]) called");
		}
		// Null means no locator row exists for the reference yet; it is created below once the map
		// id is known.
		String locId = getLocatorId(reference);
		try {
			getDAOProvider().openConnection();

			ITopic topic = (ITopic) getPojoCache().get(pojoId);
			String topicMapId = null;
			// A topic without a map leaves topicMapId null, and that null is passed on to locator
			// creation and to the map-scoped lookups below.
			if (topic.getTopicMap() != null) {
				topicMapId = topic.getTopicMap().getId();
			}

			if (locId == null) {
				locId = getBOProvider().getLocatorBO().createLocator(topicMapId, reference).getId();
			}

			// is the reference used as IID
			String potentialIIDid = getDAOProvider().getItemIdentifierMapDAO().getConstructIdFor(topicMapId, locId);

			// Example: if the reference is already an item identifier of construct "n5" while
			// pojoId is "t1", allowAddition is false and control skips to the owner lookup below.
			// If it is an item identifier of "t1" itself, addition stays allowed.
			boolean allowAddition = (potentialIIDid == null) || potentialIIDid.equals(pojoId);

			if (getDAOProvider().getSubjectIdentifierMapDAO().isUnassignedInTopicMap(topicMapId, locId)
					&& allowAddition) {
				// add new SubjectIdentifier
				if (getDAOProvider().getSubjectIdentifierMapDAO().getTopicIdsFor(locId).length > 0
						&& !getDAOProvider().getTopicMapLocatorMapDAO().hasMap(locId, topicMapId)) {
					// When other topics, possibly of other maps, already use this locator as
					// subject identifier and it has no entry for this map yet, a locator-to-map
					// row is added for this map.
					getDAOProvider().getTopicMapLocatorMapDAO().addMap(locId, topicMapId);
				}

				// A false result from addMap is not an error here: control falls through to the
				// owner lookup and merge handling below.
				if (getDAOProvider().getSubjectIdentifierMapDAO().addMap(pojoId, locId)) {
					topic.getSubjectIdentifiers().add(getDAOProvider().getLocatorDAO().get(locId));
					// Once the topic has an explicit subject identifier, the uid-based item
					// identifier that createTopic gives reference-less topics is removed, both as
					// a row and from the POJO. Nothing happens if no construct carries it.
					String uidLocatorId = getDAOProvider().getLocatorDAO().getIdByReference(getUidLocatorIRI(topic));
					if (getDAOProvider().getItemIdentifierMapDAO().getConstructIdsFor(uidLocatorId).length > 0
							&& getDAOProvider().getItemIdentifierMapDAO().removeMap(pojoId, uidLocatorId)) {
						topic.getItemIdentifiers().remove(getPojoCache().get(uidLocatorId));
					}
					return topic;
				}
			}

			// When no topic of this map holds the reference as subject identifier, the construct
			// using it as item identifier is taken as owner, so both kinds of clash reach the same
			// merge decision.
			String id2 = getDAOProvider().getSubjectIdentifierMapDAO().getTopicIdFor(topicMapId, locId);
			if (id2 == null) {
				// The reference is used somewhere else as IID
				id2 = potentialIIDid;
			}
			// The reference is already set for this Topic
			if (id2 != null && id2.equals(pojoId)) {
				// Reaching this point means the reference already maps to this very topic, so the
				// call changes nothing.
				if (log.isDebugEnabled()) {
					log.debug("Reference is already added!");
				}
				return topic;
			}
			// The reference is already set for another Topic, so a merge has
			// to take place!
			if (!isAutomergeEnabled()) {
				// Without automerge the clash is reported with the owner's id and nothing further
				// is written here.
				throw new OffendingConstraintException(id2, "Automerge is not enabled");
			}

			// The owner is loaded from the cache. A merge happens only if both sides are
			// TopicPOJOs, with this topic as the first argument and the owner merged into it.
			IConstruct construct2 = (IConstruct) getPojoCache().get(id2);
			if (topic instanceof TopicPOJO && construct2 instanceof TopicPOJO) {
				return getBOProvider().getTopicBO().mergeInternal((TopicPOJO) topic, (TopicPOJO) construct2);
			} else {
				// OffendingConstraintException is not among the caught types, so the rollback is
				// done explicitly before throwing.
				getDAOProvider().rollback();
				throw new OffendingConstraintException(id2,
						"The constructs can not be merged because at least one is not a Topic");
			}
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to add SubjectIdentifier for Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to add SubjectIdentifier for Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to add SubjectIdentifier for Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			// Only the SQL path rolls back; the three reflective exceptions are wrapped without a
			// rollback.
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to add SubjectIdentifier for Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Follows the same flow as addSubjectIdentifierFor, but for subject locators. Item identifiers
	 * are not consulted, so only a subject-locator clash within the map leads to the no-op or
	 * merge branches.
	 */
	@Override
	public ITopic addSubjectLocatorFor(String pojoId, String reference) {
		if (log.isDebugEnabled()) {
			log.debug("addSubjectLocatorFor(id=[" + pojoId + "], reference=[" + reference + "]) called");
		}
		String locId = getLocatorId(reference);
		try {
			getDAOProvider().openConnection();

			ITopic topic = (ITopic) getPojoCache().get(pojoId);
			String topicMapId = null;
			if (topic.getTopicMap() != null) {
				topicMapId = topic.getTopicMap().getId();
			}

			if (locId == null) {
				locId = getBOProvider().getLocatorBO().createLocator(topicMapId, reference).getId();
			}

			// Unlike the subject identifier case there is no item-identifier guard, so attachment
			// is attempted for any reference that is not yet a subject locator in this map.
			if (getDAOProvider().getSubjectLocatorMapDAO().isUnassignedInTopicMap(topicMapId, locId)) {
				if (getDAOProvider().getSubjectLocatorMapDAO().getTopicIdsFor(locId).length > 0
						&& !getDAOProvider().getTopicMapLocatorMapDAO().hasMap(locId, topicMapId)) {
					getDAOProvider().getTopicMapLocatorMapDAO().addMap(locId, topicMapId);
				}

				if (getDAOProvider().getSubjectLocatorMapDAO().addMap(pojoId, locId)) {
					topic.getSubjectLocators().add(getDAOProvider().getLocatorDAO().get(locId));
					String uidLocatorId = getDAOProvider().getLocatorDAO().getIdByReference(getUidLocatorIRI(topic));
					if (getDAOProvider().getItemIdentifierMapDAO().getConstructIdsFor(uidLocatorId).length > 0
							&& getDAOProvider().getItemIdentifierMapDAO().removeMap(pojoId, uidLocatorId)) {
						topic.getItemIdentifiers().remove(getPojoCache().get(uidLocatorId));
					}
					return topic;
				}
			}

			// There is no fallback to an item-identifier owner here; the lookup covers subject
			// locators of this map only.
			String id2 = getDAOProvider().getSubjectLocatorMapDAO().getTopicIdFor(topicMapId, locId);
			if (id2 != null && id2.equals(pojoId)) {
				if (log.isDebugEnabled()) {
					log.debug("Reference is already added!");
				}
				return topic;
			}
			if (!isAutomergeEnabled()) {
				throw new OffendingConstraintException(id2, "Automerge is not enabled");
			}
			// As with subject identifiers, this topic is the merge survivor and the owner is
			// merged into it.
			IConstruct construct2 = (IConstruct) getPojoCache().get(id2);
			if (topic instanceof TopicPOJO && construct2 instanceof TopicPOJO) {
				return getBOProvider().getTopicBO().mergeInternal((TopicPOJO) topic, (TopicPOJO) construct2);
			} else {
				getDAOProvider().rollback();
				throw new OffendingConstraintException(id2,
						"The constructs can not be merged because at least one is not a Topic");
			}
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to add SubjectLocator for Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to add SubjectLocator for Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to add SubjectLocator for Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to add SubjectLocator for Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Adds a type row for the topic unless its in-memory type keys already contain typeId, in
	 * which case nothing changes. If the DAO reports that the row was not added,
	 * IllegalArgumentException is thrown. That exception passes the catch blocks untouched, so the
	 * connection is closed without a rollback.
	 */
	@Override
	public ITopic addTypeFor(String pojoId, String typeId) {
		if (log.isDebugEnabled()) {
			log.debug("addItemIdentifierFor(id=[" + pojoId + "], typeId=[" + typeId + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			TopicPOJO pojo = (TopicPOJO) getPojoCache().get(pojoId);

			// The duplicate check reads the POJO's keys, not the database, so it relies on the
			// cached type set being current.
			if (!pojo.getTypes().getAllKeys().contains(typeId)) {
				if (getDAOProvider().getTopicTypeMapDAO().addMap(typeId, pojoId)) {
					// Only the id is stored; mergeInternal later puts the type object in where one
					// is at hand.
					pojo.getTypes().put(typeId);
				} else {
					throw new IllegalArgumentException("Unable to add topic with id=" + typeId
							+ " as type to topic with id=" + pojoId);
				}
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to add Type relationship for Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to add Type relationship for Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to add Type relationship for Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to add Type relationship for Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Creates a topic in the map parentId. It writes the construct and topic rows, then attaches
	 * the given identifiers through the matching add methods, each of which returns the instance
	 * to carry on with. With no reference at all, a uid locator becomes the topic's only item
	 * identifier. The shared instance is registered in the parent map's topic collection and
	 * returned.
	 */
	@Override
	public ITopic createTopic(String parentId, String iidReference, String sidReference, String sloReference) {
		if (log.isDebugEnabled()) {
			log.debug("createTopic(parentId=[" + parentId + "], iidReference=[" + iidReference + "], sidReference=["
					+ sidReference + "], sloReference=[" + sloReference + ") called");
		}
		try {
			getDAOProvider().openConnection();

			TopicPOJO pojo = new TopicPOJO();
			// The map is held through a weak reference; code elsewhere in this class falls back to
			// the cache by id when such a reference yields null.
			pojo.setTopicMap(new WeakPOJOReference<ITopicMap>((ITopicMap) getPojoCache().get(parentId)));
			// The construct row is written first and its returned state is merged into the POJO,
			// so the topic row saved next carries what the construct DAO produced.
			pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
			// The DAO returns the saved POJO, which replaces the local one.
			pojo = getDAOProvider().getTopicDAO().save(pojo);

			// Add the Uid as ItemIdentifier, but only if no identifier
			// reference is given
			if (iidReference == null && sidReference == null && sloReference == null) {
				// Example: createTopic(m, null, null, null) yields a topic whose only identifier
				// is the uid locator; createTopic(m, null, s, null) gets subject identifier s and
				// no uid item identifier.
				pojo = (TopicPOJO) addUidAsItemId(pojo);
			}

			if (iidReference != null) {
				pojo = (TopicPOJO) getBOProvider().getConstructBO().addItemIdentifierFor(pojo.getId(), iidReference);
			}
			if (sidReference != null) {
				// If another topic of the map already holds the reference and automerge is on,
				// that topic is merged into the new one, which is passed as the survivor.
				pojo = (TopicPOJO) addSubjectIdentifierFor(pojo.getId(), sidReference);
			}
			if (sloReference != null) {
				pojo = (TopicPOJO) addSubjectLocatorFor(pojo.getId(), sloReference);
			}

			// Share the pojo and continue with the cached instance
			getPojoCache().addShareable(pojo);
			// Reading back by id makes the parent map hold the cache's instance rather than the
			// local variable.
			pojo = (TopicPOJO) getPojoCache().get(pojo.getId());

			// And add to the TopicMap's topics Collection
			TopicMapPOJO parent = (TopicMapPOJO) getPojoCache().get(parentId);
			// The parent map POJO is changed in memory and re-shared; no map row is written here.
			parent.getTopics().put(pojo);
			getPojoCache().addShareable(parent);

			if (log.isDebugEnabled()) {
				log.debug("Topic created with id=[" + pojo.getId() + "]");
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Topic", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Topic", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Topic", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Topic", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Deletes a topic by id after reloading it through refresh. An IllegalArgumentException from
	 * refresh is logged as a likely consistency problem and the call returns quietly; a null
	 * result is ignored too. terminal is passed on and decides whether the removal constraints are
	 * checked.
	 */
	@Override
	public void delete(String pojoId, boolean terminal) {
		if (log.isDebugEnabled()) {
			log.debug("delete(id=[" + pojoId + "]) called");
		}
		TopicPOJO pojo = null;
		try {
			pojo = (TopicPOJO) refresh(pojoId);
		} catch (IllegalArgumentException e) {
			log.error("Caught IllegalArgumentException on trying to delete Topic with id=[" + pojoId
					+ "] - probable database consistency error", e);
			return;
		}

		if (pojo != null) {
			deleteInternal(pojo, terminal);
		}
	}

	/**
	 * Removes a topic and what depends on it. In non-terminal mode it first refuses, with
	 * IllegalArgumentException, a topic that reifies something, types a construct, is a theme, is
	 * the type of a topic or plays a role. It then deletes names, occurrences, played roles and
	 * typed constructs through their BOs, and clears the reified construct's reifier. Finally it
	 * unlists the topic from its map, removes scope, type and identifier mappings, deletes both
	 * rows and drops the cache entry. mergeInternal calls it in terminal mode.
	 */
	private void deleteInternal(TopicPOJO pojo, boolean terminal) {
		if (log.isDebugEnabled()) {
			log.debug("deleteInternal(pojo=[" + pojo + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			String pojoId = pojo.getId();

			if (!terminal) {
				// The in-memory reified and typed-by-this checks run first; the three database
				// queries below run only while the topic still counts as removable.
				boolean forbidden = (pojo.getReified() != null) || (!pojo.getTypedByThis().isEmpty());
				if (!forbidden) {
					// Forbidden IF
					// * This is used as theme
					String[] scopedIds = getDAOProvider().getScopeMapDAO().getScopedIdsFor(pojoId);
					// Example: a topic that is a theme of one name gets scopedIds of length 1, so
					// forbidden becomes true and the later queries are skipped.
					forbidden = (scopedIds != null && scopedIds.length > 0);
				}
				if (!forbidden) {
					// * This is used as type for a topic
					String[] instanceIds = getDAOProvider().getTopicTypeMapDAO().getInstanceIdsFor(pojoId);
					forbidden = (instanceIds != null && instanceIds.length > 0);
				}
				if (!forbidden) {
					// * This plays a role
					String[] playedRoleIds = getDAOProvider().getRoleDAO().getByPlayerId(pojoId);
					forbidden = (playedRoleIds != null && playedRoleIds.length > 0);
				}

				// The exception is raised inside the try but is none of the caught types, so it
				// leaves through the finally without a rollback; nothing has been deleted yet at
				// this point.
				if (forbidden) {
					throw new IllegalArgumentException("The given Topic with id=[" + pojoId
							+ "] can not be removed, because this violates the removal constraints");
				}
			}

			// Names
			for (String nId : CollectionHelper.getIdSet(pojo.getNames())) {
				// The ids are collected up front, and each name is then deleted by id through the
				// NameBO.
				getBOProvider().getNameBO().delete(nId);
			}

			// Occurrences
			for (String oId : CollectionHelper.getIdSet(pojo.getOccurrences())) {
				getBOProvider().getOccurrenceBO().delete(oId);
			}

			// played Roles
			if (pojo.getPlayedRoles() != null && !pojo.getPlayedRoles().isEmpty()) {
				// Keys are cloned before the loop because the role deletions may alter the
				// played-roles collection. In non-terminal mode, a role recorded in the database
				// has already stopped the delete above.
				for (String rId : pojo.getPlayedRoles().getClonedKeys()) {
					getBOProvider().getRoleBO().delete(rId);
				}
			}

			// Remove the reifier from the Construct, if there is any
			if (pojo.getReified() != null) {
				// The weak reference may no longer hold the object. getCached then checks the
				// cache without loading, and a construct found in neither place keeps its reifier
				// setting.
				IReifiable reified = pojo.getReified().get();
				if (reified == null) {
					reified = (IReifiable) getPojoCache().getCached(pojo.getReified().getId());
				}
				if (reified != null) {
					reified.setReifier(null);
				}
				getPojoCache().addShareable((Cacheable) reified);
			}

			// Constructs typed by this
			if (pojo.getTypedByThis() != null && !pojo.getTypedByThis().isEmpty()) {
				for (String tId : pojo.getTypedByThis().getClonedKeys()) {
					// Non-terminal mode rejects a topic with typed-by-this entries, so this
					// cascade only has work in terminal mode: each construct typed by the topic is
					// deleted.
					getBOProvider().getTypedBO().delete(tId);
				}
			}

			// Remove the TopicMap's topics entry
			TopicMapPOJO topicMap = (TopicMapPOJO) pojo.getTopicMap().get();
			if (topicMap == null) {
				topicMap = (TopicMapPOJO) getPojoCache().get(pojo.getTopicMap().getId());
			}
			topicMap.getTopics().remove(pojoId);
			getPojoCache().addShareable(topicMap);

			// Remove the mappings
			// Scope
			String[] scopedIds = getDAOProvider().getScopeMapDAO().getScopedIdsFor(pojoId);
			if (scopedIds != null && scopedIds.length > 0) {
				for (String id : scopedIds) {
					// Only scoped constructs already in the cache have their in-memory scope
					// adjusted; the rows for all of them are removed in the next step.
					IScoped scoped = (IScoped) getPojoCache().getCached(id);
					if (scoped != null) {
						scoped.getScope().remove(pojoId);
					}
				}
			}
			getDAOProvider().getScopeMapDAO().removeAllForTopicId(pojoId);

			// Types and Instances
			getDAOProvider().getTopicTypeMapDAO().removeAllForTypeId(pojoId);
			// Type rows go in both directions: those where this topic is the type and those where
			// it is the instance.
			getDAOProvider().getTopicTypeMapDAO().removeAllForInstanceId(pojoId);

			// Identifiers
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(pojoId);
			// Topics are NOT owning SubjectIdentifiers and SubjectLocators, so
			// only the mappings are removed
			getDAOProvider().getSubjectIdentifierMapDAO().removeAllForTopicId(pojoId);
			getDAOProvider().getSubjectLocatorMapDAO().removeAllForTopicId(pojoId);

			// Delete the Topic it self
			getDAOProvider().getConstructDAO().delete(pojoId);
			// The construct row and the topic row are removed by id in this order, and the cache
			// entry only after both.
			getDAOProvider().getTopicDAO().delete(pojoId);

			getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete Topic with id=" + pojo.getId(), e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete Topic with id=" + pojo.getId(), e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete Topic with id=" + pojo.getId(), e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete Topic with id=" + pojo.getId(), e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Creates a locator from the construct's uid IRI in its map, or with a null map when it has
	 * none. It attaches that IRI as item identifier through the ConstructBO and returns the
	 * construct that call yields. createTopic uses it for topics made without references, and
	 * addSubjectIdentifierFor and addSubjectLocatorFor remove the same locator again.
	 */
	private IConstruct addUidAsItemId(IConstruct pojo) {
		if (log.isDebugEnabled()) {
			log.debug("addUidAsItemId(pojo=[" + pojo + "]) called");
		}
		LocatorPOJO locPojo;
		if (pojo.getTopicMap() != null) {
			locPojo = (LocatorPOJO) getBOProvider().getLocatorBO().createLocator(pojo.getTopicMap().getId(),
					getUidLocatorIRI(pojo));
		} else {
			locPojo = (LocatorPOJO) getBOProvider().getLocatorBO().createLocator(null, getUidLocatorIRI(pojo));
		}
		return getBOProvider().getConstructBO().addItemIdentifierFor(pojo.getId(), locPojo.getIRI());
	}

	/**
	 * Resolves the reference to a locator id and asks for the topic holding it as subject
	 * identifier in the given map. It returns null when there is none, otherwise the cached
	 * instance.
	 */
	@Override
	public ITopic getTopicBySubjectId(String topicMapId, String sidReference) {
		if (log.isDebugEnabled()) {
			log.debug("getTopicBySubjectId(reference=[" + sidReference + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			String sidId = getLocatorId(sidReference);
			String topicId = getDAOProvider().getSubjectIdentifierMapDAO().getTopicIdFor(topicMapId, sidId);
			if (topicId == null) {
				return null;
			}
			return (ITopic) getPojoCache().get(topicId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topic by SubjectIdentifier with reference=" + sidReference, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topic by SubjectIdentifier with reference=" + sidReference, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topic by SubjectIdentifier with reference=" + sidReference, e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topic by SubjectIdentifier with reference=" + sidReference, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Performs the same lookup for subject locators; parentId is the topic map id that scopes the
	 * query.
	 */
	@Override
	public ITopic getTopicBySubjectLocatorOf(String parentId, String sloReference) {
		if (log.isDebugEnabled()) {
			log.debug("getTopicBySubjectLocatorOf(parentId=[" + parentId + "], reference=[" + sloReference + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			String sloId = getLocatorId(sloReference);
			String topicId = getDAOProvider().getSubjectLocatorMapDAO().getTopicIdFor(parentId, sloId);
			if (topicId == null) {
				return null;
			}
			return (ITopic) getPojoCache().get(topicId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topic by SubjectLocator with reference=" + sloReference, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topic by SubjectLocator with reference=" + sloReference, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topic by SubjectLocator with reference=" + sloReference, e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topic by SubjectLocator with reference=" + sloReference, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * The topic with topicId survives and otherId is merged into it. No connection is opened here,
	 * because mergeInternal opens its own.
	 */
	@Override
	public ITopic mergeTopics(String topicId, String otherId) {
		if (log.isDebugEnabled()) {
			log.debug("mergeTopics(id=[" + topicId + "], otherId=[" + otherId + "]) called");
		}
		return mergeInternal((TopicPOJO) getPojoCache().get(topicId), (TopicPOJO) getPojoCache().get(otherId));
	}

	/**
	 * Removes a subject identifier only when the topic's in-memory set contains the cached locator
	 * for the reference; otherwise the topic is returned unchanged. The in-memory removal follows
	 * the row removal without checking its result.
	 */
	@Override
	public ITopic removeSubjectIdentifierFrom(String pojoId, String reference) {
		if (log.isDebugEnabled()) {
			log.debug("removeSubjectIdentifierFrom(id=[" + pojoId + "], reference=[" + reference + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			TopicPOJO pojo = (TopicPOJO) getPojoCache().get(pojoId);
			String refId = getLocatorId(reference);

			if (pojo.getSubjectIdentifiers().contains(getPojoCache().get(refId))) {
				getDAOProvider().getSubjectIdentifierMapDAO().removeMap(pojoId, refId);
				pojo.getSubjectIdentifiers().remove(getPojoCache().get(refId));
			}

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to remove SubjectIdentifier from Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to remove SubjectIdentifier from Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to remove SubjectIdentifier from Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to remove SubjectIdentifier from Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Mirrors removeSubjectIdentifierFrom for subject locators, with the same in-memory guard.
	 */
	@Override
	public ITopic removeSubjectLocatorFrom(String pojoId, String reference) {
		if (log.isDebugEnabled()) {
			log.debug("removeSubjectLocatorFrom(id=[" + pojoId + "], reference=[" + reference + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			TopicPOJO pojo = (TopicPOJO) getPojoCache().get(pojoId);
			String refId = getLocatorId(reference);

			if (pojo.getSubjectLocators().contains(getPojoCache().get(refId))) {
				getDAOProvider().getSubjectLocatorMapDAO().removeMap(pojoId, refId);
				pojo.getSubjectLocators().remove(getPojoCache().get(refId));
			}

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to remove SubjectLocator from Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to remove SubjectLocator from Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to remove SubjectLocator from Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to remove SubjectLocator from Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Asks the DAO for the type ids of the construct kind picked by an exact class match, within
	 * one map, and resolves each through the cache. Any other class, an implementation class
	 * included, raises IllegalArgumentException, which the catch blocks do not wrap.
	 */
	@Override
	public Set<ITopic> getAllTypesForConstructType(Class<? extends ITyped> clazz, String topicMapId) {
		try {
			getDAOProvider().openConnection();
			String[] resultIds = null;
			Set<ITopic> results = new HashSet<ITopic>();

			if (clazz.equals(IAssociation.class)) {
				resultIds = getDAOProvider().getAssociationDAO().getAllTypeIdsForAssociationsInTopicMap(topicMapId);
			} else if (clazz.equals(IRole.class)) {
				resultIds = getDAOProvider().getRoleDAO().getAllTypeIdsForRolesInTopicMap(topicMapId);
			} else if (clazz.equals(IOccurrence.class)) {
				resultIds = getDAOProvider().getOccurrenceDAO().getAllTypeIdsForOccurrencesInTopicMap(topicMapId);
			} else if (clazz.equals(IName.class)) {
				resultIds = getDAOProvider().getNameDAO().getAllTypeIdsForNamesInTopicMap(topicMapId);
			} else {
				throw new IllegalArgumentException("Unhandled class for getAllTypesForConstructType(): " + clazz);
			}

			// The result is a HashSet, so repeated ids that resolve to equal topics collapse to
			// one entry.
			for (String id : resultIds) {
				results.add((ITopic) getPojoCache().get(id));
			}
			return results;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to fetch types of construct");
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to fetch types of construct");
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to fetch types of construct");
		} catch (SQLException e) {
			throw new DataAccessException("Unable to fetch types of construct");
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * The type is dropped from the POJO only when the DAO reports that a row was removed; a type
	 * the database does not record leaves the POJO as it is.
	 */
	@Override
	public ITopic removeTypeFrom(String pojoId, String typeId) {
		if (log.isDebugEnabled()) {
			log.debug("removeTypeFrom(id=[" + pojoId + "], typeId=[" + typeId + "]) called");
		}
		try {
			getDAOProvider().openConnection();

			TopicPOJO pojo = (TopicPOJO) getPojoCache().get(pojoId);

			if (getDAOProvider().getTopicTypeMapDAO().removeMap(typeId, pojoId)) {
				pojo.getTypes().remove(typeId);
			}

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to remove Type from Topic with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to remove Type from Topic with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to remove Type from Topic with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to remove Type from Topic with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Merges topic2 into topic1 and returns the cached survivor; a topic merged with itself comes
	 * back unchanged. Both must belong to the same map, and if both reify constructs they must
	 * reify the same one, else IllegalArgumentException is thrown. Steps run in this order:
	 * reification, construct-level merge, subject identifiers, subject locators, names,
	 * occurrences, roles and associations, types, typed constructs, instances and themes. Then
	 * come a terminal delete of topic2, an update of topic1 and a map refresh.
	 */
	@Override
	public TopicPOJO mergeInternal(ITopic topic1, ITopic topic2) {
		if (log.isDebugEnabled()) {
			log.debug("mergeTopicsInternal(topic1=[" + topic1 + "], topic2=[" + topic2 + "]) called");
		}
		String topicId1 = topic1.getId();
		String topicId2 = topic2.getId();

		// Equality is by id, so two POJO instances of the same topic are also treated as one.
		if (topicId1.equals(topicId2)) {
			if (log.isDebugEnabled()) {
				log.debug("Attempting to merge a topic with itself: id=[" + topicId1 + "]");
			}
			return (TopicPOJO) topic1;
		}

		// Topics to merge are required to be members of the same TopicMap
		if (!topic1.getTopicMap().getId().equals(topic2.getTopicMap().getId())) {
			throw new IllegalArgumentException("Unable to merge topics with ids=" + topicId1 + ", " + topicId2
					+ ": topics are not members of the same topicmap");
		}

		// We may merge if one of the Topics does not reify a Construct
		if (topic1.getReified() != null && topic2.getReified() != null) {
			// If both Topics reify a Construct, these Constructs have to be
			// equal
			String reifiedId1 = topic1.getReified().getId();
			String reifiedId2 = topic2.getReified().getId();
			// Reified ids are compared, not objects, so the check works whether or not the weak
			// references still hold their targets.
			if (!reifiedId1.equals(reifiedId2)) {
				throw new IllegalArgumentException("Unable to merge topics with ids=" + topicId1 + ", " + topicId2
						+ ": both topics reify a different construct");
			}
		} else if (topic1.getReified() == null && topic2.getReified() != null) {
			// Only topic2 is used as reifier, so the reified Construct is moved
			// to topic1
			IReifiable reified = topic2.getReified().get();
			// Both branches end in the same state: the construct points to topic1 as reifier,
			// topic1 reifies it and topic2 reifies nothing. The else branch differs only in
			// loading the construct from the cache because the weak reference is empty.
			if (reified != null) {
				reified.setReifier(new WeakPOJOReference<>(topic1));
				getPojoCache().addShareable((Cacheable) reified);
				topic2.setReified(null);
				topic1.setReified(new WeakPOJOReference<>(reified));
			} else {
				reified = (IReifiable) getPojoCache().get(topic2.getReified().getId());
				reified.setReifier(new WeakPOJOReference<>(topic1));
				getPojoCache().addShareable((Cacheable) reified);
				topic1.setReified(new WeakPOJOReference<>(reified));
				topic2.setReified(null);
			}
		}

		// Do the mergeInternal for the Construct part of the topics
		topic1 = (ITopic) getBOProvider().getConstructBO().mergeInternal(topic1, topic2);

		try {
			getDAOProvider().openConnection();

			// Identifiers from topic2 added to topic1
			// SubjectIdentifiers
			String[] sidIds = getDAOProvider().getSubjectIdentifierMapDAO().getLocatorIdsFor(topicId2);
			// All of topic2's subject identifier rows are removed before any is re-added, so each
			// locator is unassigned when addSubjectIdentifierFor runs for topic1. Were topic2
			// still the owner, that call would see a clash and start another merge of topic2.
			if (sidIds.length > 0) {
				if (!getDAOProvider().getSubjectIdentifierMapDAO().removeAllForTopicId(topicId2)) {
					throw new IllegalArgumentException(
							"Unable to merge topics because Subjectidentifiers for topic with id=" + topicId2
									+ " could not be deleted");
				}

				for (String id : sidIds) {
					topic2.getSubjectIdentifiers().remove(getPojoCache().get(id));

					ILocator locator = (ILocator) getPojoCache().get(id);
					// If topic1 already holds the same identifier, the add call finds it mapped to
					// topic1 and returns without change.
					addSubjectIdentifierFor(topicId1, locator.getIRI());
				}
			}

			// SubjectLocators
			String[] sloIds = getDAOProvider().getSubjectLocatorMapDAO().getLocatorIdsFor(topicId2);
			// Subject locators follow the same remove-all-then-re-add order for the same reason.
			if (sloIds.length > 0) {
				if (!getDAOProvider().getSubjectLocatorMapDAO().removeAllForTopicId(topicId2)) {
					throw new IllegalArgumentException(
							"Unable to merge topics because Subjectlocators for topic with id=" + topicId2
									+ " could not be deleted");
				}

				for (String id : sloIds) {
					topic2.getSubjectLocators().remove(getPojoCache().get(id));

					ILocator locator = (ILocator) getPojoCache().get(id);
					addSubjectLocatorFor(topicId1, locator.getIRI());
				}
			}

			// Names
			for (IName n2 : CollectionCloner.clone(topic2.getNames())) {
				// iterate over a clone, because n2 is removed on the fly
				topic2.getNames().remove(n2);
				// sameName records whether n2 is already in topic1, as itself or folded into a
				// matching name. If it stays false, n2 is moved over whole below.
				boolean sameName = false;

				// A name of topic2 counts as already present if it equals a name of topic1 or has
				// the same value, type and scope. On such a match its reifier, item identifiers and
				// variants move to the topic1 name and the topic2 name is deleted.
				for (IName n1 : topic1.getNames()) {
					// n2 is already a name of topic1
					if (n1.equals(n2)) {
						// continue skips the value, type and scope comparison for the identical
						// name.
						sameName = true;
						continue;
					}

					// if value, type and scope are the same, merge n2 into n1
					if (n1.getValue().equals(n2.getValue()) && getBOProvider().getTypedBO().formallyEqual(n1, n2)
							&& getBOProvider().getScopedBO().formallyEqual(n1, n2)) {
						sameName = true;
						// Reifiers
						if (n2.getReifier() != null) {
							if (n1.getReifier() == null) {
								// The Reifier of the one being deleted is the
								// only reifier. Move reifier to the found name.
								// 1. Update the reifier Topic
								TopicPOJO reifier = (TopicPOJO) n2.getReifier().get();
								if (reifier == null) {
									reifier = (TopicPOJO) getPojoCache().get(n2.getReifier().getId());
								}
								reifier.setReified(new WeakPOJOReference<>(n1));
								reifier = getDAOProvider().getTopicDAO().update(reifier);
								// 2. Update the caches
								getPojoCache().addShareable(reifier);
								n1.setReifier(new WeakPOJOReference<ITopic>(reifier));
								n2.setReifier(null);
							} else if (n1.getReifier() != null) {
								// Both names are reified, so we need to merge
								// the topics
								TopicPOJO reifier1 = (TopicPOJO) n1.getReifier().get();
								if (reifier1 == null) {
									reifier1 = (TopicPOJO) getPojoCache().get(n1.getReifier().getId());
								}
								TopicPOJO reifier2 = (TopicPOJO) n2.getReifier().get();
								if (reifier2 == null) {
									reifier2 = (TopicPOJO) getPojoCache().get(n2.getReifier().getId());
								}

								// The reifiers are different topics. reifier2 is cleared and
								// persisted first, because merging two topics that reify different
								// constructs raises IllegalArgumentException; then reifier2 is
								// merged into reifier1.
								if (!reifier1.equals(reifier2)) {
									reifier2.setReified(null);
									reifier2 = getDAOProvider().getTopicDAO().update(reifier2);

									getBOProvider().getTopicBO().mergeInternal(reifier1, reifier2);
								}
							}
						}

						// identifiers
						for (ILocator iid2 : CollectionCloner.clone(n2.getItemIdentifiers())) {
							// Item identifiers missing from n1 are moved from n2 to n1, except
							// those whose IRI ends with n2's id, which stay with n2.
							if (!n1.getItemIdentifiers().contains(iid2)
									&& !iid2.getIRI().endsWith(n2.getId())) {
								getBOProvider().getConstructBO().removeItemIdentifierOf(n2.getId(), iid2.getIRI());
								getBOProvider().getConstructBO().addItemIdentifierFor(n1.getId(), iid2.getIRI());
							}
						}

						// variants
						for (IVariant<?> v : CollectionCloner.clone(n2.getVariants())) {
							if (!n1.getVariants().contains(v)) {
								// Variants n1 does not already have are reparented to n1 and
								// persisted with the new parent before being added to n1.
								v.setParent(new WeakPOJOReference<>(n1));
								v = getDAOProvider().getVariantDAO().update((GenericVariantPOJO) v);
								n1.getVariants().add(v);
							}
						}

						// This has been handled completely, delete the name n2
						getBOProvider().getNameBO().delete(n2.getId());
					}
				}

				// Topic1 did not already own this name, change the parent and
				// add n2
				if (!sameName) {
					// An unmatched n2 is moved as a whole: it is reparented, persisted and shared,
					// and topic1 receives the cached instance.
					n2.setParent(new WeakPOJOReference<ITopic>(topic1));
					getPojoCache().addShareable(getDAOProvider().getNameDAO().update((NamePOJO) n2));
					topic1.getNames().add((IName) getPojoCache().get(n2.getId()));
				}
			}

			// Occurrences
			for (IOccurrence<?> o2 : CollectionCloner.clone(topic2.getOccurrences())) {

				topic2.getOccurrences().remove(o2);
				boolean sameOccurrence = false;

				// Occurrences follow the same rules as names: a match of value, datatype, type and
				// scope moves the reifier and item identifiers, then deletes the topic2 occurrence.
				for (IOccurrence<?> o1 : topic1.getOccurrences()) {
					// An identical occurrence only marks the match; the reifier and identifier
					// handling below is skipped for it.
					if (o1.equals(o2)) {
						sameOccurrence = true;
						continue;
					} else if (getBOProvider().getDatatypeAwareBO().formallyEqual(o1, o2)
							&& getBOProvider().getTypedBO().formallyEqual(o1, o2)
							&& getBOProvider().getScopedBO().formallyEqual(o1, o2)) {
						sameOccurrence = true;
						// Reifiers
						if (o2.getReifier() != null) {
							if (o1.getReifier() == null) {
								// The Reifier of the one being deleted is the
								// only reifier. Move reifier to the found
								// occurrence.
								// 1. Update the reifier Topic
								TopicPOJO reifier = (TopicPOJO) o2.getReifier().get();
								if (reifier == null) {
									reifier = (TopicPOJO) getPojoCache().get(o2.getReifier().getId());
								}
								// As with names, the lone reifier is pointed at o1 and persisted
								// before o1 and o2 swap the reference.
								reifier.setReified(new WeakPOJOReference<>(o1));
								reifier = getDAOProvider().getTopicDAO().update(reifier);
								// 2. Update the caches
								getPojoCache().addShareable(reifier);
								o1.setReifier(new WeakPOJOReference<ITopic>(reifier));
								o2.setReifier(null);
							} else if (o1.getReifier() != null) {
								// Both occurrences are reified, so we need to
								// merge the topics
								TopicPOJO reifier1 = (TopicPOJO) o1.getReifier().get();
								if (reifier1 == null) {
									reifier1 = (TopicPOJO) getPojoCache().get(o1.getReifier().getId());
								}
								TopicPOJO reifier2 = (TopicPOJO) o2.getReifier().get();
								if (reifier2 == null) {
									reifier2 = (TopicPOJO) getPojoCache().get(o2.getReifier().getId());
								}

								if (!reifier1.equals(reifier2)) {
									// reifier2 is cleared before the recursive merge for the same
									// reason as with names.
									reifier2.setReified(null);
									reifier2 = getDAOProvider().getTopicDAO().update(reifier2);

									getBOProvider().getTopicBO().mergeInternal(reifier1, reifier2);
								}
							}
						}

						// identifiers
						for (ILocator iid2 : CollectionCloner.clone(o2.getItemIdentifiers())) {
							// Identifiers whose IRI ends with o2's id stay with o2; occurrences
							// have no variants to move, so this is the last step before deletion.
							if (!o1.getItemIdentifiers().contains(iid2)
									&& !iid2.getIRI().endsWith(o2.getId())) {
								getBOProvider().getConstructBO().removeItemIdentifierOf(o2.getId(), iid2.getIRI());
								getBOProvider().getConstructBO().addItemIdentifierFor(o1.getId(), iid2.getIRI());
							}
						}

						// This has been handled completely, delete the occurrence o2
						getBOProvider().getOccurrenceBO().delete(o2.getId());
					}
				}

				// Topic1 does not already own this occurrence, change the parent
				// and add o2
				if (!sameOccurrence) {
					// An unmatched occurrence is reparented to topic1, persisted and shared, and
					// topic1 receives the cached instance.
					o2.setParent(new WeakPOJOReference<ITopic>(topic1));
					getPojoCache().addShareable(getDAOProvider().getOccurrenceDAO().update((GenericOccurrencePOJO) o2));
					topic1.getOccurrences().add((IOccurrence<?>) getPojoCache().get(o2.getId()));
				}

			}

			// Roles
			Map<String, IAssociation> associations2 = new HashMap<String, IAssociation>();
			// Both maps are keyed by association type id, so for each type only the last
			// association met in each loop is kept and later compared.
			Map<String, IAssociation> associations1 = new HashMap<String, IAssociation>();
			// Collect Associations of topic1
			for (String rId : topic1.getPlayedRoles().getClonedKeys()) {
				// A null entry means only the role id is held; the role is then loaded from the
				// cache, and the same fallback applies to its parent association.
				RolePOJO r = (RolePOJO) topic1.getPlayedRoles().get(rId);
				if (r == null) {
					r = (RolePOJO) getPojoCache().get(rId);
				}
				IAssociation assoc = r.getParent().get();
				if (assoc == null) {
					assoc = (IAssociation) getPojoCache().get(r.getParent().getId());
				}
				associations1.put(assoc.getType().getId(), assoc);
			}

			for (String rId : topic2.getPlayedRoles().getClonedKeys()) {
				RolePOJO r = (RolePOJO) topic2.getPlayedRoles().get(rId);
				if (r == null) {
					r = (RolePOJO) getPojoCache().get(rId);
				}
				// The role is removed from topic2's collection before its player is switched to
				// topic1 and the updated role is persisted and shared.
				topic2.getPlayedRoles().remove(rId);

				r.setPlayer(new WeakPOJOReference<>(topic1));

				// Add association to associations2
				IAssociation assoc = r.getParent().get();
				if (assoc == null) {
					assoc = (IAssociation) getPojoCache().get(r.getParent().getId());
				}
				associations2.put(assoc.getType().getId(), assoc);

				getPojoCache().addShareable(getDAOProvider().getRoleDAO().update(r));
				// topic1 receives the cached role instance under the same id.
				topic1.getPlayedRoles().put((IRole) getPojoCache().get(rId));
			}

			// Example: topic1 plays a role in association A of type T and topic2 in association B
			// of type T. After the loop both roles have topic1 as player, and if AssociationBO
			// finds A and B formally equal, its mergeInternal is called with A first. Types
			// present on one side only are left alone.
			for (String typeId : associations2.keySet()) {
				if (associations1.containsKey(typeId)) {
					IAssociation assoc1 = associations1.get(typeId);
					IAssociation assoc2 = associations2.get(typeId);

					if (getBOProvider().getAssociationBO().formallyEqual(assoc1, assoc2)) {
						getBOProvider().getAssociationBO().mergeInternal(assoc1, assoc2);
					}
				}
			}

			for (String tId : topic2.getTypes().getClonedKeys()) {
				ITopic type = topic2.getTypes().get(tId);
				topic2.getTypes().remove(tId);
				// addTypeFor writes the row, or does nothing if topic1 already has the type. The
				// put below then stores the type object when it is at hand, otherwise the id.
				addTypeFor(topicId1, tId);
				if (type != null) {
					topic1.getTypes().put(type);
				} else {
					topic1.getTypes().put(tId);
				}
			}

			// Constructs typed by topic2, its instances and the scopes it is a theme of go to topic1
			for (String tId : topic2.getTypedByThis().getClonedKeys())
				getBOProvider().getTypedBO().setTypeOf(tId, topicId1);
			// Each instance of topic2 gets topic1 as type before losing topic2, so it keeps a type
			// between the two calls.
			for (String iId : getDAOProvider().getTopicTypeMapDAO().getInstanceIdsFor(topicId2)) {
				addTypeFor(iId, topicId1);
				removeTypeFrom(iId, topicId2);
			}
			// Themes are added for topic1, while topic2's scope rows are left for deleteInternal
			// to remove.
			for (String sId : getDAOProvider().getScopeMapDAO().getScopedIdsFor(topicId2))
				getBOProvider().getScopedBO().addTheme(sId, topicId1);

			// Notify that topic2 is replaced by topic1
			topic2.notifyOfReplacement(topicId1);

			// Terminal mode is required here: topic2 is still recorded as a theme until
			// deleteInternal removes its scope rows, so the non-terminal checks would reject the
			// delete.
			deleteInternal((TopicPOJO) topic2, true);

			// Do the update of Topic1 for the collections
			topic1 = getDAOProvider().getTopicDAO().update((TopicPOJO) topic1);
			// topic1 is persisted with its merged collections and shared before the map refresh,
			// and the return reads the survivor back through the cache by id.
			getPojoCache().addShareable((Cacheable) topic1);
			getBOProvider().getTopicMapBO().refresh(topic1.getTopicMap().getId());

			return (TopicPOJO) getPojoCache().get(topicId1);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to merge Topics with ids=" + topic1.getId() + ", " + topic2.getId(), e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to merge Topics with ids=" + topic1.getId() + ", " + topic2.getId(), e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to merge Topics with ids=" + topic1.getId() + ", " + topic2.getId(), e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to merge Topics with ids=" + topic1.getId() + ", " + topic2.getId(), e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Reports whether two topics must be treated as one. The result is true when both reify the
	 * same construct id, when they share an item identifier, subject identifier or subject
	 * locator, or when an item identifier of one equals a subject identifier of the other;
	 * otherwise it is false. Locator matching uses the ILocator's equals.
	 */
	@Override
	public boolean formallyEqual(ITopic pojo1, ITopic pojo2) {
		if (log.isDebugEnabled()) {
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		}
		if (pojo1.getReified() != null && pojo2.getReified() != null
				&& pojo1.getReified().getId().equals(pojo2.getReified().getId())) {
			return true;
		}

		// Both lists are concatenated, so a frequency above one means the locator occurs twice.
		// Example: item identifiers [a, b] and [b] give [a, b, b], where b has frequency 2, so the
		// method returns true.
		Collection<ILocator> iids = new ArrayList<ILocator>();
		iids.addAll(pojo1.getItemIdentifiers());
		iids.addAll(pojo2.getItemIdentifiers());
		for (ILocator iid : iids) {
			if (Collections.frequency(iids, iid) > 1) {
				return true;
			}
		}

		Collection<ILocator> sids = new ArrayList<ILocator>();
		sids.addAll(pojo1.getSubjectIdentifiers());
		sids.addAll(pojo2.getSubjectIdentifiers());
		for (ILocator sid : sids) {
			if (Collections.frequency(sids, sid) > 1) {
				return true;
			}
		}
		
		Collection<ILocator> slocs = new ArrayList<ILocator>();
		slocs.addAll(pojo1.getSubjectLocators());
		slocs.addAll(pojo2.getSubjectLocators());
		for (ILocator sloc : slocs) {
			if (Collections.frequency(slocs, sloc) > 1) {
				return true;
			}
		}
		
		// Each topic's own item and subject identifiers go into a set first, so a locator that one
		// topic uses in both roles counts once; only overlap between the two topics lifts a
		// frequency above one.
		Set<ILocator> iidsids1 = new HashSet<ILocator>();
		Set<ILocator> iidsids2 = new HashSet<ILocator>();
		// ItemIdentifiers and SubjectIdentifiers of each topic
		iidsids1.addAll(pojo1.getItemIdentifiers());
		iidsids1.addAll(pojo1.getSubjectIdentifiers());
		iidsids2.addAll(pojo2.getItemIdentifiers());
		iidsids2.addAll(pojo2.getSubjectIdentifiers());

		Collection<ILocator> iidsids = new ArrayList<ILocator>();
		iidsids.addAll(iidsids1);
		iidsids.addAll(iidsids2);

		// Example: pojo1 has item identifier a and pojo2 subject identifier a, so the list is [a,
		// a] and the result is true. If pojo1 has a as both item and subject identifier and pojo2
		// shares nothing, the list is [a] and no check fires.
		for (ILocator iidsid : iidsids) {
			if (Collections.frequency(iidsids, iidsid) > 1)
				return true;
		}

		return false;
	}

	/**
	 * Returns the cached topic that reifies the given construct id, or null when the DAO finds
	 * none.
	 */
	public TopicPOJO getTopicByReifiedId(String reifiedId) {
		if (log.isDebugEnabled()) {
			log.debug("getTopicByReifiedId(reifiedId=[" + reifiedId + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			String topicId = getDAOProvider().getTopicDAO().getTopicIdForReifiedId(reifiedId);
			if (topicId == null) {
				return null;
			}
			return (TopicPOJO) getPojoCache().get(topicId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topic for reified id=" + reifiedId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topic for reified id=" + reifiedId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topic for reified id=" + reifiedId, e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topic for reified id=" + reifiedId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Returns the topic holding the subject identifier in the map, creating a topic with only that
	 * subject identifier when none exists. Lookup and creation are separate calls, each opening
	 * and closing its own connection.
	 */
	public ITopic getOrCreateTypeIdentifier(String topicMapId, SubjectIdentifier subjectIdentifier) {
		if (log.isDebugEnabled()) {
			log.debug("getOrCreateTypeIdentifier(topicMapId=[" + topicMapId + "], subjectIdentifier=["
					+ subjectIdentifier + "]) called");
		}
		String sidReference = subjectIdentifier.toString();
		ITopic pojo = getTopicBySubjectId(topicMapId, sidReference);
		if (pojo == null) {
			pojo = createTopic(topicMapId, null, sidReference, null);
		}

		return pojo;
	}

	/**
	 * Copies original into the target map parent and returns the target map as the cache holds it,
	 * not the clone. mergeMap links original ids to clones. The clone is entered before its types
	 * are cloned, so a topic that is, directly or through other types, its own type finds its
	 * clone instead of recursing endlessly. Cloned occurrences and names are reused, and types are
	 * cloned on demand. Typed-by-this links only to constructs already cloned. Finally the clone
	 * is merged with the first formally equal topic of the map.
	 */
	public ITopicMap cloneInternal(ITopic original, ITopicMap parent, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled()) {
			log.debug("cloneForTopicMapInternal(original=[" + original + "], topicMap=[" + parent + "]) called");
		}

		String topicMapId = parent.getId();

		try {
			getDAOProvider().openConnection();

			// 1. create a new Topic and save in DB
			TopicPOJO clone = new TopicPOJO();
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(parent));
			// The construct row is saved and the returned object replaces the local clone before
			// reification is linked.
			clone = (TopicPOJO) getDAOProvider().getConstructDAO().save(clone);

			// If the reified Construct of the original has already been cloned,
			// the clone reifies that Construct's clone
			if (original.getReified() != null) {
				// The reified construct is linked only if its clone is already in mergeMap;
				// otherwise the clone reifies nothing at this point.
				IReifiable reifiable = (IReifiable) mergeMap.get(original.getReified().getId());
				if (reifiable != null) {
					reifiable.setReifier(new WeakPOJOReference<ITopic>(clone));
					clone.setReified(new WeakPOJOReference<IReifiable>(reifiable));
				}
			}
			clone.merge(getDAOProvider().getTopicDAO().save(clone));

			// Enter the clone in the mergeMap
			mergeMap.put(original.getId(), clone);

			// 2. Do the cloning for ConstructPOJO internals
			clone = (TopicPOJO) getBOProvider().getConstructBO().cloneInternal(clone, original, parent, mergeMap);

			// 3. clone SubjectIdentifiers and SubjectLocators for the target
			// TopicMap
			for (ILocator sid : original.getSubjectIdentifiers()) {
				// Each identifier locator is moved or added to the target map through the
				// LocatorBO, and the returned locator is the one mapped to the clone.
				ILocator sid2 = getBOProvider().getLocatorBO().changeOrAddTopicMapInternal(sid.getId(), topicMapId);
				if (getDAOProvider().getSubjectIdentifierMapDAO().addMap(clone.getId(), sid2.getId())) {
					clone.getSubjectIdentifiers().add(sid2);
				} else {
					// A refused mapping rolls back explicitly, since the IllegalArgumentException
					// thrown next is not caught below.
					getDAOProvider().rollback();
					throw new IllegalArgumentException("Unable to clone Topic with id=[" + original.getId()
							+ "]: Can not add SubjectIdentifier with id=[" + sid2.getId() + "]");
				}
			}
			for (ILocator sloc : original.getSubjectLocators()) {
				ILocator sloc2 = getBOProvider().getLocatorBO().changeOrAddTopicMapInternal(sloc.getId(), topicMapId);
				if (getDAOProvider().getSubjectLocatorMapDAO().addMap(clone.getId(), sloc2.getId())) {
					clone.getSubjectLocators().add(sloc2);
				} else {
					getDAOProvider().rollback();
					throw new IllegalArgumentException("Unable to clone Topic with id=[" + original.getId()
							+ "]: Can not add SubjectIdentifier with id=[" + sloc2.getId() + "]");
				}
			}
			// 4. clone Occurrences
			for (IOccurrence<?> o1 : original.getOccurrences()) {
				IOccurrence<?> o2 = (IOccurrence<?>) mergeMap.get(o1.getId());
				// A null entry means this occurrence has not been cloned yet.
				// OccurrenceBO.cloneInternal then creates it and returns the updated topic clone.
				if (o2 == null) {
					// 1st round, clone and add to Topic's occurrences
					clone = (TopicPOJO) getBOProvider().getOccurrenceBO().cloneInternal(o1, clone, mergeMap);
				} else {
					// successive rounds just add, the OccurrenceBO did the rest
					clone.getOccurrences().add(o2);
				}
			}

			// 5. clone Names
			for (IName n : original.getNames()) {
				// Names follow the same first-round and successive-round rule as occurrences, with
				// NameBO doing the cloning.
				IName n2 = (IName) mergeMap.get(n.getId());
				if (n2 == null) {
					// 1st round, clone and add to Topic's names
					clone = (TopicPOJO) getBOProvider().getNameBO().cloneInternal(n, clone, mergeMap);
				} else {
					// successive rounds just add, the NameBO did the rest
					clone.getNames().add(n2);
				}
			}

			// 6. Check types for cloning
			if (!original.getTypes().isEmpty()) {
				for (String tId : original.getTypes().getAllKeys()) {
					ITopic type2 = (ITopic) mergeMap.get(tId);
					if (type2 == null) {
						// type not cloned yet, clone the type and then add
						// the clone
						ITopic type = original.getTypes().get(tId);
						if (type == null) {
							type = (ITopic) getPojoCache().get(tId);
						}

						// The recursive call returns the target map, which replaces parent; the
						// type's clone is then read from mergeMap.
						parent = cloneInternal(type, parent, mergeMap);
						type2 = (ITopic) mergeMap.get(tId);
					}
					// Both the type row and the in-memory type point at the type's clone, not at
					// the original type.
					getDAOProvider().getTopicTypeMapDAO().addMap(type2.getId(), clone.getId());
					clone.getTypes().put(type2);
				}
			}

			// 7. Check typed by this for cloning
			if (!original.getTypedByThis().isEmpty()) {
				for (String tId : original.getTypedByThis().getAllKeys()) {
					ITyped typed2 = (ITyped) mergeMap.get(tId);
					// Only add if cloned
					if (typed2 != null) {
						clone.getTypedByThis().put(typed2);
					}
				}
			}

			// Now merge it with parents constructs
			// 8. Find matching Topic
			for (String topicId : parent.getTopics().getAllKeys()) {
				// A null entry means the map holds only the id, so the topic is loaded from the
				// cache.
				ITopic topic = parent.getTopics().get(topicId);
				if (topic == null) {
					topic = (ITopic) getPojoCache().get(topicId);
				}

				// The clone is merged into at most one formally equal topic of the target map,
				// namely the first one found, never the clone itself (nested merges refresh the map,
				// which then lists it). The merge returns the surviving instance.
				if (!topicId.equals(clone.getId()) && formallyEqual(clone, topic)) {
					clone = mergeInternal(clone, topic);
					break;
				}
			}

			// 9. Update the clone
			getPojoCache().addShareable(clone);
			// The clone, or whatever instance the merge returned, is shared and read back, then
			// added to the map's topics, and the map is re-shared.
			clone = (TopicPOJO) getPojoCache().get(clone.getId());
			parent.getTopics().put(clone);
			getPojoCache().addShareable((Cacheable) parent);

			return (ITopicMap) getPojoCache().get(topicMapId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone Topic with id=[" + original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone Topic with id=[" + original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone Topic with id=[" + original.getId() + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone Topic with id=[" + original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Returns the topics used as themes by scoped constructs of the given kind, each resolved
	 * through the cache. Only associations, names, occurrences and variants are accepted; other
	 * classes raise IllegalArgumentException.
	 */
	@Override
	public Set<ITopic> getAllThemesForConstructType(Class<? extends IScoped> clazz) {
		try {
			getDAOProvider().openConnection();

			String[] ids = null;

			if (clazz.equals(IAssociation.class)) {
				ids = getDAOProvider().getScopeMapDAO().getAllTopicIdsForConstructType(TableRegister.ASSOCIATION);
			} else if (clazz.equals(IName.class)) {
				ids = getDAOProvider().getScopeMapDAO().getAllTopicIdsForConstructType(TableRegister.NAME);
			} else if (clazz.equals(IOccurrence.class)) {
				ids = getDAOProvider().getScopeMapDAO().getAllTopicIdsForConstructType(TableRegister.OCCURRENCE);
			} else if (clazz.equals(IVariant.class)) {
				// Variant themes are unioned with name themes. Example: variants {t1, t2} and
				// names {t2, t3} give {t1, t2, t3}, with t2 listed once because the HashSet drops
				// the repeat.
				Set<String> themeIds = new HashSet<String>(Arrays.asList(getDAOProvider().getScopeMapDAO()
						.getAllTopicIdsForConstructType(TableRegister.VARIANT)));
				List<String> nameThemeIds = Arrays.asList(getDAOProvider().getScopeMapDAO()
						.getAllTopicIdsForConstructType(TableRegister.NAME));
				themeIds.addAll(nameThemeIds);

				ids = themeIds.toArray(new String[themeIds.size()]);
			} else {
				throw new IllegalArgumentException("Unable to determine correct Table for class=[" + clazz + "].");
			}

			Set<ITopic> result = new HashSet<ITopic>();
			for (String id : ids) {
				result.add((ITopic) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get all Themes for Construct", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get all Themes for Construct", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get all Themes for Construct", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get all Themes for Construct", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Resolves each instance id of the type to its cached topic; a type without instances gives an
	 * empty set.
	 */
	@Override
	public Set<ITopic> getAllTopicsOfType(String typeId) {

		try {
			getDAOProvider().openConnection();

			Set<ITopic> result = new HashSet<ITopic>();
			String[] instanceIds = getDAOProvider().getTopicTypeMapDAO().getInstanceIdsFor(typeId);
			for (String id : instanceIds) {
				result.add((ITopic) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topics for given Type, id=[" + typeId + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topics for given Type, id=[" + typeId + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topics for given Type, id=[" + typeId + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topics for given Type, id=[" + typeId + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Resolves the ids the DAO lists as topic types of the map to cached topics.
	 */
	@Override
	public Set<ITopic> getAllTopicTypesInTopicMap(String topicMapId) {

		try {
			getDAOProvider().openConnection();
			String[] topicIds = getDAOProvider().getTopicTypeMapDAO().getTypeIdsForTopicMapId(topicMapId);
			Set<ITopic> result = new HashSet<ITopic>();
			for (String id : topicIds) {
				result.add((ITopic) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topic Types for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topic Types for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topic Types for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topic Types for given TopicMap, id=[" + topicMapId + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Subtracts the ids listed as typed instances from all topic ids of the map. Example: topics
	 * {a, b, c} with only a typed give {b, c}.
	 */
	@Override
	public Set<ITopic> getAllUntypedTopics(String topicMapId) {
		try {
			getDAOProvider().openConnection();
			Set<String> typedTopicIds = new HashSet<String>(Arrays.asList(getDAOProvider().getTopicTypeMapDAO()
					.getInstanceIdsForTopicMap(topicMapId)));
			Set<String> allTopicIds = new HashSet<String>(Arrays.asList(getDAOProvider().getConstructDAO()
					.getAllForTopicMapId(topicMapId, TableRegister.TOPIC)));
			allTopicIds.removeAll(typedTopicIds);
			Set<ITopic> result = new HashSet<ITopic>();
			for (String id : allTopicIds) {
				result.add((ITopic) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get untyped Topics for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get untyped Topics for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get untyped Topics for given TopicMap, id=[" + topicMapId + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get untyped Topics for given TopicMap, id=[" + topicMapId + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public Set<ITopic> getAllForTypes(String[] ids, boolean matchAll) {
		try {
			getDAOProvider().openConnection();

			String[] resultIds = null;
			Set<ITopic> results = new HashSet<ITopic>();

			// matchAll selects topics that have all of the given types, and maybe others. Otherwise a
			// topic with any one of them qualifies.
			if (matchAll) {
				resultIds = getDAOProvider().getTopicTypeMapDAO().getIdsForExactTypes(ids);
			} else {
				resultIds = getDAOProvider().getTopicTypeMapDAO().getIdsForAnyOfTypes(ids);
			}

			// Ids from either query are resolved through the cache into a HashSet, so a topic
			// listed more than once appears once.
			for (String id : resultIds) {
				results.add((ITopic) getPojoCache().get(id));
			}
			return results;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Topics for Types: ", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Topics for Types: ", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Topics for Types: ", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Topics for Types: ", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
