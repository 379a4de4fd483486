/*
 * Stand-in for org.evdevia.util.lifecycle.ObjectCreatable of the maker's util library, which no
 * registry serves; written from tm2jdbc's callers. An object that an ObjectFactory creates; the
 * factory tells it who made it and under which key.
 */
package org.evdevia.util.lifecycle;

public interface ObjectCreatable<K> {

	void setObjectFactory(ObjectFactory<K> factory);

	void setKey(K key);
}
