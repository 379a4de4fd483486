/*
 * Stand-in for org.evdevia.util.lifecycle.Cache of the maker's util library, which no registry
 * serves; written from tm2jdbc's callers. A cache that shares one instance per key.
 */
package org.evdevia.util.lifecycle;

public interface Cache<K> {

	/**
	 * Files the object under its key; if an instance is already held there, the object is merged
	 * into that instance, which stays the shared one.
	 */
	void addShareable(Cacheable<K> object);

	/**
	 * @return the shared instance for the key, created if none is held; null for a null key
	 */
	Cacheable<K> get(K key);
}
