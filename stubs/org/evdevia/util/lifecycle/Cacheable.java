/*
 * Stand-in for org.evdevia.util.lifecycle.Cacheable of the maker's util library, which no registry
 * serves; written from tm2jdbc's callers. An object a Cache shares: it names the key it is filed
 * under and can take over the state of a second copy of itself.
 */
package org.evdevia.util.lifecycle;

public interface Cacheable<K> {

	/**
	 * @return the key the object is filed under in a cache
	 */
	K getKey();

	/**
	 * Takes over the state of another copy of this object; null is ignored.
	 * 
	 * @throws UnsupportedOperationException if the object cannot be merged into this one
	 */
	void merge(Cacheable<K> object) throws UnsupportedOperationException;
}
