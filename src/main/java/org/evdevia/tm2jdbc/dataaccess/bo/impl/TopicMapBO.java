/*
 * Manages topic maps over a shared POJO cache and a DAO provider. It can create, load, refresh,
 * merge, delete and close (evict) them. Methods that reach the database open a connection through
 * the DAO provider and close it in a finally block, and most of them roll back on SQLException. A
 * loaded map holds its associations, topics and locators either as cached POJOs or as bare ids.
 * Each registered topic map system is kept as a weak reference and is told the map's locator IRI
 * when the map is removed. Merge and delete hand the work on each contained construct to the
 * matching BOs from the BO provider.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.ITopicMapBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITopicMapSystem;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.AssociationPOJO;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.LocatorPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

/**
 * Instances come only from getInstance, which rejects a null register or cache before the AbstrBO
 * constructor receives them.
 */
public class TopicMapBO extends AbstrBO implements ITopicMapBO {
	private static final long serialVersionUID = 1733425708066478972L;
	// Logging
	private final static Log log = LogFactory.getLog(TopicMapBO.class);

	// Constructors
	public static TopicMapBO getInstance(
			TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException(
					"Cache and BORegister must not be null!");
		return new TopicMapBO(register, cache);
	}

	private TopicMapBO(TopicMapSystemPOJO register,
			IPojoCache cache) {
		super(register, cache);
	}

	// Shared Methods
	public void close(String pojoId) {
		if (log.isDebugEnabled())
			log.debug("close(id=[" + pojoId + "]) called");
		// Only objects returned by getCached are released here. The topic map itself is
		// dereferenced without a null check, so it has to be in the cache when close is called.
		TopicMapPOJO topicMapPojo = (TopicMapPOJO)this.getPojoCache().getCached(pojoId);
		
		// Gathers the item identifiers, subject identifiers and subject locators of every released
		// construct, so that their locator POJOs can be evicted from the cache as well.
		Set<ILocator> locators = new HashSet<ILocator>();
		
		// Associations are released first. For each cached one, its roles are detached and evicted
		// before the association itself, and ids with no cached association are skipped.
		for (String assocId : topicMapPojo.getAssociations().getAllKeys()) {
			AssociationPOJO assoc = 
				(AssociationPOJO)this.getPojoCache().getCached(assocId);
			if (assoc != null) {
				for (IRole r : assoc.getRoles()) {
					locators.addAll(r.getItemIdentifiers());
					// Clearing every reference detaches the role from its parent, player, reifier,
					// topic map and type, so anything still holding the role no longer reaches
					// those objects.
					r.setItemIdentifiers(null);
					r.setParent(null);
					r.setPlayer(null);
					r.setReifier(null);
					r.setTopicMap(null);
					r.setType(null);
					
					this.getPojoCache().remove(r.getId());
				}
				locators.addAll(assoc.getItemIdentifiers());
				assoc.setItemIdentifiers(null);
				assoc.setReifier(null);
				assoc.setRoles(null);
				assoc.setScope(null);
				assoc.setTopicMap(null);
				assoc.setType(null);
				
				this.getPojoCache().remove(assocId);
			}
		}
		// Topics come next. Within each cached topic, variants are cleared before their names,
		// then occurrences, and the topic itself last.
		for (String topicId : topicMapPojo.getTopics().getAllKeys()) {
			TopicPOJO topic = 
				(TopicPOJO)this.getPojoCache().getCached(topicId);
			
			if (topic != null) {
				for (IName n : topic.getNames()) {
					for (IVariant<?> v : n.getVariants()) {
						locators.addAll(v.getItemIdentifiers());
						v.setItemIdentifiers(null);
						v.setParent(null);
						v.setReifier(null);
						v.setScope(null);
						v.setTopicMap(null);
						v.setValue(null);
						
						this.getPojoCache().remove(v.getId());
					}
					locators.addAll(n.getItemIdentifiers());
					n.setItemIdentifiers(null);
					n.setParent(null);
					n.setReifier(null);
					n.setScope(null);
					n.setTopicMap(null);
					n.setType(null);
					n.setValue(null);
					n.setVariants(null);
					
					this.getPojoCache().remove(n.getId());
				}
				for (IOccurrence<?> o : topic.getOccurrences()) {
					locators.addAll(o.getItemIdentifiers());
					o.setItemIdentifiers(null);
					o.setParent(null);
					o.setReifier(null);
					o.setScope(null);
					o.setTopicMap(null);
					o.setType(null);
					o.setValue(null);
					
					this.getPojoCache().remove(o.getId());
				}
				locators.addAll(topic.getItemIdentifiers());
				topic.setItemIdentifiers(null);
				topic.setNames(null);
				topic.setOccurrences(null);
				topic.setPlayedRoles(null);
				topic.setReified(null);
				// Subject identifiers and subject locators join the collected set, so they are
				// evicted along with the item identifiers.
				locators.addAll(topic.getSubjectIdentifiers());
				topic.setSubjectIdentifiers(null);
				locators.addAll(topic.getSubjectLocators());
				topic.setSubjectLocators(null);
				topic.setTopicMap(null);
				topic.setTypes(null);
				
				this.getPojoCache().remove(topicId);
			} 
			// This loop sits inside the topic loop, so after each topic every locator gathered so
			// far, including those from associations, is removed from the cache.
			for (ILocator l : locators) {
				getPojoCache().remove(l.getId());
			}
		}
		// Systems are notified while the topic map is still in the cache, and only then is the map
		// evicted.
		notifySystemsOfRemoval(topicMapPojo);
		getPojoCache().remove(pojoId);
	}

