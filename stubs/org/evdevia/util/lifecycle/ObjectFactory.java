/*
 * Stand-in for org.evdevia.util.lifecycle.ObjectFactory of the maker's util library, which no
 * registry serves; written from tm2jdbc's callers, which use it only as a type. A factory that hands
 * out objects by key (see impl.ReflectionRecycler).
 */
package org.evdevia.util.lifecycle;

public interface ObjectFactory<K> {
}
