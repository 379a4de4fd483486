/*
 * Set helpers for pojos: getIdSet gathers the ids of a pojo collection into a read-only set, and
 * equalValueSets compares two such id sets by content.
 */
package org.evdevia.tm2jdbc.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IPojo;

public abstract class CollectionHelper {
	
	public static Set<String> getIdSet(Collection<? extends IPojo> pojoCollection) {
		Set<String> result = new HashSet<String>();
		for(IPojo p: pojoCollection) {
			result.add(p.getId());
		}
		return Collections.unmodifiableSet(result);
	}
	
	public static boolean equalValueSets(Set<String> set1, Set<String> set2) {
		// Equal sizes plus every element of set1 found in set2 means the sets are equal; for
		// example, {a, b} against {a, c} returns false at b.
		if(set1.size() == set2.size()) {
			for(String val: set1) {
				if(!set2.contains(val))
					return false;
			}
			return true;
		} else {
			return false;
		}
	}
}
