/*
 * Copies any collection into a read-only set, collapsing duplicates, so [a, b, a] becomes {a, b};
 * a null input throws NullPointerException in the loop.
 */
package org.evdevia.tm2jdbc.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class CollectionCloner {

	public static <T>Set<T> clone(Collection<T> input) {
		Set<T> result = new HashSet<T>();
		for(T o: input) {
			result.add(o);
		}
		return Collections.unmodifiableSet(result);
	}
	
}
