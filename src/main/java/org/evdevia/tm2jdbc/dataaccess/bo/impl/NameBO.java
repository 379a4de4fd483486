/*
 * Creates, deletes, edits, loads, clones, merges and compares topic-map names kept in a JDBC store
 * and mirrored in a shared POJO cache. Most methods open a connection through the DAO provider,
 * work through DAOs and sibling business objects from the BO provider, and close the connection in
 * a finally block. In the methods that write, an SQLException triggers a rollback before it is
 * wrapped in a DataAccessException. Changed objects are put back into the cache with addShareable
 * and then read back from it, so callers get the cached instance. Parent topics are re-cached
 * whenever their name set changes, so the name and its topic stay in step.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.INameBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.collections.CollectionCloner;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.uri.SubjectIdentifier;
import org.evdevia.util.lifecycle.Cacheable;

public class NameBO extends AbstrGenericConstructBO<IName> implements INameBO {

	private static final long serialVersionUID = -9179100344178412127L;

	private static final Log log = LogFactory.getLog(NameBO.class);

	/**
	 * Both arguments are required; either one being null raises IllegalArgumentException. Each
	 * call builds a new instance rather than returning a shared one.
	 */
	public static NameBO getInstance(TopicMapSystemPOJO register,
			IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException(
					"Cache and BORegister must not be null!");
		return new NameBO(register, cache);
	}

	/**
	 * Private, so instances can only be obtained through getInstance and its null checks.
	 */
	private NameBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	@Override
	public IName createName(String parentId, String typeId, String value,
			String[] scopeIds) {
		if (log.isDebugEnabled())
			log.debug("createName(parentId=[" + parentId + "]"
					+ ", typeId=[" + typeId + "]" + ", value=[" + value + "]"
					+ ", scopeIds=[" + scopeIds + "]) called");

		try {
			getDAOProvider().openConnection();

			NamePOJO pojo = new NamePOJO();
			pojo.setValue(value);

			// get parent and set topicmap
			ITopic parent = (ITopic) getPojoCache().get(parentId);
			pojo.setParent(new WeakPOJOReference<ITopic>(parent));
			pojo.setTopicMap(parent.getTopicMap());

			// A null typeId falls back to the standard topic-name type, which is fetched or
			// created in the parent's topic map.
			if (typeId == null) {
				// if no type is given, the default topic name type is used
				ITopic type = getBOProvider().getTopicBO()
						.getOrCreateTypeIdentifier(
								parent.getTopicMap().getId(),
								SubjectIdentifier.TOPIC_NAME);
				pojo.setType(new WeakPOJOReference<ITopic>(type));
			} else {
				pojo.setType(new WeakPOJOReference<ITopic>(
						(ITopic) getPojoCache().get(typeId)));
			}

			// The construct record is written first and its saved state merged into the POJO; only
			// then is the name-specific record saved.
			pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
			pojo = getDAOProvider().getNameDAO().save(pojo);

			// An empty array leaves the name unscoped; scopeIds itself must not be null, since its
			// length is read directly.
			if (scopeIds.length > 0) {
				// If the scope map DAO reports failure, the whole scope array is listed in the
				// exception message.
				if (!getDAOProvider().getScopeMapDAO().addAllForScopedId(
						pojo.getId(), scopeIds))
					throw new IllegalArgumentException("Unable to create scope ["
							+ Arrays.deepToString(scopeIds) + "]");
				for (String id : scopeIds)
					pojo.getScope().put(id);
			}

			// The new name is cached and then read back, so the instance added to the parent and
			// returned is the cache's shared copy.
			getPojoCache().addShareable(pojo);
			pojo = (NamePOJO) getPojoCache().get(pojo.getId());
			// add new Name to topics set of Names
			parent.getNames().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);

			// The type link is registered only after the name is in the cache and attached to its
			// parent.
			getBOProvider().getTypedBO().createInternal(pojo);

			return pojo;

		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Name", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Name", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Name", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Name", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public void delete(String pojoId) {
		if (log.isDebugEnabled())
			log.debug("delete(id=[" + pojoId + "]) called");

		// The name is reloaded first; if it no longer exists the method returns quietly, before
		// any connection is opened.
		NamePOJO pojo = (NamePOJO) refresh(pojoId);
		if (pojo == null)
			return;

		try {
			getDAOProvider().openConnection();

			// delete variants over a copy, because each variant delete removes the variant from this name
			for (IVariant<?> v : CollectionCloner.clone(pojo.getVariants()))
				getBOProvider().getVariantBO().delete(v.getId());

			// set reifier's reified-field to null
			if (pojo.getReifier() != null) {
				// The weak reference may already be cleared, so the reifier is fetched from the
				// cache by its stored id instead.
				TopicPOJO reifier = (TopicPOJO) pojo.getReifier().get();
				if (reifier == null)
					reifier = (TopicPOJO) getPojoCache().get(
							pojo.getReifier().getId());
				reifier.setReified(null);
				reifier = getDAOProvider().getTopicDAO().update(reifier);
				getPojoCache().addShareable(reifier);
			}

			// remove this name from topic's set of names
			TopicPOJO topic = (TopicPOJO) pojo.getParent().get();
			if (topic == null)
				topic = (TopicPOJO) getPojoCache().get(pojo.getParent().getId());
			topic.getNames().remove(pojo);
			getPojoCache().addShareable(topic);

			// Dependent rows go first (type link, scope, item identifiers), then the construct and
			// name rows; the cache entry is evicted last.
			getBOProvider().getTypedBO().deleteInternal(pojo);
			getDAOProvider().getScopeMapDAO().removeAllForScopedId(pojoId);
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(
					pojoId);
			getDAOProvider().getConstructDAO().delete(pojoId);
			getDAOProvider().getNameDAO().delete(pojoId);

			getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete Name with id="
					+ pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete Name with id="
					+ pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete Name with id="
					+ pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete Name with id="
					+ pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}

	}

	@Override
	public IName setValue(String id, String value) {
		if (log.isDebugEnabled())
			log.debug("setValue(id=[" + id + "]" + ", value=[" + value + "])"
					+ " called");

		try {
			getDAOProvider().openConnection();
			NamePOJO pojo;

			// The name must be resolvable through the cache; only the value is changed and written
			// with an update.
			pojo = (NamePOJO) getPojoCache().get(id);
			pojo.setValue(value);
			pojo = getDAOProvider().getNameDAO().update(pojo);
			getPojoCache().addShareable(pojo);

			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to set value for Name with id="
					+ id, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to set value for Name with id="
					+ id, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to set value for Name with id="
					+ id, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to set value for Name with id="
					+ id, e);
		} finally {
			getDAOProvider().closeConnection();
		}

	}

	@Override
	public IName getInternal(IConstruct construct) {
		if (log.isDebugEnabled())
			log.debug("getNameInternal(construct=[" + construct + "])"
					+ " called");

		try {
			getDAOProvider().openConnection();
			// A construct with no matching name row yields null, and nothing is cached.
			NamePOJO pojo = getDAOProvider().getNameDAO()
					.get(construct.getId());
			if (pojo == null)
				return null;
			// Fields shared by all constructs come from the given construct; the rest of the name
			// is filled in from separate tables below.
			pojo.merge((ConstructPOJO) construct);

			String id = pojo.getId();
			// A topic whose reified id equals this name's id becomes its reifier.
			TopicPOJO reifier = getBOProvider().getTopicBO()
					.getTopicByReifiedId(id);
			if (reifier != null)
				pojo.setReifier(new WeakPOJOReference<ITopic>(reifier));
			pojo.getVariants().addAll(
					getBOProvider().getVariantBO().getAllForNameId(id));
			// Item identifiers are stored as locator ids and each one is loaded through the
			// locator DAO.
			String[] iidIds = getDAOProvider().getItemIdentifierMapDAO()
					.getLocatorIdsFor(id);
			for (String iid : iidIds) {
				LocatorPOJO l = getDAOProvider().getLocatorDAO().get(iid);
				pojo.getItemIdentifiers().add(l);
			}
			String[] scopeIds = getDAOProvider().getScopeMapDAO().getTopicIdsFor(
					id);
			for (String sid : scopeIds) {
				pojo.getScope().put(sid);
			}
			getPojoCache().addShareable(pojo);
			return (NamePOJO) getPojoCache().get(pojo.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Name with id="
					+ construct.getId() + " from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Name with id="
					+ construct.getId() + " from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Name with id="
					+ construct.getId() + " from database", e);
		} catch (SQLException e) {
			// Read-only, so no rollback is done.
			throw new DataAccessException("Unable to get Name with id="
					+ construct.getId() + " from database", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Copies a name into the given parent topic and returns the parent from the cache, not the new
	 * name. The copy's topic map comes from the parent, falling back to the cache when the weak
	 * reference is cleared.
	 */
	public ITopic cloneInternal(IName original, ITopic parent,
			Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled())
			log.debug("cloneInternal(original=[" + original + "]" +", parent=["+parent+"]"
					+ ", mergeMap=[" + mergeMap + "]) called");

		try {
			getDAOProvider().openConnection();
			NamePOJO clone = new NamePOJO();
			
			ITopicMap topicMap = parent.getTopicMap().get();
			if (topicMap == null)
				topicMap = (ITopicMap) getPojoCache().get(
						parent.getTopicMap().getId());
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(topicMap));
			// The construct record is saved before any copying, so the clone has its own construct
			// entry for the copy steps that follow.
			clone = (NamePOJO) getDAOProvider().getConstructDAO().save(clone);
			
			clone.setParent(new WeakPOJOReference<ITopic>(parent));
			clone.setValue(original.getValue());
			
			// Type copying runs before the name row is saved; construct, reifier and scope details
			// are copied after it.
			clone = (NamePOJO) getBOProvider().getTypedBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone.merge(getDAOProvider().getNameDAO().save(clone));
			clone = (NamePOJO) getBOProvider().getConstructBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (NamePOJO) getBOProvider().getReifiableBO().cloneInternal(clone, original, topicMap, mergeMap);
			clone = (NamePOJO) getBOProvider().getScopedBO().cloneInternal(clone, original, topicMap, mergeMap);
			
			// mergeMap holds already-copied constructs by original id: a variant found there is
			// reused, otherwise it is cloned onto this name.
			for (IVariant<?> v: original.getVariants()) {
				IVariant<?> v2 = (IVariant<?>) mergeMap.get(v.getId());
				if (v2 == null)
					clone = (NamePOJO) getBOProvider().getVariantBO().cloneInternal(v, clone, mergeMap);
				else
					clone.getVariants().add(v2);
			}
			
			// If the parent already holds a formally equal name, the clone is merged into it and
			// deleted, and the existing name is what gets added below.
			for (IName n: parent.getNames()) {
				if (formallyEqual(n, clone)) {
					clone = (NamePOJO) mergeInternal(n, clone);
				}
			}
			
			getPojoCache().addShareable(clone);
			
			// add new Name to topics set of Names
			parent.getNames().add((IName) getPojoCache().get(clone.getId()));
			getPojoCache().addShareable((Cacheable) parent);
			
			return (ITopic) getPojoCache().get(parent.getId());
			
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to clone Name with id=["
							+ original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to clone Name with id=["
							+ original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to clone Name with id=["
							+ original.getId() + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to clone Name with id=["
							+ original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
		
	}
	
	@Override
	public IName mergeInternal(IName pojo1, IName pojo2) {
		// Only names of the same topic map can merge. pojo1 survives and takes in pojo2's
		// construct and reifier data; type, scope and value are not merged here.
		if (log.isDebugEnabled())
			log.debug("mergeInternal(pojo1=["+pojo1+"], pojo2=["+pojo2+"])" +" called");

		// check if names are member of the same topicmap
		if (!pojo1.getTopicMap().getId().equals(pojo2.getTopicMap().getId()))
			throw new IllegalArgumentException("Cannot merge Names with ids=["+pojo1.getId()+", "+pojo2.getId()+"]: Names are not member of the same topicmap");

		// merge construct/reifiable
		pojo1 = (IName) getBOProvider().getConstructBO().mergeInternal(pojo1, pojo2);
		pojo1 = (IName) getBOProvider().getReifiableBO().mergeInternal(pojo1, pojo2);
		
		// notify pojo2 of replacement
		pojo2.notifyOfReplacement(pojo1.getId());
		// delete pojo2
		delete(pojo2.getId());
		
		// The result is read back from the cache because the merge steps and the delete may have
		// replaced cached objects.
		return (IName) getPojoCache().get(pojo1.getId());
	}

	@Override
	public boolean formallyEqual(IName pojo1, IName pojo2) {
		if (log.isDebugEnabled())
			log.debug("formallyEqual(pojo1=["+pojo1+"], pojo2=["+pojo2+"])" +" called");

		// compare values
		if (!pojo1.getValue().contentEquals(pojo2.getValue()))
			return false;
		if (!getBOProvider().getScopedBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getReifiableBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getTypedBO().formallyEqual(pojo1, pojo2))
			return false;

		return true;
	}

	@Override
	public Set<IName> getNamesByValue(String value) {
		try {
			getDAOProvider().openConnection();
			Set<IName> result = new HashSet<IName>();
			// Every id stored with exactly this value is resolved through the cache; the HashSet
			// merges duplicates, and no match gives an empty set.
			String[] idsForValue = getDAOProvider().getNameDAO().getIdsForValue(value);
			for (String id : idsForValue)
				result.add((IName) getPojoCache().get(id));
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to retrieve Names from database for value=["+value+"]");
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to retrieve Names from database for value=["+value+"]");
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to retrieve Names from database for value=["+value+"]");
		} catch (SQLException e) {
			// Read-only, so no rollback is done.
			throw new DataAccessException("Unable to retrieve Names from database for value=["+value+"]");
		} finally {
			getDAOProvider().closeConnection();
		}
	}

}
