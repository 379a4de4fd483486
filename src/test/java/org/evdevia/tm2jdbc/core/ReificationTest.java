/*
 * Checks reification against the store: each of six reifiable kinds (the map, an association, a
 * role, a name, a variant, an occurrence) gets its own reifier topic, and both directions are read
 * back after reopen. Clearing or replacing a reifier must release the old topic. A second test
 * checks that a topic reifies at most one construct and that a reifier from another map is
 * refused. Topics are made and found by label through make and get, and reifier i carries the
 * label "r" + i.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Reifiable;
import org.tmapi.core.Topic;

class ReificationTest extends ConstructTestBase {

	@Test
	void everyReifiableTakesAReifier() throws Exception {
		Topic t = make("t"), type = make("type");
		Association a = map.createAssociation(type);
		Name n = t.createName("n");
		// The array order fixes the labels: the name is index 3 (r3) and the association index 1
		// (r1), which the clearing and replacing below rely on.
		Reifiable[] all = { map, a, a.createRole(type, t), n, n.createVariant("v", type), t.createOccurrence(type, "o") };
		for (int i = 0; i < all.length; i++) {
			all[i].setReifier(make("r" + i));
			assertEquals(get("r" + i), all[i].getReifier());
			assertEquals(all[i], get("r" + i).getReified());
		}
		reopen();
		t = get("t");
		n = t.getNames().iterator().next();
		// Rebuilt from the reopened map in the same order as all, so index i still pairs with "r"
		// + i; each kind exists once here, so iterator().next() picks the construct made above.
		Reifiable[] read = { map, map.getAssociations().iterator().next(), t.getRolesPlayed().iterator().next(), n,
				n.getVariants().iterator().next(), t.getOccurrences().iterator().next() };
		for (int i = 0; i < read.length; i++) {
			assertEquals(get("r" + i), read[i].getReifier());
			assertEquals(read[i], get("r" + i).getReified());
		}
		// Clearing twice is expected to be accepted, because the second call finds no reifier and
		// must not fail.
		n.setReifier(null);
		n.setReifier(null);
		assertNull(n.getReifier());
		assertNull(get("r3").getReified());
		// Replacing a reifier frees the previous one, so r1 no longer reifies anything.
		read[1].setReifier(make("new"));
		assertNull(get("r1").getReified());
		reopen();
		assertNull(get("r3").getReified());
		assertNull(get("t").getNames().iterator().next().getReifier());
		assertNull(get("r1").getReified());
		assertEquals(get("new"), map.getAssociations().iterator().next().getReifier());
	}

	@Test
	void aTopicReifiesOneConstructOnly() throws Exception {
		Topic r = make("r"), alien = otherMap().createTopic();
		Name n = make("t").createName("n");
		Association a = map.createAssociation(make("type"));
		a.setReifier(r);
		// r already reifies a, so reuse fails and a keeps r; alien belongs to another map and is
		// refused too, which leaves n without a reifier.
		assertThrows(ModelConstraintException.class, () -> n.setReifier(r));
		assertThrows(ModelConstraintException.class, () -> n.setReifier(alien));
		assertNull(n.getReifier());
		assertEquals(a, r.getReified());
	}
}
