/*
 * Caches objects by their id through weak references, so an entry never keeps its object alive by
 * itself, and once the object is collected get returns null for that id while the key stays in the
 * map. The backing HashMap is created lazily on the first put or key query, so every method
 * tolerates a null map. put(String) reserves an id with a null reference, which get treats as
 * absent. Equality and hashing compare the backing maps, so they compare the WeakReference
 * instances, which use identity, rather than the objects they point to. Serialization writes the
 * ids only, as WeakPOJOReference does; they are read back as reserved ids.
 */
package org.evdevia.tm2jdbc.util.references;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IPojo;

/**
 * Holds weak references of POJOs in a map keyed by pojo.getId()
 */
public class WeakPOJOMap<T extends IPojo> implements Serializable {
	private static final long serialVersionUID = -3157163345645460404L;
	/**
	 * Stays null until a put or key query needs it; isEmpty, get and remove treat null as empty.
	 */
	private transient HashMap<String, WeakReference<T>> map;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(map == null ? null : new HashSet<String>(map.keySet()));
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		Set<String> ids = (Set<String>) in.readObject();
		if (ids != null)
			for (String id : ids)
				put(id);
	}

	public boolean put(T value) {
		if (map == null)
			map = new HashMap<String, WeakReference<T>>();
		// Replaces any existing entry for the same id, including a reserved one, and always
		// returns true.
		map.put(value.getId(),  new WeakReference<T>(value));
		return true;
	}
	
	public boolean put(String id) {
		if (map == null)
			map = new HashMap<String, WeakReference<T>>();
		// Returns false and leaves an existing entry alone, even one whose object has already been
		// collected.
		if (!map.containsKey(id)) {
			map.put(id, null);
			return true;
		}
		return false;
	}
	
	public T get(String id) {
		if (map != null) {
			WeakReference<T> wr = map.get(id);
			if (wr != null)
				return wr.get();
		}
		return null;
	}
	
	public Set<String> getAllKeys() {
		if (map == null)
			map = new HashMap<String, WeakReference<T>>();
		// Hands out the map's own key view, so removing through it removes entries.
		return map.keySet();
	}
	
	public Set<String> getClonedKeys() {
		if (map == null)
			map = new HashMap<String, WeakReference<T>>();
		Set<String> result = new HashSet<String>();
		for (String key: map.keySet())
			result.add(key);
		// A copy, so it is unaffected by later puts and removes and can be iterated while they
		// happen.
		return Collections.unmodifiableSet(result);
	}
	
	public void remove(String id) {
		if (map != null)
			map.remove(id);
	}

	public boolean isEmpty() {
		if (map == null)
			return true;
		// Reserved ids and entries whose objects were collected still count, so this can be false
		// while every get returns null.
		return map.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeakPOJOMap<?> other = (WeakPOJOMap<?>) obj;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		return true;
	}
	
}
