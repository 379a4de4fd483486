/*
 * String-keyed cache that adds lookup by id without creating an entry, and explicit removal by id.
 */
package org.evdevia.tm2jdbc.util.cache;

import org.evdevia.util.lifecycle.Cache;
import org.evdevia.util.lifecycle.Cacheable;

public interface IPojoCache extends Cache<String> {
	void remove(String id);
	Cacheable<String> getCached(String id);
}