	/**
	 * Rejects an IRI whose locator is already bound to a topic map. It then saves the construct
	 * row, merges the saved construct data into the new POJO, and only after that saves the topic
	 * map row.
	 */
	public ITopicMap create(String reference, ITopicMapSystem system) {
		if (log.isDebugEnabled())
			log.debug("create(reference=[" + reference + "]) called");
		TopicMapPOJO pojo;
		try {
			this.getDAOProvider().openConnection();
			// The reference is turned into a locator id. The same lookup is repeated below to
			// fetch the locator POJO from the cache.
			String locatorId = getLocatorId(reference);
			if (this.getDAOProvider()
					.getTopicMapDAO().isLocatorInUse(locatorId))
				throw new IllegalArgumentException(
						"The given IRI [" + reference
								+ "] is already in use for a different TopicMap in this System");
			pojo = new TopicMapPOJO();
			LocatorPOJO loc = (LocatorPOJO) this.getPojoCache().get(getLocatorId(reference));
			// The map holds its locator only through a weak reference. notifySystemsOfRemoval
			// falls back to the cache by id when that reference has been cleared.
			pojo.setLocator(new WeakPOJOReference<ILocator>(loc));
			pojo.merge(this.getDAOProvider().getConstructDAO().save(pojo));
			pojo = this.getDAOProvider().getTopicMapDAO().save(pojo);
			
			// Registers the calling system so that it is notified when this map is removed.
			pojo.addSystem(system);
			
			this.getPojoCache().addShareable(pojo);
			
			// Returns the instance the cache holds after addShareable, not the local variable.
			return (ITopicMap)this.getPojoCache().get(pojo.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to create Topicmap", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to create Topicmap", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to create Topicmap", e);
		} catch (SQLException e) {
			// Only SQL failures trigger a rollback. The reflection exceptions are wrapped without
			// one, and the connection is closed in every case.
			this.getDAOProvider().rollback();
			throw new DataAccessException("Unable to create Topicmap", e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}

	public void delete(String pojoId) {
		if (log.isDebugEnabled())
			log.debug("delete(id=[" + pojoId + "]) called");
		
		// The map is reloaded from the database first. A null refresh result means no construct
		// row exists, so there is nothing to delete.
		TopicMapPOJO pojo = this.refresh(pojoId);
		if (pojo == null)
			return; // Pojo already deleted
		try {
			this.getDAOProvider().openConnection();
			
			// Associations are deleted before topics, each through its own BO, and the true flag
			// is passed on to every topic delete.
			if (pojo.getAssociations()!=null && !pojo.getAssociations().isEmpty()) {
				for (String assocId : pojo.getAssociations().getClonedKeys())
					getBOProvider().getAssociationBO().delete(assocId);
			}
			if (pojo.getTopics()!=null && !pojo.getTopics().isEmpty()) {
				for (String topicId : pojo.getTopics().getClonedKeys())
					getBOProvider().getTopicBO().delete(topicId, true);
			}
			// The reifier's weak reference may be empty, in which case the topic is loaded from
			// the cache by id. Its reified link is then cleared, persisted and shared in the cache
			// again.
			if (pojo.getReifier() != null) {
				TopicPOJO reifier = (TopicPOJO)pojo.getReifier().get();
				if (reifier == null)
					reifier = (TopicPOJO)getPojoCache().get(pojo.getReifier().getId());
				reifier.setReified(null);
				reifier = 
					this.getDAOProvider().getTopicDAO().update(reifier);
				getPojoCache().addShareable(reifier);
			}
			
			notifySystemsOfRemoval(pojo);
			// Rows in the locator and item-identifier mapping tables go before the construct and
			// topic map rows, and the POJO leaves the cache last.
			getDAOProvider().getTopicMapLocatorMapDAO().removeAllForTopicMapId(pojoId);
			getDAOProvider().getItemIdentifierMapDAO().removeAllForConstructId(pojoId);
			this.getDAOProvider().getConstructDAO().delete(pojoId);
			this.getDAOProvider().getTopicMapDAO().delete(pojoId);
			this.getPojoCache().remove(pojoId);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to delete TopicMap with id="
					+ pojoId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to delete TopicMap with id="
					+ pojoId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to delete TopicMap with id="
					+ pojoId, e);
		} catch (SQLException e) {
			this.getDAOProvider().rollback();
			throw new DataAccessException("Unable to delete TopicMap with id="
					+ pojoId, e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}

	/**
	 * Each system still reachable through its weak reference receives the map's locator IRI.
	 * Cleared references are skipped, and a null systems set means no one is notified.
	 */
	private void notifySystemsOfRemoval(TopicMapPOJO pojo) {
		ILocator locator = pojo.getLocator().get();
		if (locator == null) // If the weak reference is empty we need to
			// retrieve the Locator from cache
			locator = (ILocator)this.getPojoCache().get(pojo.getLocator().getId());
		Set<WeakReference<ITopicMapSystem>> systems = pojo.getSystems();
		if (systems != null) {
			for (WeakReference<ITopicMapSystem> sys : systems) {
				ITopicMapSystem s = sys.get();
				if (s!= null)
					s.notifyOfUpdate(locator.getIRI());
			}
		}
	}

	/**
	 * Merging a map with itself returns that map unchanged. Otherwise both maps are fetched
	 * through the cache and the second is merged into the first.
	 */
	public ITopicMap merge(String id, String otherId) {
		if (log.isDebugEnabled())
			log.debug("merge(id=[" + id + "], otherId=[" + otherId
					+ "]) called");
		if (id.equals(otherId))
			return (ITopicMap)this.getPojoCache().get(id);
		
		TopicMapPOJO pojo1 = (TopicMapPOJO)this.getPojoCache().get(id);
		TopicMapPOJO pojo2 = (TopicMapPOJO)this.getPojoCache().get(otherId);
		
		return mergeInternal(pojo1, pojo2);
	}

	/**
	 * Copies the second map's item identifiers, locators, topics, associations and reification
	 * into the first map. mergeMap maps each source id to its clone, so a construct already cloned
	 * during an earlier step is reused rather than cloned again.
	 */
	public TopicMapPOJO mergeInternal(TopicMapPOJO pojo1, TopicMapPOJO pojo2) {
		Map<String, IConstruct> mergeMap = new HashMap<String, IConstruct>();
		try {
			getDAOProvider().openConnection();
			for (ILocator l : pojo2.getItemIdentifiers()) {
				// If addMap returns false, the whole merge stops: the transaction is rolled back
				// and an IllegalArgumentException is thrown, which the catch blocks below leave
				// unwrapped.
				if (getDAOProvider()
					.getItemIdentifierMapDAO()
					.addMap(pojo1.getId(), l.getId()))
					pojo1.getItemIdentifiers().add(l);
				else { // Roll back
					getDAOProvider().rollback(); 
					throw new IllegalArgumentException(
					"Unable to clone Role with id=[" +
					pojo2.getId() + "]: adding" +
					" ItemIdentifier with id=[" +
					l.getId() + "] failed.");	
				}
			}
			for (String lId : pojo2.getLocators().getAllKeys()) {
				// Each of the second map's locators is reassigned to the first map through the
				// locator BO and then put into the first map's locator map.
				ILocator locator = getBOProvider().getLocatorBO().changeOrAddTopicMapInternal(lId, pojo1.getId());
				pojo1.getLocators().put(locator);
			}
			for (String tId : pojo2.getTopics().getAllKeys()) {
				ITopic topic2 = (ITopic)mergeMap.get(tId);
				if (topic2 == null) {
					// The map may hold only the topic id, in which case get returns null and the
					// topic is loaded from the cache instead.
					ITopic topic = pojo2.getTopics().get(tId);
					if (topic == null)
						topic = (ITopic)this.getPojoCache().get(tId);
					// cloneInternal returns the updated target map, which replaces pojo1, and the
					// clone is then read back from mergeMap under the source id.
					pojo1 = (TopicMapPOJO)getBOProvider().getTopicBO().cloneInternal(topic, pojo1, mergeMap);
					topic2 = (ITopic)mergeMap.get(tId);
				}
				pojo1.getTopics().put(topic2);
			}
			for (String aId : pojo2.getAssociations().getAllKeys()) {
				IAssociation assoc2 = (IAssociation)mergeMap.get(aId);
				if (assoc2 == null) {
					IAssociation assoc = pojo2.getAssociations().get(aId);
					if (assoc == null)
						assoc = (IAssociation)this.getPojoCache().get(aId);
					// Associations follow the same pattern as topics. A role player cloned earlier
					// is therefore found in mergeMap instead of being cloned a second time.
					pojo1 = (TopicMapPOJO)getBOProvider().getAssociationBO().cloneInternal(assoc, pojo1, mergeMap);
					assoc2 = (IAssociation)mergeMap.get(aId);
				}
				pojo1.getAssociations().put(assoc2);
			}
			// The reifier is handled by the reifiable BO, which is given pojo1 both as the target
			// construct and as the target map.
			pojo1 = (TopicMapPOJO)getBOProvider().getReifiableBO().cloneInternal(pojo1, pojo2, pojo1, mergeMap);		
			
			getPojoCache().addShareable(pojo1);

			return (TopicMapPOJO)getPojoCache().get(pojo1.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone TopicMap with id=["
					+ pojo1.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone TopicMap with id=["
					+ pojo1.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone TopicMap with id=["
					+ pojo1.getId() + "]", e);
		} catch (SQLException e) {
			this.getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone TopicMap with id=["
					+ pojo1.getId() + "]", e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}

	/**
	 * Reloads a topic map from the database and carries the system registrations of the cached
	 * copy over to the freshly built POJO.
	 */
	public TopicMapPOJO refresh(String id) {
		if (log.isDebugEnabled())
			log.debug("refresh(id=[" + id + "]) called");
		try {
			TopicMapPOJO orig = 
				(TopicMapPOJO)this.getPojoCache().get(id);
			Set<WeakReference<ITopicMapSystem>> systems = null;
			if (orig !=null && orig.getSystems()!=null)
				systems = orig.getSystems();
			this.getDAOProvider().openConnection();
			ConstructPOJO construct = this
					.getDAOProvider().getConstructDAO().get(id);

			// A missing construct row evicts the id from the cache and yields null, which delete
			// reads as already deleted.
			if (construct == null) {
				this.getPojoCache().remove(id);
				return null;
			}
			TopicMapPOJO pojo = getTopicMapInternal(construct);
			if (systems != null)
				pojo.setSystems(systems);
			this.getPojoCache().addShareable(pojo);
			return (TopicMapPOJO)this.getPojoCache().get(id);

		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id=" + id + " from database",
					e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id=" + id + " from database",
					e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id=" + id + " from database",
					e);
		} catch (SQLException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id=" + id + " from database",
					e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}
	
	/**
	 * Builds the POJO from the topic map row merged with the given construct data, then fills in
	 * its contents. Null means no topic map row exists for the construct id.
	 */
	public TopicMapPOJO getTopicMapInternal(IConstruct construct) {
		if (log.isDebugEnabled())
			log.debug("getTopicMapInternal(construct=["+construct+"]) called");
		try {
			this.getDAOProvider().openConnection();
			TopicMapPOJO pojo = this.getDAOProvider().getTopicMapDAO().get(construct.getId());
			if (pojo == null)
				return null;
			pojo.merge((ConstructPOJO)construct);
			String id = pojo.getId();
			String[] associationIds =
				this.getDAOProvider().getConstructDAO().getAllForTopicMapId(
						id, TableRegister.ASSOCIATION);
			// Associations, topics and locators found by getCached are stored as objects, and the
			// rest only by id; mergeInternal later resolves such ids through the cache.
			for (String assocId : associationIds) {
				AssociationPOJO assoc =
					(AssociationPOJO)this.getPojoCache().getCached(assocId);
				if (assoc !=null)
					pojo.getAssociations().put(assoc);
				else
					pojo.getAssociations().put(assocId);
			}
			String[] topicIds =
				this.getDAOProvider().getConstructDAO().getAllForTopicMapId(
						id, TableRegister.TOPIC);
			for (String topicId : topicIds) {
				TopicPOJO topic =
					(TopicPOJO)getPojoCache().getCached(topicId);
				if (topic != null)
					pojo.getTopics().put(topic);
				else
					pojo.getTopics().put(topicId);
			}
			String[] locatorIds = getDAOProvider().getTopicMapLocatorMapDAO().getLocatorIdsFor(id);
			for (String locatorId : locatorIds) {
				LocatorPOJO locator =
					(LocatorPOJO)getPojoCache().getCached(locatorId);
				if (locator != null)
					pojo.getLocators().put(locator);
				else
					pojo.getLocators().put(locatorId);
			}
			// Item identifiers, unlike the collections above, are resolved through get for every
			// id and always added as locator objects.
			String[] iidIds = getDAOProvider().getItemIdentifierMapDAO().getLocatorIdsFor(id);
			for (String iid : iidIds) {
				LocatorPOJO l = (LocatorPOJO)this.getPojoCache().get(iid);
				pojo.getItemIdentifiers().add(l);
			}
			String reifierId = 
				this.getDAOProvider().getTopicDAO().getTopicIdForReifiedId(id);
			// The reifier is found by a reverse lookup in the topic table and held through a weak
			// reference, matching how delete reads it back.
			if (reifierId != null) {
				TopicPOJO reifier = (TopicPOJO)this.getPojoCache().get(reifierId);
				pojo.setReifier(new WeakPOJOReference<ITopic>(reifier));
			}
			getPojoCache().addShareable(pojo);
			return (TopicMapPOJO)this.getPojoCache().get(id);
			
		} catch (InstantiationException e) {
			throw new DataAccessException(
				"Unable to get TopicMap with id="+
				construct.getId()+" from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id="+
					construct.getId()+" from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to get TopicMap with id="+
					construct.getId()+" from database", e);
		} catch (SQLException e) {
			this.getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to get TopicMap with id="+
					construct.getId()+" from database", e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}
	
	/**
	 * Loads the map through the cache, registers the system on it and shares it again. An
	 * IllegalArgumentException on this path is logged and turned into null.
	 */
	public ITopicMap getById(String id, ITopicMapSystem system) {
		if (log.isDebugEnabled())
			log.debug("getById(id="+id+", system="+system+") called");
		try {
			TopicMapPOJO pojo = (TopicMapPOJO)this.getPojoCache().get(id);
			pojo.addSystem(system);
			this.getPojoCache().addShareable(pojo);
			return (ITopicMap)this.getPojoCache().get(id);
		} catch (IllegalArgumentException e) {
			log.error("caught IllegalArgumentException: ", e);
			return null;
		}
	}

	/**
	 * Resolves the IRI to a locator id and then to a topic map id, returning null if either lookup
	 * finds nothing. The system is then registered the same way as in getById.
	 */
	public ITopicMap getByIRI(String iri, ITopicMapSystem system) {
		if (log.isDebugEnabled())
			log.debug("getByIRI(iri="+iri+", system="+system+") called");
		try {
			this.getDAOProvider().openConnection();
			String locatorId = this.getDAOProvider().getLocatorDAO().getIdByReference(iri);
			if (locatorId == null) {
				return null;
			}
			String tmId = this.getDAOProvider().getTopicMapDAO().getIdForLocator(locatorId);
			if (tmId == null) {
				return null;
			}
			try {
				TopicMapPOJO pojo = (TopicMapPOJO)this.getPojoCache().get(tmId);
				pojo.addSystem(system);
				this.getPojoCache().addShareable(pojo);
				return (ITopicMap)this.getPojoCache().get(tmId);
			} catch (IllegalArgumentException e) {
				log.error("caught IllegalArgumentException: ", e);
				return null;
			}
		} catch (InstantiationException e) {
			throw new DataAccessException(
					"Unable to retrieve TopicMap for iri="+iri+" from database", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException(
					"Unable to retrieve TopicMap for iri="+iri+" from database", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException(
					"Unable to retrieve TopicMap for iri="+iri+" from database", e);
		} catch (SQLException e) {
			this.getDAOProvider().rollback();
			throw new DataAccessException(
					"Unable to retrieve TopicMap for iri="+iri+" from database", e);
		} finally {
			this.getDAOProvider().closeConnection();
		}
	}
}
