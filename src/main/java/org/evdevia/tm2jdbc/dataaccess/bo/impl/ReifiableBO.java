package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IReifiableBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

/** 
 * Basic implementation of a Business Object for the IReifiableBO-interface
 */
public class ReifiableBO
extends AbstrBO
implements IReifiableBO
{
	/**
	 * Generated UID 
	 */
	private static final long serialVersionUID = -2715269726904481055L;

	/**
	 * Reifiable Business Object private Logging facility
	 */
	private static final Log log = LogFactory.getLog(ReifiableBO.class);

	/**
	 * To get an instance of ReifiableBO, use this static method
	 * 
	 * @param cache
	 *            An instance of {@link IPojoCache}
	 * @param register
	 *            The parent register of this business object
	 * @return An instance of ReifiableBO
	 */
	public static ReifiableBO getInstance(TopicMapSystemPOJO register,
			IPojoCache cache) {
		// You must not have null references, so throw IllegalArgumentException
		if (cache == null || register == null)
			throw new IllegalArgumentException(
					"Cache and BORegister must not be null!");
			// everything ok, set references and build instance
			return new ReifiableBO(register, cache);
	}

	/**
	 * Private default constructor; use instances of this class only from its
	 * static access methods.
	 * 
	 * @param cache
	 *            An instance of {@link IPojoCache}
	 * @param register
	 *            The parent register of this business object
	 */
	private ReifiableBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	/**
	 * @see IReifiableBO#addReifier(String, String)
	 */
	public IReifiable addReifier(String reifiableId, String reifierId) {
		if(log.isDebugEnabled()) {
			log.debug("addReifier(reifiableId=[" + reifiableId + "], reifierId=[" + reifierId + "]) called");
		}
		TopicPOJO topic = (TopicPOJO) getPojoCache().get(reifierId);
		// if the topic is already a reifier for a construct that is not the one we are
		// looking for, we have to abort with an IllegalArgumentException.
		if(topic.getReified() != null && !topic.getReified().getId().equals(reifiableId))
			throw new IllegalArgumentException("Unable to add reifier, because the specified topic already reifies another construct");
		try {
			getDAOProvider().openConnection();
			IReifiable pojo = (IReifiable) this.getPojoCache().get(reifiableId);
			// A reifier being replaced gives up the construct first, since a construct is stored
			// as reified by one topic only.
			if (pojo.getReifier() != null && !pojo.getReifier().getId().equals(reifierId))
				removeReifierFrom(reifiableId);
			// The topic's reified reference is set before the update so the DAO persists the new
			// link; the construct's reifier side is only set in memory afterwards and is not
			// written here.
			topic.setReified(new WeakPOJOReference<IReifiable>(pojo));
			topic = getDAOProvider().getTopicDAO().update(topic);
			// The updated topic returned by the DAO replaces the cached instance, so later cache
			// lookups see the new reified link.
			getPojoCache().addShareable(topic);
			pojo.setReifier(new WeakPOJOReference<ITopic>(topic));
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to add Reifier for construct with id="
					+ reifiableId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to add Reifier for construct with id="
					+ reifiableId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to add Reifier for construct with id="
					+ reifiableId, e);
		} catch (SQLException e) {
			// Only SQL failures roll back; the reflection failures above close the connection
			// without a rollback.
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to add Reifier for construct with id="
					+ reifiableId, e);
		} finally {
			// Runs on every path, including the reifier conflict check's success and each rethrown
			// DataAccessException.
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * @see IReifiableBO#removeReifierFrom(String)
	 */
	public IReifiable removeReifierFrom(String pojoId) {
		if(log.isDebugEnabled()) {
			log.debug("removeReifierFrom(pojoId=[" + pojoId + "]) called");
		}
		try {
			getDAOProvider().openConnection();
			IReifiable pojo = (IReifiable) this.getPojoCache().get(pojoId);
			// A construct without a reifier is returned unchanged.
			if (pojo.getReifier() == null)
				return pojo;
			TopicPOJO topic = (TopicPOJO) getPojoCache().get(pojo.getReifier().getId());
			// Clearing the topic side first lets the DAO persist the removed link; the construct
			// side is cleared only in memory.
			topic.setReified(null);
			topic = getDAOProvider().getTopicDAO().update(topic);
			getPojoCache().addShareable(topic);
			pojo.setReifier(null);
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to remove Reifier from construct with id=" + pojoId,
					e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to remove Reifier from construct with id=" + pojoId,
					e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to remove Reifier from construct with id=" + pojoId,
					e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to remove Reifier from construct with id=" + pojoId,
					e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Folds pojo2's reifier into pojo1. If both have distinct reifiers the topics are merged; if
	 * both share one reifier only a log entry is written; if only pojo1 has one, nothing changes.
	 */
	public IReifiable mergeInternal(IReifiable pojo1, IReifiable pojo2) {
		if(log.isDebugEnabled()) {
			log.debug("mergeInternal(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		}
		
		String pojoId1 = pojo1.getId();
		String pojoId2 = pojo2.getId();
		
		try {
			getDAOProvider().openConnection();
			// If both reifiables have a reifier, we have to merge them, too
			if (pojo1.getReifier() != null && pojo2.getReifier() != null) {
				String reifierId1 = pojo1.getReifier().getId();
				String reifierId2 = pojo2.getReifier().getId();
				if (reifierId1.equals(reifierId2)) {
					log.info("Found two constructs with the same reifier: [" + pojo1 + "] and [" + pojo2 + "]") ;
				}else{
					getBOProvider().getTopicBO().mergeTopics(reifierId1, reifierId2);
				}
			} else if ((pojo1.getReifier() == null) && pojo2.getReifier() != null) {
				// Pojo2 has a reifier, but pojo1 has not, so we only have to
				// set the references to pojo1
				ITopic reifier = pojo2.getReifier().get();
				// The weak reference may already be cleared, so the topic is reloaded through the
				// cache by id.
				if (reifier == null) {
					reifier = (ITopic) getPojoCache().get(pojo2.getReifier().getId());
				}
				reifier.setReified(new WeakPOJOReference<IReifiable>(pojo1));
				reifier = getDAOProvider().getTopicDAO().update(
						(TopicPOJO) reifier);
				pojo1.setReifier(new WeakPOJOReference<ITopic>(reifier));
				// pojo2 must drop its reference so the topic does not appear to reify two
				// constructs at once.
				pojo2.setReifier(null);
			}
			getPojoCache().addShareable((Cacheable) pojo1);
			// Returns the cached instance for pojo1's id, which after addShareable is expected to
			// be pojo1's current state.
			return (IReifiable) getPojoCache().get(pojoId1);
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to merge Reifiable Constructs with ids=[" + pojoId1 + "], [" + 
					pojoId2 + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to merge Reifiable Constructs with ids=[" + pojoId1 + "], [" + 
					pojoId2 + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to merge Reifiable Constructs with ids=[" + pojoId1 + "], [" + 
					pojoId2 + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to merge Reifiable Constructs with ids=[" + pojoId1 + "], [" + 
					pojoId2 + "]", e);
		} finally{
			getDAOProvider().closeConnection();
		}
		
	}

	public IReifiable cloneInternal(IReifiable clone, IReifiable original,
			ITopicMap topicMap, Map<String, IConstruct> mergeMap) {
		if(log.isDebugEnabled()) {
			log.debug("cloneInternal(original=[" + original + "], clone=[" + clone + "], topicMap=[" + topicMap + "], " +
			  "mergeMap=[" + mergeMap + "]) called");
		}
		// A construct without a reifier needs no connection; only the final cache lookup happens.
		if (original.getReifier() != null) {
			try {
				getDAOProvider().openConnection();
				// mergeMap maps original ids to their clones, so a reifier already cloned earlier
				// in this run is reused instead of cloned twice.
				ITopic reifier = (ITopic) mergeMap.get(original.getReifier().getId());
				if (reifier == null) {
					// clone the original reifier ...
					ITopic reifier1 = original.getReifier().get();
					if(reifier1 == null) {
						reifier1 = (ITopic) getPojoCache().get(original.getReifier().getId());
					}
					// Cloning the topic may change the topic map, so the returned map replaces the
					// local one and is cached below.
					topicMap = getBOProvider().getTopicBO().cloneInternal(
							reifier1, topicMap, mergeMap);
					// The topic clone registers itself in mergeMap under the original topic's id;
					// that entry is what becomes the clone's reifier.
					reifier = (ITopic) mergeMap.get(reifier1.getId());
				}
				// The clone, not the original, becomes the reified construct of the reifier topic.
				reifier.setReified(new WeakPOJOReference<IReifiable>(clone));
				reifier = getDAOProvider().getTopicDAO().update(
						(TopicPOJO) reifier);
				clone.setReifier(new WeakPOJOReference<ITopic>(reifier));
				getPojoCache().addShareable((Cacheable) clone);
				getPojoCache().addShareable((Cacheable) topicMap);
			} catch (InstantiationException e) {          
				throw new DataAccessException(
						"Unable to clone Reifiable Construct with id=["
						+ original.getId() + "]", e);
			} catch (IllegalAccessException e) {         
				throw new DataAccessException(
						"Unable to clone Reifiable Construct with id=["
						+ original.getId() + "]", e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException(
						"Unable to clone Reifiable Construct with id=["
						+ original.getId() + "]", e);
			} catch (SQLException e) {
				getDAOProvider().rollback();
				throw new DataAccessException(
						"Unable to clone Reifiable Construct with id=["
						+ original.getId() + "]", e);
			}finally{
				getDAOProvider().closeConnection();
			}
		}
		// Returns the cached clone even when no reifier was copied.
		return (IReifiable) getPojoCache().get(clone.getId());
	}

	/**
	 * Compares only reifiers: both absent is equal, exactly one absent is unequal, both present
	 * defers to the topic comparison.
	 */
	public boolean formallyEqual(IReifiable pojo1, IReifiable pojo2) {
		if(log.isDebugEnabled()) {
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		}
		ITopic reifier1 = null;
		ITopic reifier2 = null;
		if (pojo1.getReifier() != null) {
			// A cleared weak reference is resolved again by id, so a collected reifier still
			// counts as present.
			reifier1 = pojo1.getReifier().get();
			if (reifier1 == null) {
				reifier1 = (ITopic) this.getPojoCache().get(
						pojo1.getReifier().getId());
			}
		}
		if (pojo2.getReifier() != null) {
			reifier2 = pojo2.getReifier().get();
			if (reifier2 == null) {
				reifier2 = (ITopic) this.getPojoCache().get(
						pojo2.getReifier().getId());
			}
		}
		// two constructs without reifier are equal; one without and one with are not
		if (reifier1 == null) {
			return reifier2 == null;
		} else {
			if (reifier2 == null)
				return false;
			return getBOProvider().getTopicBO().formallyEqual(reifier1,
					reifier2);
		}
	}
}
