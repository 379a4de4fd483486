/*
 * Tests that associations and roles report their roles, role types, scope and the roles a topic
 * plays, and that changes of player and type move roles between those lookups and survive
 * reopen(). The second test checks which null or foreign-map arguments are refused: null lookup
 * filters with IllegalArgumentException, the rest with ModelConstraintException.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;

class AssociationTest extends ConstructTestBase {

	@Test
	void associationsAndRolesAreCreatedAndChanged() throws Exception {
		// Only association a is scoped by theme; b gets an empty scope list.
		Topic at = make("at"), at2 = make("at2"), rt1 = make("rt1"), rt2 = make("rt2"), p1 = make("p1"), p2 = make("p2"),
				theme = make("theme");
		Association a = map.createAssociation(at, theme);
		Association b = map.createAssociation(at, List.of());
		Role r1 = a.createRole(rt1, p1);
		Role r2 = a.createRole(rt2, p2);
		Role r3 = b.createRole(rt1, p2);
		assertEquals(Set.of(r1), a.getRoles(rt1));
		assertEquals(Set.of(rt1, rt2), a.getRoleTypes());
		assertEquals(Set.of(theme), a.getScope());
		// Without filters, getRolesPlayed gathers roles across associations: r2 in a and r3 in b
		// both have player p2.
		assertEquals(Set.of(r2, r3), p2.getRolesPlayed());
		assertEquals(Set.of(r3), p2.getRolesPlayed(rt1));
		// The second argument filters by association type, but a and b both have type at here, so
		// only role type rt1 narrows the result to r3.
		assertEquals(Set.of(r3), p2.getRolesPlayed(rt1, at));
		// After these three changes, r2 is played by p1 with type rt1, and b, which holds r3, has
		// type at2.
		r2.setPlayer(p1);
		r2.setType(rt1);
		b.setType(at2);
		assertEquals(Set.of(r1, r2), p1.getRolesPlayed(rt1, at));
		assertEquals(Set.of(r3), p2.getRolesPlayed());
		assertEquals(Set.of(r3), p2.getRolesPlayed(rt1, at2));
		reopen();
		assertEquals(2, get("p1").getRolesPlayed(get("rt1"), get("at")).size());
		Role r = get("p2").getRolesPlayed(get("rt1"), get("at2")).iterator().next();
		assertEquals(get("p2"), r.getPlayer());
		assertEquals(Set.of(r), r.getParent().getRoles());
		// After r2 is retyped, every role in either association has type rt1, so whichever
		// association comes first shows only rt1.
		assertEquals(Set.of(get("rt1")), map.getAssociations().iterator().next().getRoleTypes());
	}

	@Test
	void associationArgumentsAreChecked() throws Exception {
		// alien belongs to a second map in the same system, so every call that takes it must be
		// refused.
		Topic at = make("at"), p = make("p"), alien = otherMap().createTopic();
		Association a = map.createAssociation(at);
		Role r = a.createRole(at, p);
		assertThrows(ModelConstraintException.class, () -> map.createAssociation(null));
		assertThrows(ModelConstraintException.class, () -> map.createAssociation(alien));
		assertThrows(ModelConstraintException.class, () -> map.createAssociation(at, alien));
		assertThrows(ModelConstraintException.class, () -> a.createRole(null, p));
		assertThrows(ModelConstraintException.class, () -> a.createRole(at, alien));
		assertThrows(ModelConstraintException.class, () -> a.createRole(alien, p));
		assertThrows(IllegalArgumentException.class, () -> a.getRoles(null));
		assertThrows(ModelConstraintException.class, () -> a.setType(alien));
		assertThrows(ModelConstraintException.class, () -> r.setPlayer(null));
		assertThrows(ModelConstraintException.class, () -> r.setPlayer(alien));
		assertThrows(ModelConstraintException.class, () -> r.setType(alien));
		assertThrows(IllegalArgumentException.class, () -> p.getRolesPlayed(null));
		// None of the refused createRole calls added a role.
		assertEquals(Set.of(r), a.getRoles());
	}
}
