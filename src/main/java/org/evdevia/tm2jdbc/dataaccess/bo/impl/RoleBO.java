/*
 * Manages role constructs of a topic map: it writes and reads them through the DAO provider and
 * keeps the pojo cache and the in-memory links in step, namely the parent association's role set
 * and the player topic's played roles. Each operation opens a connection, works, and closes it in
 * a finally block. The write operations (create, delete, set player, clone) roll back only on
 * SQLException. Merging and cloning hand the shared construct, typed and reifiable parts to the
 * matching BOs and deal only with the player and parent links here. formallyEqual decides whether
 * a cloned role is folded into an existing sibling.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IRoleBO;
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
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Instances are obtained only through getInstance, because the constructor is private.
 */
public class RoleBO extends
		AbstrGenericConstructBO<IRole> implements
		IRoleBO {

	private final static long serialVersionUID = -6498510429142578337L;

	private final static Log log = LogFactory.getLog(RoleBO.class);

	/**
	 * Each call returns a new instance rather than a shared one, after rejecting a null cache or
	 * register with IllegalArgumentException.
	 */
	public static RoleBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException("Cache and BORegister must not be null!");
		return new RoleBO(register, cache);
	}

	private RoleBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	@Override
	public IRole createRole(String parentId, String typeId, String playerId) {
		if (log.isDebugEnabled()) {
			log.debug("createRole(parentId=[" + parentId + "], typeId=["
					+ typeId + "], playerId=[" + playerId
					+ ") called");
		}
		try {
			getDAOProvider().openConnection();
			RolePOJO pojo = new RolePOJO();
			IAssociation parent = (IAssociation) getPojoCache().get(parentId);
			pojo.setParent(new WeakPOJOReference<IAssociation>(parent));
			// The role takes its topic map from the parent association, so a role always lives in
			// the same map as its parent.
			pojo.setTopicMap(parent.getTopicMap());
			pojo.setType(new WeakPOJOReference<ITopic>((ITopic) getPojoCache()
					.get(typeId)));
			TopicPOJO player = (TopicPOJO) getPojoCache().get(playerId);
			pojo.setPlayer(new WeakPOJOReference<ITopic>(player));
			// The generic construct row is saved first and its result merged back into the pojo;
			// only then is the role row written.
			pojo.merge(getDAOProvider().getConstructDAO().save(pojo));
			pojo = getDAOProvider().getRoleDAO().save(pojo);
			getPojoCache().addShareable(pojo);
			// The role is re-read from the cache after sharing it, so the parent set and the
			// caller hold the instance the cache returns for that id.
			pojo = (RolePOJO) getPojoCache().get(pojo.getId());
			// Add to the parent association
			parent.getRoles().add(pojo);
			getPojoCache().addShareable((Cacheable) parent);
			// The played-roles map is created on demand, since a topic that plays no role yet may
			// have none.
			if(player.getPlayedRoles()==null)
				player.setPlayedRoles(new WeakPOJOMap<IRole>());
			player.getPlayedRoles().put(pojo);
			getPojoCache().addShareable(player);
			// The type relation is recorded by the typed BO only once the role has been persisted
			// and linked.
			getBOProvider().getTypedBO().createInternal(pojo);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Role", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Role", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Role", e);
		} catch (SQLException e) {
			// Only SQL failures roll back. Reflection failures are wrapped without rollback, but
			// the connection is still closed in finally.
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Role", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public void delete(String pojoId) {
		if (log.isDebugEnabled()) {
			log.debug("delete(id=[" + pojoId + "]) called");
		}
		// A role that refresh cannot find is treated as already gone, and the method returns
		// without error.
		IRole pojo = refresh(pojoId);
		if (pojo == null)
			return;
		try {
			getDAOProvider().openConnection();
			// The parent association is unlinked only when the cache yields it for that id.
			AssociationPOJO assoc = (AssociationPOJO) getPojoCache().getCached(pojo.getParent().getId());
			if (assoc != null)
				assoc.getRoles().remove(pojo);
			if (pojo.getReifier() != null) {
				// The weak reference may have been cleared. In that case the reifier topic is
				// reloaded from the cache by id before its reified link is cleared and persisted.
				TopicPOJO reifier = (TopicPOJO) pojo.getReifier().get();
				if (reifier == null)
					reifier = (TopicPOJO) getPojoCache().get(
							pojo.getReifier().getId());
				reifier.setReified(null);
				getDAOProvider().getTopicDAO().update(reifier);
			}
			if (pojo.getPlayer() != null) {
				// The player is looked up the same way, but when neither the reference nor the
				// cache has it, its played-roles map is not touched.
				TopicPOJO topic = (TopicPOJO) pojo.getPlayer().get();
				if (topic == null) {
					topic = (TopicPOJO) getPojoCache().getCached(pojo.getPlayer().getId());
				}
				if(topic != null)
					topic.getPlayedRoles().remove(pojoId);
				getPojoCache().addShareable(topic);
			}
			// Type relations are removed before any of the role's own rows are deleted.
			getBOProvider().getTypedBO().deleteInternal(pojo);

			// Remove scope & itemIdentifier relations before the construct itself
			getDAOProvider().getScopeMapDAO().removeAllForScopedId(pojoId);
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(pojoId);
			getDAOProvider().getConstructDAO().delete(pojoId);
			getDAOProvider().getRoleDAO().delete(pojoId);
			// The cache entry is evicted only after every delete call has returned.
			getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete Role construct with id="
					+ pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete Role construct with id="
					+ pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete Role construct with id="
					+ pojoId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete Role construct with id="
					+ pojoId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IRole setPlayerFor(String roleId, String playerId) {
		if (log.isDebugEnabled()) {
			log.debug("setPlayerFor(roleId=[" + roleId + "], playerId=["
					+ playerId + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			RolePOJO role = (RolePOJO) getPojoCache().get(roleId);
			if (role.getPlayer() != null) {
				TopicPOJO topic = (TopicPOJO) getPojoCache().get(role.getPlayer().getId());
				if (playerId == topic.getId())
					return role;
				// The role leaves the old player's played-roles map before the new player is
				// attached.
				topic.getPlayedRoles().remove(roleId);
			}
			TopicPOJO pojo = (TopicPOJO) getPojoCache().get(playerId);
			role.setPlayer(new WeakPOJOReference<ITopic>(pojo));
			pojo.getPlayedRoles().put(role);
			// The role is persisted through the role DAO, and the returned object replaces the
			// local one before both it and the new player are shared in the cache.
			role = getDAOProvider().getRoleDAO().update(role);
			getPojoCache().addShareable(pojo);
			getPojoCache().addShareable(role);
			return role;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to set new player for Role with id="
					+ roleId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to set new player for Role with id="
					+ roleId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to set new player for Role with id="
					+ roleId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to set new player for Role with id="
					+ roleId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public RolePOJO getInternal(IConstruct construct) {
		if (log.isDebugEnabled()) {
			log.debug("createOccurrence(construct=[" + construct + "]) called");
		}
		try {
			try {
				getDAOProvider().openConnection();
				// A missing role row yields null, and the construct passed in is then ignored.
				RolePOJO pojo = getDAOProvider().getRoleDAO().get(construct.getId());
				if (pojo == null)
					return null;
				// The generic construct state that was already loaded is merged into the
				// role-specific pojo, so the result carries both.
				pojo.merge((ConstructPOJO) construct);
				String id = pojo.getId();
				// The reifier is found in reverse, by asking the topic BO for the topic whose
				// reified id is this role's id.
				TopicPOJO reifier = getBOProvider().getTopicBO()
						.getTopicByReifiedId(id);
				if (reifier != null)
					pojo.setReifier(new WeakPOJOReference<ITopic>(reifier));
				// Each item-identifier locator id is loaded separately and added to the pojo.
				String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
				for (String iid : iidIds) {
					LocatorPOJO l = getDAOProvider().getLocatorDAO().get(iid);
					pojo.getItemIdentifiers().add(l);
				}
				return pojo;
			} catch (InstantiationException e) {
				throw new DataAccessException("Unable to get Role for id="
						+ construct.getId(), e);
			} catch (IllegalAccessException e) {
				throw new DataAccessException("Unable to get Role for id="
						+ construct.getId(), e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException("Unable to get Role for id="
						+ construct.getId(), e);
			} catch (SQLException e) {
				throw new DataAccessException("Unable to get Role for id="
						+ construct.getId(), e);
			}
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	public Set<RolePOJO> getByParentIdInternal(String id) {
		if (log.isDebugEnabled()) {
			log.debug("getByParentIdInternal(id=[" + id + "]) called");
		}
		try {
			try {
				getDAOProvider().openConnection();
				Set<RolePOJO> result = new HashSet<RolePOJO>();
				String[] roleIds = getDAOProvider().getRoleDAO().getByParentId(id);
				// No ids gives an empty set, never null. Each id is resolved through the cache, so
				// the set holds cached instances.
				if (roleIds != null && roleIds.length > 0) {
					for (String rid : roleIds) {
						result.add((RolePOJO) getPojoCache().get(rid));
					}
				}
				return result;
			} catch (InstantiationException e) {
				throw new DataAccessException("Unable to get Roles for parent id="
						+ id, e);
			} catch (IllegalAccessException e) {
				throw new DataAccessException("Unable to get Roles for parent id="
						+ id, e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException("Unable to get Roles for parent id="
						+ id, e);
			} catch (SQLException e) {
				throw new DataAccessException("Unable to get Roles for parent id="
						+ id, e);
			}
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public IRole mergeInternal(IRole role1, IRole role2) {
		if (log.isDebugEnabled()) {
			log.debug("mergeInternal(pojo1=[" + role1 + "], pojo2=["
					+ role2 + "]) called");
		}
		String roleId1 = role1.getId();
		String roleId2 = role2.getId();
		// Merging a role with itself is a no-op that returns role1.
		if (roleId1.equals(roleId2))
			return role1;
		if (!role1.getTopicMap().getId().equals(role2.getTopicMap().getId()))
			throw new IllegalArgumentException("Cannot merge Roles with ids=["
					+ roleId1 + ", " + roleId2
					+ "]: Roles are not member of the same topicmap");

		// Construct-level state is merged first, and its result replaces role1. Reifier state is
		// merged after that.
		role1 = (IRole) getBOProvider().getConstructBO().mergeInternal(role1, role2);
		getBOProvider().getReifiableBO().mergeInternal(role1, role2);

		// role2 is told which id replaces it before it is deleted. The delete opens and closes its
		// own connection.
		role2.notifyOfReplacement(roleId1);
		delete(roleId2);

		return (IRole) getPojoCache().get(roleId1);
	}

	public IAssociation cloneInternal(IRole original, IAssociation parent,
			Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled()) {
			log.debug("cloneInternal(original=[" + original + "], parent=["
					+ parent + "], mergeMap=[" + mergeMap + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			RolePOJO clone = new RolePOJO();
			// The parent's weak topic map reference may have been cleared, so the map is reloaded
			// from the cache by id.
			ITopicMap topicMap = parent.getTopicMap().get();
			if(topicMap == null)
				topicMap = (ITopicMap) getPojoCache().get(parent.getTopicMap().getId());
			clone.setTopicMap(new WeakPOJOReference<ITopicMap>(topicMap));
			// The construct row is saved before the parent and shared construct data are set on
			// the clone.
			clone = (RolePOJO) getDAOProvider().getConstructDAO().save(clone);
			clone.setParent(new WeakPOJOReference<IAssociation>(parent));
			clone = (RolePOJO) getBOProvider().getConstructBO().cloneInternal(clone, original, topicMap, mergeMap);
			
			// mergeMap maps original ids to their clones. For example, if the player id t1 has no
			// entry yet, the topic BO clones t1 (possibly returning a new topic map) and the clone
			// is then read back from mergeMap under t1.
			ITopic player2 = (ITopic) mergeMap.get(original.getPlayer().getId());
			if(player2 == null) {
				ITopic player1 = original.getPlayer().get();
				if(player1 == null)
					player1 = (ITopic) getPojoCache().get(original.getPlayer().getId());
				topicMap = getBOProvider().getTopicBO().cloneInternal(player1, topicMap, mergeMap);
				player2 = (ITopic) mergeMap.get(player1.getId());
			}
			clone.setPlayer(new WeakPOJOReference<ITopic>(player2));
			
			clone = (RolePOJO) getBOProvider().getTypedBO().cloneInternal(clone, original, topicMap, mergeMap);
			// The role row is written only after the type has been cloned, and the saved state is
			// merged back into the clone.
			clone.merge(getDAOProvider().getRoleDAO().save(clone));
			clone = (RolePOJO) getBOProvider().getReifiableBO().cloneInternal(clone, original, topicMap, mergeMap);
			
			// If a role already in the parent is formally equal, mergeInternal keeps that role and
			// deletes the fresh clone, so the existing role is what gets recorded and returned.
			for(IRole r: parent.getRoles())
				if(formallyEqual(r, clone))
					clone = (RolePOJO) mergeInternal(r, clone);
			
			getPojoCache().addShareable(clone);
			clone = (RolePOJO) getPojoCache().get(clone.getId());
			// Add to mergeMap & parent/clone relation
			mergeMap.put(original.getId(), clone);
			parent.getRoles().add(clone);
			getPojoCache().addShareable((Cacheable) parent);
			// The updated parent association is returned from the cache, not the role.
			return (IAssociation) getPojoCache().get(parent.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone Role with id=["
					+ original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone Role with id=["
					+ original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone Role with id=["
					+ original.getId() + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone Role with id=["
					+ original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	@Override
	public boolean formallyEqual(IRole pojo1, IRole pojo2) {
		if (log.isDebugEnabled()) {
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=["
					+ pojo2 + "]) called");
		}
		// The checks run in order (type, reifier, then player) and stop at the first mismatch.
		if (!getBOProvider().getTypedBO().formallyEqual(pojo1, pojo2))
			return false;
		if (!getBOProvider().getReifiableBO().formallyEqual(pojo1, pojo2))
			return false;
		// Each player is taken from its weak reference or, if that reference has been cleared,
		// from the cache by id, before the topic BO compares the two players.
		ITopic player1 = pojo1.getPlayer().get();
		if(player1 == null)
			player1 = (ITopic) getPojoCache().get(pojo1.getPlayer().getId());
		ITopic player2 = pojo2.getPlayer().get();
		if(player2 == null)
			player2 = (ITopic) getPojoCache().get(pojo2.getPlayer().getId());
		return getBOProvider().getTopicBO().formallyEqual(player1, player2);
	}
}
