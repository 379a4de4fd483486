/*
 * Stand-in for org.evdevia.util.lifecycle.impl.ReflectionRecycler of the maker's util library, which
 * no registry serves; written from tm2jdbc's callers. Hands out instances of the class registered
 * for a key: one pushed back before, or a new one made through its no-arg constructor. Objects that
 * are ObjectCreatable learn this factory and their key, so they can push themselves back.
 */
package org.evdevia.util.lifecycle.impl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.evdevia.util.lifecycle.ObjectCreatable;
import org.evdevia.util.lifecycle.ObjectFactory;

public class ReflectionRecycler implements ObjectFactory<String> {

	private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
	private final Map<String, Deque<Object>> pools = new HashMap<String, Deque<Object>>();

	public synchronized void registerClass(String key, Class<?> clazz) {
		classes.put(key, clazz);
		pools.put(key, new ArrayDeque<Object>());
	}

	@SuppressWarnings("unchecked")
	public synchronized Object get(String key) {
		Class<?> clazz = classes.get(key);
		if (clazz == null)
			throw new IllegalArgumentException("No class registered for key [" + key + "]");
		Object object = pools.get(key).poll();
		if (object == null) {
			try {
				object = clazz.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Unable to instantiate " + clazz.getName(), e);
			}
			if (object instanceof ObjectCreatable) {
				((ObjectCreatable<String>) object).setObjectFactory(this);
				((ObjectCreatable<String>) object).setKey(key);
			}
		}
		return object;
	}

	public synchronized void pushBack(String key, Object object) {
		Deque<Object> pool = pools.get(key);
		if (pool == null)
			throw new IllegalArgumentException("No class registered for key [" + key + "]");
		if (!pool.contains(object))
			pool.push(object);
	}
}
