/*
 * Keeps each typed construct (association, role, name or occurrence) and its type topic in step,
 * both in the pojo cache and in the database. A type topic holds the set of constructs it types
 * (getTypedByThis). createInternal, setTypeOf and deleteInternal add or remove entries in that
 * set, then pass the changed topic back to the cache with addShareable so the cache holds the new
 * state. Type links are WeakPOJOReference objects; when get() returns null, the topic is reloaded
 * from the cache by its id. Database work runs between the DAO provider's openConnection and
 * closeConnection, and the concrete DAO or BO is chosen by instanceof checks on the pojo class.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.ITypedBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITyped;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Instances come only from getInstance; the register and cache are passed up to AbstrBO.
 */
public class TypedBO extends AbstrBO implements ITypedBO {

	private static final long serialVersionUID = -5864799798240803596L;

	private static final Log log = LogFactory.getLog(TypedBO.class);

	public static TypedBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		// Both arguments are checked here, so no instance ever exists with a null cache or
		// register.
		if (cache == null || register == null)
			throw new IllegalArgumentException("Cache and BORegister must not be null!");

		return new TypedBO(register, cache);
	}

	private TypedBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	/**
	 * This operation registers a typed construct with its type.
	 * 
	 * @param typed
	 *            - The typed construct to be registered.
	 */
	public void createInternal(ITyped typed) {
		if (log.isDebugEnabled())
			log.debug("createInternal(typed=[" + typed + "]) called");
		// Untyped constructs are skipped. Otherwise the type topic is loaded from the cache by id,
		// the construct is added to the topic's typed-by set, and the topic is passed back to the
		// cache as shareable.
		if (typed.getType() != null) {
			TopicPOJO type = (TopicPOJO) getPojoCache().get(typed.getType().getId());
			type.getTypedByThis().put(typed);
			getPojoCache().addShareable(type);
		}
	}

	/**
	 * This operation sets a typed construct's type in the database.
	 * 
	 * @param typedId
	 *            - The id of the typed construct to be updated.
	 * @param typeId
	 *            - The id of the type to be set in the database.
	 */
	@Override
	public ITyped setTypeOf(String typedId, String typeId) {
		if (log.isDebugEnabled())
			log.debug("setTypeOf(typedId=[" + typedId + "], typeId=[" + typeId + "]) called");
		try {
			getDAOProvider().openConnection();
			ITyped pojo = (ITyped) getPojoCache().get(typedId);
			if (log.isDebugEnabled())
				log.debug("Retrieved typed POJO for typedId=[" + typedId + "].");
			// The construct is first unlinked from its old type, or the old topic would still list
			// it. If the weak reference has been cleared, the old topic is reloaded from the cache
			// by id.
			if (pojo.getType() != null) {
				TopicPOJO oldType = (TopicPOJO) pojo.getType().get();
				if (oldType == null)
					oldType = (TopicPOJO) getPojoCache().get(pojo.getType().getId());
				oldType.getTypedByThis().remove(typedId);
				getPojoCache().addShareable(oldType);
			}
			TopicPOJO type = (TopicPOJO) getPojoCache().get(typeId);
			if (log.isDebugEnabled())
				log.debug("Retrieved TopicPOJO for typeId=[" + typeId + "].");
			// The new type is set before the DAO update, so the row that is written carries the
			// new type id.
			pojo.setType(new WeakPOJOReference<>(type));

			// These checks dispatch to the DAO for the concrete class; each update returns the
			// pojo as persisted, and that replaces the local reference. A construct of any other
			// class is not written here, but it still gets its new type in the cache below.
			if (pojo instanceof AssociationPOJO)
				pojo = getDAOProvider().getAssociationDAO().update((AssociationPOJO) pojo);
			if (pojo instanceof NamePOJO)
				pojo = getDAOProvider().getNameDAO().update((NamePOJO) pojo);
			if (pojo instanceof GenericOccurrencePOJO)
				pojo = getDAOProvider().getOccurrenceDAO().update((GenericOccurrencePOJO) pojo);
			if (pojo instanceof RolePOJO)
				pojo = getDAOProvider().getRoleDAO().update((RolePOJO) pojo);

			// The construct is cached before it is added to the new type's set. The result is read
			// back from the cache, so the caller receives the cached instance.
			getPojoCache().addShareable((Cacheable) pojo);
			type.getTypedByThis().put(pojo);
			getPojoCache().addShareable(type);
			return (ITyped) getPojoCache().get(typedId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to set Type of Construct with id=" + typedId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to set Type of Construct with id=" + typedId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to set Type of Construct with id=" + typedId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to set Type of Construct with id=" + typedId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * This operation removes a typed construct from the database.
	 * 
	 * @param id
	 *            - the identifier of the Construct that should be deleted.
	 */
	public void delete(String id) {
		if (log.isDebugEnabled())
			log.debug("delete(id=[" + id + "]) called");
		try {
			// Removal is delegated to the BO for the concrete class; for any other class nothing
			// is deleted. An IllegalArgumentException from this block is logged and not rethrown.
			ITyped pojo = (ITyped) getPojoCache().get(id);
			if (pojo instanceof AssociationPOJO)
				getBOProvider().getAssociationBO().delete(id);
			if (pojo instanceof NamePOJO)
				getBOProvider().getNameBO().delete(id);
			if (pojo instanceof GenericOccurrencePOJO)
				getBOProvider().getOccurrenceBO().delete(id);
			if (pojo instanceof RolePOJO)
				getBOProvider().getRoleBO().delete(id);
		} catch (IllegalArgumentException e) {
			log.error("Caught IllegalArgumentException while trying to delete Typed Construct with id=[" + id
					+ "] - probable database inconsistency", e);
		}
	}

	/**
	 * This operation removes a typed construct from its type's set of typed
	 * constructs.
	 * 
	 * @param construct
	 *            - the Construct that should be deleted.
	 */
	public void deleteInternal(ITyped construct) {
		if (log.isDebugEnabled())
			log.debug("deleteInternal(construct=[" + construct + "]) called");
		if (construct.getType() != null) {
			// The weak reference is tried first; the cache is used only if it has been cleared.
			TopicPOJO type = (TopicPOJO) construct.getType().get();
			try {
				if (type == null)
					type = (TopicPOJO) getPojoCache().get(construct.getType().getId());
				// A type that cannot be found even in the cache is treated as already deleted, and
				// the construct's type is cleared instead.
				if (type != null) {
					// A null or empty set skips the removal, but the topic is still passed back to
					// the cache.
					if (type.getTypedByThis() != null && !type.getTypedByThis().isEmpty())
						type.getTypedByThis().remove(construct.getId());
					getPojoCache().addShareable(type);
				} else {
					// The old type has been deleted already - so the
					// TypedConstruct's type is set to null
					construct.setType(null);
				}
			} catch (IllegalArgumentException e) {
				log.error("Caught IllegalArgumentException while trying to delete Typed Construct with id=["
						+ construct.getId() + "] - probable database inconsistency", e);
			}
		}
	}

	/**
	 * This operation returns all typed construct's Ids for the typeId.
	 * 
	 * @param typeId
	 *            - the id for the type.
	 * @return The set of typed construct's Ids for the typeId.
	 */
	public Set<String> getAllTypedIdsForTypeId(String typeId) {
		if (log.isDebugEnabled())
			log.debug("getAllForTypedId(id=[" + typeId + "]) called");
		// Ids from all four DAOs are merged into one set, so duplicates collapse, and a null or
		// empty array adds nothing. For example, associations {a1}, roles {}, names {n1} and
		// occurrences null give {a1, n1}.
		Set<String> result = new HashSet<>();
		try {
			getDAOProvider().openConnection();

			String[] associations = getDAOProvider().getAssociationDAO().getAllForTypeId(typeId);
			if (associations != null && associations.length > 0)
				result.addAll(Arrays.asList(associations));
			String[] roles = getDAOProvider().getRoleDAO().getAllForTypeId(typeId);
			if (roles != null && roles.length > 0)
				result.addAll(Arrays.asList(roles));
			String[] names = getDAOProvider().getNameDAO().getAllForTypeId(typeId);
			if (names != null && names.length > 0)
				result.addAll(Arrays.asList(names));
			String[] occurrences = getDAOProvider().getOccurrenceDAO().getAllForTypeId(typeId);
			if (occurrences != null && occurrences.length > 0)
				result.addAll(Arrays.asList(occurrences));
		} catch (InstantiationException e) {
			throw new DataAccessException("getAllForTypeId(id=[" + typeId + "] failed", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("getAllForTypeId(id=[" + typeId + "] failed", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("getAllForTypeId(id=[" + typeId + "] failed", e);
		} catch (SQLException e) {
			// A rollback is issued only for SQL failures; the connection is closed in finally in
			// every case.
			getDAOProvider().rollback();
			throw new DataAccessException("getAllForTypeId(id=[" + typeId + "] failed", e);
		} finally {
			getDAOProvider().closeConnection();
		}
		return result;
	}

	/**
	 * Creates a clone of an ITyped instance
	 * 
	 * @param clone
	 *            - the clone
	 * @param original
	 *            - the original
	 * @param topicMap
	 *            - the current TopicMapPOJO
	 * @param mergeMap
	 *            - the map containing merged IDs
	 * @return an ITyped clone
	 */
	public ITyped cloneInternal(ITyped clone, ITyped original, ITopicMap topicMap, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled())
			log.debug("cloneInternal(clone=[" + clone + "], original=[" + original + "], topicMap=[" + topicMap
					+ "], mergeMap=[" + mergeMap + "]) called");
		// mergeMap maps original ids to their counterparts in the target map. If the type has
		// already been cloned, that clone is reused. Otherwise TopicBO clones the type topic, the
		// returned topic map is re-cached, and the clone is looked up in mergeMap by the original
		// type's id. original must have a type.
		ITopic type2 = (ITopic) mergeMap.get(original.getType().getId());
		if (type2 == null) {
			ITopic type = original.getType().get();
			if (type == null)
				type = (ITopic) getPojoCache().get(original.getType().getId());
			topicMap = getBOProvider().getTopicBO().cloneInternal(type, topicMap, mergeMap);
			getPojoCache().addShareable((Cacheable) topicMap);
			type2 = (ITopic) mergeMap.get(type.getId());
		}
		// The clone points to the cloned type, not the original one. It is cached and then read
		// back, so the caller receives the cached instance.
		clone.setType(new WeakPOJOReference<>(type2));
		getPojoCache().addShareable((Cacheable) clone);
		return (ITyped) getPojoCache().get(clone.getId());
	}

	/**
	 * This method checks the types of two ITyped - POJOs for formal equality.
	 * 
	 * @param pojo1
	 *            - the first POJO.
	 * @param pojo2
	 *            - the second POJO.
	 * 
	 * @return True if the types of the two POJOs are formally equal, false
	 *         otherwise.
	 */
	public boolean formallyEqual(ITyped pojo1, ITyped pojo2) {
		if (log.isDebugEnabled())
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		// Both types are resolved through the weak reference, or through the cache if it was
		// cleared. The comparison is then left entirely to TopicBO.formallyEqual, so both pojos
		// must have a type.
		ITopic type1 = pojo1.getType().get();
		if (type1 == null)
			type1 = (ITopic) getPojoCache().get(pojo1.getType().getId());
		ITopic type2 = pojo2.getType().get();
		if (type2 == null)
			type2 = (ITopic) getPojoCache().get(pojo2.getType().getId());
		return getBOProvider().getTopicBO().formallyEqual(type1, type2);
	}

	/**
	 * clazz is compared with equals, so it must be exactly IAssociation, IRole, IName or
	 * IOccurrence. A subtype such as AssociationPOJO.class throws IllegalArgumentException.
	 * Matching ids are loaded from the cache and cast unchecked to T.
	 */
	@Override
	public <T extends ITyped> Set<T> getTypedConstructsForTypeId(Class<T> clazz, String typeId) {
		try {
			getDAOProvider().openConnection();
			Set<T> result = new HashSet<>();
			String[] ids = null;
			if (clazz.equals(IAssociation.class)) {
				ids = getDAOProvider().getAssociationDAO().getAllForTypeId(typeId);
			} else if (clazz.equals(IRole.class)) {
				ids = getDAOProvider().getRoleDAO().getAllForTypeId(typeId);
			} else if (clazz.equals(IName.class)) {
				ids = getDAOProvider().getNameDAO().getAllForTypeId(typeId);
			} else if (clazz.equals(IOccurrence.class)) {
				ids = getDAOProvider().getOccurrenceDAO().getAllForTypeId(typeId);
			} else
				throw new IllegalArgumentException("Unhandled class for getTypedConstructsForTypeId(): " + clazz);
			// Each id found for the type is resolved through the pojo cache, not through the DAO.
			for (String id : ids) {
				result.add((T) getPojoCache().get(id));
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Typed Constructs for type Id=[" + typeId + "]");
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Typed Constructs for type Id=[" + typeId + "]");
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Typed Constructs for type Id=[" + typeId + "]");
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Typed Constructs for type Id=[" + typeId + "]");
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
