package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.impl.ConstructPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Abstract superclass for all BOs that encapsulate classes that are
 * topic map constructs (i.e. extending {@link IConstruct}). It holds
 * the implementation of the general {@link #refresh(String)} method
 * and declares the construct-specific {@link #getInternal(IConstruct)} method.
 * 
 *
 * @param <T> the type of construct.
 */
public abstract class AbstrGenericConstructBO<T extends IConstruct> extends AbstrBO {
	private static final Log log = LogFactory.getLog(AbstrGenericConstructBO.class);

	protected AbstrGenericConstructBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}


	/**
	 * Reloads a construct from the database and updates the cache.
	 * 
	 * @param id 	ID string of the object to refresh
	 * @return	the refreshed POJO, or null if not found
	 */
	@SuppressWarnings("unchecked")
	public T refresh(String id) {
		if (log.isDebugEnabled())
			log.debug("refresh(id=["+id+"]) called");
		// The connection opened here is closed in finally on every path, including the early null
		// return.
		try {
			getDAOProvider().openConnection();
			ConstructPOJO construct = getDAOProvider().getConstructDAO().get(id);
			// A construct gone from the database is also dropped from the cache, so stale copies
			// are not served later.
			if (construct == null){
				getPojoCache().remove(id);
				return null;
			}
			T pojo = getInternal(construct);
			// The cache may merge into an instance it already holds, so the cached object is
			// returned rather than the freshly built one.
			getPojoCache().addShareable((Cacheable) pojo);
			return (T)getPojoCache().get(id);
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to refresh Association object with id="+id, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to refresh Association object with id="+id, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to refresh Association object with id="+id, e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to refresh Association object with id="+id, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Encapsulates construct-specific code for internal creation of topic map objects from construct POJOs. 
	 * 
	 * @param construct the construct POJO to encapsulate
	 * @return the encapsulation result
	 */
	public abstract T getInternal(IConstruct construct);
	
	/**
	 * Merges two constructs.
	 * 
	 * @param pojo1 first construct to be merged
	 * @param pojo2 second construct to be merged
	 * @return the result of the merge (whose ID is one of the IDs of the parameters, but not neccessary the same object!
	 */
	public abstract T mergeInternal(T pojo1, T pojo2);

	/**
	 * Checks two constructs for formal equality. If this method return true, the two constructs can be merged without
	 * losing or changing any relevant information.
	 */
	public abstract boolean formallyEqual(T pojo1, T pojo2);
}
