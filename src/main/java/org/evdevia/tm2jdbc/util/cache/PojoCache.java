/*
 * Caches pojos by id: when an id is missing, createNew loads the pojo through the BO register's
 * construct BO, while getCached only reads existing entries and unwraps their weak references.
 * setBORegister must be called before any entry is created, because createNew dereferences the
 * register with no null check.
 */
package org.evdevia.tm2jdbc.util.cache;

import java.lang.ref.WeakReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.register.IBORegisterInternal;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.util.lifecycle.Cacheable;
import org.evdevia.util.lifecycle.impl.AbstractCacheImpl;

public class PojoCache extends AbstractCacheImpl<String> implements IPojoCache {
	private static final Log log = LogFactory.getLog(PojoCache.class);

        private IBORegisterInternal boRegister;

	@SuppressWarnings("unchecked")
	@Override
	protected Cacheable<String> createNew(String key) {
                if (log.isDebugEnabled())
                        log.debug("createNew(key=[" + key + "]) called");
                // A null result means no object exists for the key, so creation fails with
                // IllegalArgumentException rather than caching null; the pojo must also implement
                // Cacheable, or the cast throws.
                IPojo pojo = getBORegister().getConstructBO().getPojoInternal(key);
                if (pojo == null)
                        throw new IllegalArgumentException("No object for id=[" + key + "] could be determined");
                return (Cacheable<String>) pojo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Cacheable<String> getCached(String id) {
                if (id != null) {
                        if (log.isDebugEnabled())
                                log.debug("getCached(key=[" + id + "]) called");
                        // Stored values are expected to be WeakReferences; get returns null once
                        // the pojo is collected, so null means a null id, an absent id or a
                        // collected pojo.
                        if (cache.containsKey(id))
                                return (Cacheable<String>) ((WeakReference<?>) cache.get(id)).get();
                }
                return null;
	}

	@Override
	public void remove(String id) {
                if (log.isDebugEnabled())
                        log.debug("remove(key=[" + id + "]) called");
                if (id != null && cache.containsKey(id))
                        cache.remove(id);
	}

        public void setBORegister(IBORegisterInternal boRegister) {
                this.boRegister = boRegister;
        }
        protected IBORegisterInternal getBORegister() {
                return boRegister;
        }

}
