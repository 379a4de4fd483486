/*
 * Stand-in for org.evdevia.util.lifecycle.Recyclable of the maker's util library, which no registry
 * serves; written from tm2jdbc's callers. An object that returns itself to the factory it came from.
 */
package org.evdevia.util.lifecycle;

public interface Recyclable<K> {

	void recycle();
}
