/*
 * Keeps the scope (the set of theme topics) of associations, names, occurrences and variants in
 * step between the database and the shared pojo cache. Each public method opens a connection on
 * the DAO provider, works through the scope-map DAO, and closes the connection in a finally block.
 * Writing methods update a database row first and the cached pojo's scope second. A failed DAO
 * write rolls back and throws IllegalArgumentException. An SQLException during a write also rolls
 * back before it is wrapped in DataAccessException. Query methods turn the ids the DAO returns
 * into pojos through the cache.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IScopedBO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IScoped;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.collections.CollectionHelper;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Business object for scoped constructs; instances are only obtainable through getInstance because
 * the constructor is private.
 */
public class ScopedBO
extends AbstrBO
implements IScopedBO {
	private static final long serialVersionUID = -5742607815930778777L;

	private static final Log log = LogFactory.getLog(ScopedBO.class);
	
	/**
	 * Rejects a null cache or register up front, so the base class never receives them; each call
	 * returns a new instance.
	 */
	public static ScopedBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if ((cache == null) || (register == null))
			throw new IllegalArgumentException("Cache and BORegister must not be null!");
		
		return new ScopedBO(register, cache);
	}
	
	private ScopedBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
		
	}

	/**
	 * Returns the cached pojo for scopedId, whether or not the theme was added; a theme that is
	 * already present is a no-op with no database access.
	 */
	public IScoped addTheme(String scopedId, String themeId) {
		if (log.isDebugEnabled()) log.debug("addTheme(scopedId=[" + scopedId + "], id=[" + themeId + "]) called");
		
		try {
			getDAOProvider().openConnection();
			
			IScoped pojo = (IScoped) getPojoCache().get(scopedId);
			
			// The check against the cached scope keeps a duplicate theme from producing a second
			// scope-map row.
			if (!pojo.getScope().getAllKeys().contains(themeId)) {
				// The row is written before the cached scope changes, so a rejected insert leaves
				// the cache as it was; the IllegalArgumentException is not caught below, but the
				// finally block still closes the connection.
				if (!getDAOProvider().getScopeMapDAO().addMap(scopedId, themeId)) {
					getDAOProvider().rollback();
					throw new IllegalArgumentException("Unable to add theme with id=" + themeId + " to scope of construct with id=" + scopedId);
				}
				
				// The theme is resolved through the cache, so the in-memory scope holds a topic
				// pojo rather than a bare id.
				pojo.getScope().put((ITopic) getPojoCache().get(themeId));
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to add theme to scope for Construct with id=" + scopedId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to add theme to scope for Construct with id=" + scopedId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to add theme to scope for Construct with id=" + scopedId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to add theme to scope for Construct with id=" + scopedId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Mirrors addTheme: a theme that is not in the scope, or a null or empty scope, leaves both
	 * the database and the cache untouched and returns the pojo as it is.
	 */
	public IScoped removeTheme(String scopedId, String themeId) {
		if (log.isDebugEnabled()) log.debug("removeTheme(scopedId=[" + scopedId + "], id=[" + themeId + "]) called");
		
		try {
			getDAOProvider().openConnection();
			
			IScoped pojo = (IScoped) getPojoCache().get(scopedId);
			
			if ((pojo.getScope() != null) && (!pojo.getScope().isEmpty()) && (pojo.getScope().getAllKeys().contains(themeId))) {
				if (!getDAOProvider().getScopeMapDAO().removeMap(scopedId, themeId)) {
					getDAOProvider().rollback();
					throw new IllegalArgumentException("Unable to remove theme with id=" + themeId + " from scope of construct with id=" + scopedId);
				}
				
				// Removal from the cached scope happens only after the scope-map row was deleted
				// successfully.
				pojo.getScope().remove(themeId);
			}
			return pojo;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to remove theme from scope for Construct with id=" + scopedId, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to remove theme from scope for Construct with id=" + scopedId, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to remove theme from scope for Construct with id=" + scopedId, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to remove theme from scope for Construct with id=" + scopedId, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Gives the clone the same themes as the original, mapped into the target topic map through
	 * mergeMap, which pairs original topic ids with their counterparts. A theme with no
	 * counterpart yet is cloned first. With an empty original scope nothing is written and the
	 * clone is just re-read from the cache.
	 */
	public IScoped cloneInternal(IScoped clone, IScoped original, ITopicMap topicMap, Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled()) log.debug("cloneInternal(clone=[" + clone + "], original=[" + original + "], topicMap=[" + topicMap + "], mergeMap=[" + mergeMap + "]) called");
		
		if (!original.getScope().isEmpty()) {
			try {
				getDAOProvider().openConnection();

				for (String tId : original.getScope().getAllKeys()) {
					// A hit means the theme topic was already cloned or merged during this
					// operation, so it is reused instead of being copied again.
					ITopic topic2 = (ITopic) mergeMap.get(tId);
					if (topic2 == null) {
						// The scope may hold only the id without a loaded topic, in which case the
						// topic is loaded from the cache.
						ITopic topic = original.getScope().get(tId);
						if (topic == null)
							topic = (ITopic) getPojoCache().get(tId);
						// The topic BO may return a different topic map instance, so the variable
						// is reassigned. After cloning it, mergeMap is expected to contain an
						// entry for tId, and the next line reads that entry back.
						topicMap = getBOProvider().getTopicBO().cloneInternal(topic, topicMap, mergeMap);
						topic2 = (ITopic) mergeMap.get(tId);
					}
					// Each theme gets its own scope-map row for the clone's id; the first failed
					// insert rolls back all rows written so far in this connection and aborts.
					if (getDAOProvider().getScopeMapDAO().addMap(clone.getId(), topic2.getId())) {
						clone.getScope().put(topic2);
					} else {
						getDAOProvider().rollback();
						throw new IllegalArgumentException("Unable to clone Association with id=[" + original.getId() + "]: Unable to add scope");
					}
				}
				// Both the clone and the possibly replaced topic map are registered as shareable
				// after all themes have been added, so the cache holds their updated state.
				getPojoCache().addShareable((Cacheable) clone);
				getPojoCache().addShareable((Cacheable) topicMap);
			} catch (InstantiationException e) {
				throw new DataAccessException("Unable to clone scoped Construct with id=[" + original.getId() + "]", e);
			} catch (IllegalAccessException e) {
				throw new DataAccessException("Unable to clone scoped Construct with id=[" + original.getId() + "]", e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException("Unable to clone scoped Construct with id=[" + original.getId() + "]", e);
			} catch (SQLException e) {
				getDAOProvider().rollback();
				throw new DataAccessException("Unable to clone scoped Construct with id=[" + original.getId() + "]", e);
			} finally {
				getDAOProvider().closeConnection();
			}
		}
		// The result comes from the cache by id, not from the clone argument, so callers get the
		// cached instance.
		return (IScoped) getPojoCache().get(clone.getId());
	}

	/**
	 * Compares only the sets of theme ids; for example, scopes {a,b} and {b,a} are equal, while
	 * {a} and {a,b} are not. Other properties of the constructs play no part here.
	 */
	public boolean formallyEqual(IScoped pojo1, IScoped pojo2) {
		if (log.isDebugEnabled()) log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		
		Set<String> scope1 = pojo1.getScope().getAllKeys();
		Set<String> scope2 = pojo2.getScope().getAllKeys();
		
		return CollectionHelper.equalValueSets(scope1, scope2);
	}

	/**
	 * Moves into pojo1 every theme of pojo2 that pojo1 lacks, by re-pointing the scope-map row
	 * from pojo2's id to pojo1's. Example: pojo1 {a} and pojo2 {a,b} leave pojo1 with {a,b}; only
	 * b's row moves, and the row for a stays under pojo2's id. pojo2's in-memory scope is not
	 * changed.
	 */
	public IScoped mergeInternal(IScoped pojo1, IScoped pojo2) {
		if (log.isDebugEnabled()) log.debug("mergeInternal(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		
		String pojoId1 = pojo1.getId();
		String pojoId2 = pojo2.getId();
		if (!pojo2.getScope().isEmpty()) {
			try {
				getDAOProvider().openConnection();
				
				// The loop runs over getClonedKeys() rather than getAllKeys() while the scopes are
				// being changed.
				for (String sId : pojo2.getScope().getClonedKeys()) {
					if (!pojo1.getScope().getAllKeys().contains(sId)) {
						// Delete then insert: if either step fails, the transaction is rolled back
						// so the theme is neither lost nor doubled.
						if (getDAOProvider().getScopeMapDAO().removeMap(pojoId2, sId)) {
							if (getDAOProvider().getScopeMapDAO().addMap(pojoId1, sId)) {
								ITopic sTopic = pojo2.getScope().get(sId);
								// The scope may carry only the theme id without a loaded topic, so
								// the id form of put is used as a fallback.
								if (sTopic != null) {
									pojo1.getScope().put(sTopic);
								} else {
									pojo1.getScope().put(sId);
								}
							} else {
								getDAOProvider().rollback();
								throw new IllegalArgumentException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]: can not merge scopes");
							}
						} else {
							getDAOProvider().rollback();
							throw new IllegalArgumentException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]: can not merge scopes");
						}
					}
				}
			} catch (InstantiationException e) {
				throw new DataAccessException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]", e);
			} catch (IllegalAccessException e) {
				throw new DataAccessException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]", e);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]", e);
			} catch (SQLException e) {
				getDAOProvider().rollback();
				throw new DataAccessException("Unable to merge scoped Constructs with ids=[" + pojoId1 + ", " + pojoId2 + "]", e);
			} finally {
				getDAOProvider().closeConnection();
			}
		}
		// Like cloneInternal, returns the cached instance for pojo1's id rather than the argument.
		return (IScoped) getPojoCache().get(pojoId1);
	}

	/**
	 * Finds constructs of the given interface whose scope matches scopeIds. With matchAll the
	 * DAO's exact-scope query is used, otherwise its any-of query. Any other class is rejected
	 * with IllegalArgumentException.
	 */
	public <T extends IScoped> Set<T> getAllForScope(Class<T> clazz, String[] scopeIds, boolean matchAll) {
		try {
			getDAOProvider().openConnection();
			
			String[] resultIds = null; 
			Set<T> results = new HashSet<T>();
			
			if (clazz.equals(IAssociation.class)) {
				if (matchAll) {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForExactScope(scopeIds, TableRegister.ASSOCIATION);
				} else {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForAnyOfScope(scopeIds, TableRegister.ASSOCIATION);
				}
			} else if (clazz.equals(IName.class)) {
				if (matchAll) {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForExactScope(scopeIds, TableRegister.NAME);
				} else {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForAnyOfScope(scopeIds, TableRegister.NAME);
				}
			} else if (clazz.equals(IOccurrence.class)) {
				if (matchAll) {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForExactScope(scopeIds, TableRegister.OCCURRENCE);
				} else {
					resultIds = getDAOProvider().getScopeMapDAO().getScopedIdsForAnyOfScope(scopeIds, TableRegister.OCCURRENCE);
				}
			} else if (clazz.equals(IVariant.class)) {
				// The searching is done in an inverse mode
				Set<String> variantIds = new HashSet<String>(Arrays.asList(getDAOProvider().getScopeMapDAO().getScopedIdsForAnyOfScope(scopeIds, TableRegister.VARIANT)));
				// Variants are also affected through their parent name's scope, so names carrying
				// any requested theme are fetched as well.
				String[] nameIds = getDAOProvider().getScopeMapDAO().getScopedIdsForAnyOfScope(scopeIds, TableRegister.NAME);
				HashMap<IVariant<?>, Set<String>> variantsByScope = new HashMap<IVariant<?>, Set<String>>();
				// Each variant of a matching name gets a full scope made of its own themes plus
				// the name's themes.
				for (String nId : nameIds) {
					IName n = (IName) getPojoCache().get(nId);
					for (IVariant<?> v : n.getVariants()) {
						Set<String> scope = new HashSet<String>(v.getScope().getAllKeys());
						scope.addAll(n.getScope().getAllKeys());
						variantsByScope.put(v, scope);
						// Dropping the id here leaves in variantIds only those variants whose
						// parent name did not match, so no variant is processed twice.
						variantIds.remove(v.getId());
					}
				}
				// These variants matched through their own scope, and their parent's themes still
				// have to be added to their full scope.
				for (String vId : variantIds) {
					IVariant<?> v = (IVariant<?>) getPojoCache().get(vId);
					Set<String> scope = new HashSet<String>(v.getScope().getAllKeys());
					// The parent reference may not be loaded yet, in which case the name is
					// resolved from the cache by the reference's id.
					IName parent = v.getParent().get();
					if (parent == null) {
						parent = (IName) getPojoCache().get(v.getParent().getId());
					}
					scope.addAll(parent.getScope().getAllKeys());
					variantsByScope.put(v, scope);
				}
				// Now check if the variant is really conform to the scope
				Set<String> scopeIdSet = new HashSet<String>(Arrays.asList(scopeIds));
				// Candidates were gathered with any-of queries, so the exact test happens here.
				// Example: scopeIds {x,y}, name scope {x} and variant scope {y} give a full scope
				// {x,y}, which passes with matchAll.
				for (IVariant<?> v : variantsByScope.keySet()) {
					Set<String> fullScope = variantsByScope.get(v);
					if (matchAll) {
						if (fullScope.containsAll(scopeIdSet))
							results.add((T) v);
					} else {
						if (!Collections.disjoint(fullScope, scopeIdSet)) {
							results.add((T) v);
						}
					}
				}
				
				// Returns from inside the try, so the finally block still closes the connection.
				return results;
			} else {
				throw new IllegalArgumentException("Unhandled class for getAllForScope(): " + clazz);
			}
			
			// Only the association, name and occurrence branches reach this point; each id becomes
			// the pojo the cache returns for it.
			for (String id : resultIds) {
				results.add((T) getPojoCache().get(id));
			}
			
			return results;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get all Associations for Scope=[" + scopeIds + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get all Associations for Scope=[" + scopeIds + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get all Associations for Scope=[" + scopeIds + "]", e);
		} catch (SQLException e) {
			// Read-only path: SQL failures are wrapped without a rollback.
			throw new DataAccessException("Unable to get all Associations for Scope=[" + scopeIds + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Looks up constructs of the requested interface that carry themeId in their scope, using the
	 * scope-map table for that construct type. Any other class is rejected with
	 * IllegalArgumentException.
	 */
	public <T extends IScoped> Set<T> getAllForTheme(Class<T> clazz, String themeId) {
		try {
			getDAOProvider().openConnection();

			Set<T> results = new HashSet<T>();
			String[] ids = null;
			if (clazz.equals(IAssociation.class)) {
				ids = getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(themeId, TableRegister.ASSOCIATION);
			} else if (clazz.equals(IName.class)) {
				ids = getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(themeId, TableRegister.NAME);
			} else if (clazz.equals(IOccurrence.class)) {
				ids = getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(themeId, TableRegister.OCCURRENCE);
			} else if (clazz.equals(IVariant.class)) {
				ids = getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(themeId, TableRegister.VARIANT);
			} else {
				throw new IllegalArgumentException("Unhandled class for getAllForTheme(): " + clazz);
			}
			
			// The result is a HashSet, so ids that resolve to equal pojos collapse into one
			// element.
			for (String id : ids) {
				results.add((T) getPojoCache().get(id));
			}
			
			return results;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get Occurrences for Theme id=[" + themeId + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get Occurrences for Theme id=[" + themeId + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get Occurrences for Theme id=[" + themeId + "]", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get Occurrences for Theme id=[" + themeId + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
	
	/**
	 * Computes the constructs of one type in the topic map that have no theme, as the topic map's
	 * ids of that type minus the scoped ids the DAO returns for a null theme.
	 */
	public <T extends IScoped> Set<T> getAllInUnconstrainedScope(Class<T> clazz, String topicMapId) {
		try {
			getDAOProvider().openConnection();
			List<String> allForTopicMap = null;
			List<String> allScoped = null;
			
			if (clazz.equals(IAssociation.class)) {
				// The fixed-size Arrays.asList view is copied into an ArrayList because removeAll
				// below must be able to delete elements.
				allForTopicMap = new ArrayList<String>(Arrays.asList(getDAOProvider().getConstructDAO().getAllForTopicMapId(topicMapId, TableRegister.ASSOCIATION)));
				// This list is only read, so the fixed-size Arrays.asList view is enough.
				allScoped = Arrays.asList(getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(null, TableRegister.ASSOCIATION));
			} else if (clazz.equals(IName.class)) {
				allForTopicMap = new ArrayList<String>(Arrays.asList(getDAOProvider().getConstructDAO().getAllForTopicMapId(topicMapId, TableRegister.NAME)));
				allScoped = Arrays.asList(getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(null, TableRegister.NAME));
			} else if (clazz.equals(IOccurrence.class)) {
				allForTopicMap = new ArrayList<String>(Arrays.asList(getDAOProvider().getConstructDAO().getAllForTopicMapId(topicMapId, TableRegister.OCCURRENCE)));
				allScoped = Arrays.asList(getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(null, TableRegister.OCCURRENCE));
			} else if (clazz.equals(IVariant.class)) {
				allForTopicMap = new ArrayList<String>(Arrays.asList(getDAOProvider().getConstructDAO().getAllForTopicMapId(topicMapId, TableRegister.VARIANT)));
				allScoped = Arrays.asList(getDAOProvider().getScopeMapDAO().getScopedIdsForConstructType(null, TableRegister.VARIANT));
			} else {
				throw new IllegalArgumentException("Unhandled class for getAllInUnconstrainedScope(): " + clazz);
			}
			
			// removeAll deletes every occurrence of each scoped id; for example, [n1,n2,n3] minus
			// [n2] leaves [n1,n3].
			allForTopicMap.removeAll(allScoped);
			
			Set<T> result = new HashSet<T>();
			
			// The remaining ids are resolved through the cache, so the returned pojos are cached
			// instances.
			for (String id : allForTopicMap) {
				result.add((T) getPojoCache().get(id));
			}
			
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to get all Constructs in the unconstrained scope", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to get all Constructs in the unconstrained scope", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to get all Constructs in the unconstrained scope", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to get all Constructs in the unconstrained scope", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}
}
