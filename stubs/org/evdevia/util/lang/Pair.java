/*
 * Stand-in for org.evdevia.util.lang.Pair of the maker's util library, which no registry serves;
 * written from tm2jdbc's callers. Two values held together.
 */
package org.evdevia.util.lang;

public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
