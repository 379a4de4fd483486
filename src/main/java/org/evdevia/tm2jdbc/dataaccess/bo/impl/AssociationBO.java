package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IAssociationBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.RolePOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.collections.CollectionCloner;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Business object that manages Association POJOs on behalf of the Business Object Register.
 *
 */
public class AssociationBO extends AbstrGenericConstructBO<IAssociation> implements
		IAssociationBO {
	private static final long serialVersionUID = -196627556921599336L;
	private static final Log log = LogFactory.getLog(AssociationBO.class);

	/**
	 * Use this method to create instances.
	 * 
	 * @param topicMapSystem the pojo for which this BO is created
	 * @param cache the cache for this BO
	 */
	public static AssociationBO getInstance(TopicMapSystemPOJO topicMapSystem,
			IPojoCache cache) {
		if (cache != null && topicMapSystem != null)
			return new AssociationBO(topicMapSystem, cache);
		else
			throw new IllegalArgumentException(
					"Cache and BORegister must not be null!");
	}

	private AssociationBO(TopicMapSystemPOJO topicMapSystem,
			IPojoCache cache) {
		super(topicMapSystem, cache);
	}

	/**
	 * Creates an AssociationPOJO for a given IConstruct.
	 * 
	 * @param construct
	 *            the construct
	 * @return the AssociationPOJO
	 */
	@Override
	public AssociationPOJO getInternal(IConstruct construct)
			throws DataAccessException {

		if(log.isDebugEnabled()){
			log.debug("getAssociationInternal(construct=["+construct+"]) called");
		}
		// Callers may pass a bare construct; its fields are merged into the association row loaded
		// here.
		try {
			getDAOProvider().openConnection();
			AssociationPOJO pojo = getDAOProvider().getAssociationDAO().get(construct.getId());
			if (pojo != null) {
				pojo.merge((ConstructPOJO) construct);
				String id = pojo.getId();
				String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
				// Item identifiers are appended to whatever the merged POJO already holds, not
				// replacing them.
				for (String iid : iidIds) {
					LocatorPOJO l = getDAOProvider().getLocatorDAO().get(iid);
					pojo.getItemIdentifiers().add(l);
				}

				// Set scope data
				String[] scopeIds = getDAOProvider().getScopeMapDAO().getTopicIdsFor(id);
				// Scope may be unset on a loaded POJO; it is created lazily before theme ids are
				// added.
				if (pojo.getScope() == null)
					pojo.setScope(new WeakPOJOMap<ITopic>());
				for (String sid : scopeIds)
					pojo.getScope().put(sid);

				// Set role data
				Set<RolePOJO> roles = getBOProvider()
						.getRoleBO().getByParentIdInternal(id);
				pojo.getRoles().addAll(roles);

				// set reifier data
				String reifierId = getDAOProvider().getTopicDAO()
						.getTopicIdForReifiedId(id);
				// A cached reifier is referenced directly; otherwise only its id is kept so the
				// topic is loaded lazily from the cache.
				if (reifierId != null) {
					TopicPOJO reifier = (TopicPOJO) getPojoCache().getCached(reifierId);
					WeakPOJOReference<ITopic> wrReifier;
					if (reifier != null)
						wrReifier = new WeakPOJOReference<ITopic>(
								reifier);
					else {
						wrReifier = new WeakPOJOReference<ITopic>();
						wrReifier.setId(reifierId);
					}
					pojo.setReifier(wrReifier);
				}
				// Returns the cache's shared instance, which may be an older object updated with
				// this data.
				getPojoCache().addShareable(pojo);
				return (AssociationPOJO) getPojoCache().get(id);
			} else {
				// A construct without an association row is treated as inconsistency, logged, and
				// answered with null rather than an exception.
				log.error("Possible Database inconsistency detected - unable to get Association POJO for id=["+construct.getId()+"]");
				return null;
			}
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to get Association from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to get Association from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to get Association from database", e);
		} catch (SQLException e) {
			throw new DataAccessException(
					"Unable to get Association from database", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Creates an Association in the database.
	 * 
	 * @param parentId
	 *            ID of the TopicMap to which this association should be
	 *            attached.
	 * @param typeId
	 *            the type of the association
	 * @param scopeIds
	 *            a list of IDs representing scope themes. This can be an empty
	 *            array.
	 * @return the AssociationPOJO
	 */
	@Override
	public IAssociation createAssociation(String parentId, String typeId,
			String[] scopeIds) {
		if(log.isDebugEnabled()){
			log.debug("createAssociation(parentId=["+parentId+"], typeId=["+typeId+"], scopeIds=["+scopeIds+"]) called");
		}
		try {
			AssociationPOJO pojo = new AssociationPOJO();
			// The parent topic map and type are fetched from the cache before the connection
			// opens; casts fail if those ids are not of the expected kind.
			pojo.setTopicMap(new WeakPOJOReference<ITopicMap>(
					(ITopicMap) getPojoCache().get(parentId)));
			pojo.setType(new WeakPOJOReference<ITopic>((ITopic) getPojoCache().get(typeId)));
			getDAOProvider().openConnection();

			// Save construct data into database
			pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
			pojo = getDAOProvider().getAssociationDAO().save(pojo);

			// Create scope data in database
			if (scopeIds.length > 0) {
				if (!getDAOProvider().getScopeMapDAO().addAllForScopedId(
						pojo.getId(), scopeIds)) {
					// A failed scope insert rolls back the rows saved above before the exception
					// escapes.
					getDAOProvider().rollback();
					throw new IllegalArgumentException(
							"Unable to create scope "
									+ scopeIds.toString()
									+ " for new Association");
				}
				if (pojo.getScope() == null)
					pojo.setScope(new WeakPOJOMap<ITopic>());
				for (String id : scopeIds)
					pojo.getScope().put(id);
			}

			// Merge data
			getPojoCache().addShareable(pojo);
			pojo = (AssociationPOJO) getPojoCache().get(pojo.getId());

			// Attach association to topic map
			TopicMapPOJO parent = (TopicMapPOJO) getPojoCache().get(parentId);
			// The parent is updated and re-shared so other holders of the topic map see the new
			// association.
			parent.getAssociations().put(pojo);
			getPojoCache().addShareable(parent);
			
			// Create data in subclass typed table
			getBOProvider().getTypedBO().createInternal(pojo);
			
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Association", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Association", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Association", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Association", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Deletes an Association from the database.
	 * 
	 * @param pojoId
	 *            the ID of the association to delete
	 */
	@Override
	public void delete(String pojoId) {
		if (log.isDebugEnabled())
			log.debug("delete(id=["+pojoId+"]) called");
		// Refresh gives current roles and reifier; an id not in the database is silently ignored.
		AssociationPOJO pojo = (AssociationPOJO) refresh(pojoId);
		if (pojo == null)
			return;

		// Delete roles of this association; over a copy, because each role delete removes the role
		// from its cached association
		for (IRole r : CollectionCloner.clone(pojo.getRoles()))
			getBOProvider().getRoleBO().delete(r.getId());

		// Delete data in database
		try {
			getDAOProvider().openConnection();

			// Break reifier chain
			if (pojo.getReifier() != null) {
				TopicPOJO reifier = (TopicPOJO) pojo.getReifier().get();
				if (reifier == null)
					reifier = (TopicPOJO) getPojoCache().get(
							pojo.getReifier().getId());
				// The reifier is assumed present in the cache when its weak reference is cleared;
				// a missing topic causes a NullPointerException.
				reifier.setReified(null);
				reifier = getDAOProvider().getTopicDAO().update(reifier);
				getPojoCache().addShareable(reifier);
			}

			// Detach from topicmap
			TopicMapPOJO topicMap = (TopicMapPOJO) pojo.getTopicMap().get();
			if (topicMap == null)
				topicMap = (TopicMapPOJO) getPojoCache().get(
						pojo.getTopicMap().getId());
			topicMap.getAssociations().remove(pojoId);
			getPojoCache().addShareable(topicMap);

			// Delete associations data from database. 
			getBOProvider().getTypedBO().deleteInternal(pojo);
			getDAOProvider().getScopeMapDAO().removeAllForScopedId(pojoId);
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(
					pojoId);
			getDAOProvider().getConstructDAO().delete(pojoId);
			getDAOProvider().getAssociationDAO().delete(pojoId);

			// The cache entry is removed only after all database rows are gone.
			getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to delete Association with id=" + pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to delete Association with id=" + pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to delete Association with id=" + pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to delete Association with id=" + pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Encapsulation method that delegates data saving to various specialized
	 * merges.
	 */
	@Override
	public IAssociation mergeInternal(IAssociation pojo1, IAssociation pojo2) {
		if(log.isDebugEnabled()){
			log.debug("mergeInternal(pojo1=["+pojo1+"], pojo2=["+pojo2+"]) called");
		}
		String assocId1 = pojo1.getId();
		String assocId2 = pojo2.getId();
		// Merging an association with itself is a no-op.
		if (assocId1.equals(assocId2))
			return pojo1;

		// Check if topicmap ids are the same. If not, throw exception!
		if (!pojo1.getTopicMap().getId().equals(pojo2.getTopicMap().getId()))
			throw new IllegalArgumentException(
					"Cannot merge Associations with ids=[" + assocId1 + ", "
							+ assocId2
							+ "]: associations are not member of the same topicmap");

		// Merge all constructs
		pojo1 = (IAssociation) getBOProvider().getConstructBO().mergeInternal(pojo1, pojo2);
		pojo1 = (IAssociation) getBOProvider().getReifiableBO().mergeInternal(pojo1, pojo2);
		
		// Merge all scopes
		pojo1 = (IAssociation) getBOProvider().getScopedBO().mergeInternal(pojo1, pojo2);

		try {
			getDAOProvider().openConnection();

			// Merge roles of associations
			Map<String, IRole> roles1 = new HashMap<String, IRole>();
			for (IRole r : pojo1.getRoles()) {
				roles1.put(r.getType().getId(), r);
			}
			// Iterates a clone because merging or moving a role can change pojo2's role set while
			// looping.
			for (IRole r : CollectionCloner.clone(pojo2.getRoles())) {
				if (roles1.containsKey(r.getType().getId())) {
					getBOProvider().getRoleBO().mergeInternal(
							roles1.get(r.getType().getId()), r);
					continue;
				} else {
					// Move the role to the remaining association
					r.setParent(new WeakPOJOReference<>(pojo1));
					getPojoCache().addShareable(getDAOProvider().getRoleDAO().update((RolePOJO) r));
					pojo1.getRoles().add((IRole)getPojoCache().get(r.getId()));
				}
			}

			// Notify PojoContent that it has been replaced by
			// another POJO
			pojo2.notifyOfReplacement(assocId1);

			// delete old pojo POJO
			delete(assocId2);
			
			getPojoCache().addShareable((Cacheable) pojo1);
			
			return (IAssociation) getPojoCache().get(assocId1);
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to merge associations with ids=[" + assocId1 + ", "
							+ assocId2 + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to merge associations with ids=[" + assocId1 + ", "
							+ assocId2 + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to merge associations with ids=[" + assocId1 + ", "
							+ assocId2 + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to merge associations with ids=[" + assocId1 + ", "
							+ assocId2 + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Checks for formal equality between two association pojos.
	 */
	@Override
	public boolean formallyEqual(IAssociation pojo1, IAssociation pojo2){
		if(log.isDebugEnabled()){
			log.debug("formallyEqual(pojo1=["+pojo1+"], pojo2=["+pojo2+"]) called");
		}
		
		// Checks are ordered cheapest first; the first mismatch ends the comparison.
		if(!getBOProvider().getScopedBO().formallyEqual(pojo1, pojo2))
			return false;
		if(!getBOProvider().getTypedBO().formallyEqual(pojo1, pojo2))
			return false;
		if(!getBOProvider().getReifiableBO().formallyEqual(pojo1, pojo2))
			return false;

		// Formal equality checks of the roles are delegated to the role BO.
		Set<IRole> roles1 = pojo1.getRoles();
		Set<IRole>roles2 = pojo2.getRoles();
		
		// Sizes must match, but a role of pojo2 may match several roles of pojo1, so this is not a
		// strict one-to-one pairing.
		if(roles1.size() != roles2.size())
			return false;
		
		for (IRole r1: roles1){
			boolean contains = false;
			for(IRole r2 : roles2){
				if(getBOProvider().getRoleBO().formallyEqual(r1, r2)){
					contains = true;
					break;
				}
			}
			if(!contains)
				return false;
		}
		return true;
	}
	
	/**
	 * Construct-specific clone implementation. Already cloned constructs are tracked in
	 * the merge map to prevent endless recursion.
	 * 
	 * @param original	the original construct to clone
	 * @param parent	the parent TopicMapPOJO to where the cloned POJO should be attached
	 * @param mergeMap	a map for already cloned constructs, in order to not get stuck in an endless loop
	 */
	public ITopicMap cloneInternal(IAssociation original, ITopicMap parent, Map<String, IConstruct> mergeMap) {
		if(log.isDebugEnabled()){
			log.debug("cloneForTopicMapInternal(original=["+original+"], topicMap=["+parent+"]) called");
		}
		try {
			getDAOProvider().openConnection();
			
			// Create dummy construct
			AssociationPOJO clone = new AssociationPOJO();
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(parent));
			clone = (AssociationPOJO) getDAOProvider().getConstructDAO().save(clone);
			mergeMap.put(original.getId(), clone);
			
			// Merge typed data
			clone = (AssociationPOJO) getBOProvider().getTypedBO().cloneInternal(clone, original, parent, mergeMap);
			clone.merge(getDAOProvider().getAssociationDAO().save(clone));
			
			// Merge construct data into POJO
			clone = (AssociationPOJO) getBOProvider().getConstructBO().cloneInternal(clone, original, parent, mergeMap);
			
			// Merge reifier data into POJO
			if (original.getReifier() != null) {
				ITopic reifier2 = (ITopic)mergeMap.get(original.getReifier().getId());
				if(reifier2 == null){
					ITopic reifier = original.getReifier().get();
					if(reifier == null)
						reifier = (ITopic) getPojoCache().get(original.getReifier().getId());
					// Cloning an uncloned reifier only updates the parent map; the clone's reifier
					// reference is not set on this path.
					parent = getBOProvider().getTopicBO().cloneInternal(reifier, parent, mergeMap);
				} else {
					clone.setReifier(new WeakPOJOReference<ITopic>(reifier2));
				}
			}

			// Loop: copy data of association pojos roles
			for (IRole role : original.getRoles()) {
				// Roles already cloned by a recursive call are reused instead of cloned twice.
				IRole role2 = (IRole)mergeMap.get(role.getId());
				if(role2 == null){
					clone = (AssociationPOJO) getBOProvider().getRoleBO().cloneInternal(role, clone, mergeMap);
					role2 = (IRole)mergeMap.get(role.getId());
				}
				clone.getRoles().add(role2);
			}
			
			// Merge scope data
			clone = (AssociationPOJO) getBOProvider().getScopedBO().cloneInternal(clone, original, parent, mergeMap);
			
			// Check if this association already exists. If yes, do a merge
			for(String aId: parent.getAssociations().getClonedKeys()){
				IAssociation assoc = parent.getAssociations().get(aId);
				if(assoc == null)
					assoc = (IAssociation)getPojoCache().get(aId);
				if(formallyEqual(clone, assoc))
					clone = (AssociationPOJO) mergeInternal(assoc, clone);
			}
			
			getPojoCache().addShareable(clone);
			clone = (AssociationPOJO) getPojoCache().get(clone.getId());
			
			parent.getAssociations().put(clone);
			getPojoCache().addShareable((Cacheable) parent);
			// Returns the updated topic map, not the association, since cloning may have changed
			// the parent.
			return (ITopicMap) getPojoCache().get(parent.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to clone Association with id=["+original.getId()+"]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to clone Association with id=["+original.getId()+"]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to clone Association with id=["+original.getId()+"]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to clone Association with id=["+original.getId()+"]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
