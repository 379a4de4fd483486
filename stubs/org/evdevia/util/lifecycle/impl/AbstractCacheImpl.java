/*
 * Stand-in for org.evdevia.util.lifecycle.impl.AbstractCacheImpl of the maker's util library, which
 * no registry serves; written from tm2jdbc's callers. Holds one shared instance per key through weak
 * references, so an instance nobody uses any more can be collected and is created again by
 * createNew on the next get.
 */
package org.evdevia.util.lifecycle.impl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.evdevia.util.lifecycle.Cache;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class AbstractCacheImpl<K> implements Cache<K> {

	/**
	 * Key to a WeakReference of the shared instance.
	 */
	protected Map<K, Object> cache = new HashMap<K, Object>();

	/**
	 * Creates the instance for a key that holds none.
	 */
	protected abstract Cacheable<K> createNew(K key);

	@Override
	public synchronized void addShareable(Cacheable<K> object) {
		if (object == null)
			return;
		Cacheable<K> held = held(object.getKey());
		if (held == null)
			cache.put(object.getKey(), new WeakReference<Cacheable<K>>(object));
		else if (held != object)
			held.merge(object);
	}

	@Override
	public synchronized Cacheable<K> get(K key) {
		if (key == null)
			return null;
		Cacheable<K> object = held(key);
		if (object == null) {
			object = createNew(key);
			cache.put(key, new WeakReference<Cacheable<K>>(object));
		}
		return object;
	}

	@SuppressWarnings("unchecked")
	private Cacheable<K> held(K key) {
		WeakReference<Cacheable<K>> reference = (WeakReference<Cacheable<K>>) cache.get(key);
		return reference == null ? null : reference.get();
	}
}
