/*
 * Removes each kind of construct and checks both the live view and the state read back after
 * reopen. The kinds covered are roles, associations with their roles and reifiers, names with
 * their variants, single variants and occurrences, and finally whole topics with everything they
 * carry. A second test tries to remove topics still used as type, theme, role player, reifier or
 * topic type, and expects each attempt to fail and nothing to be lost.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicInUseException;
import org.tmapi.core.Variant;

class RemovalTest extends ConstructTestBase {

	@Test
	void constructsAreRemoved() throws Exception {
		Topic t = make("t"), type = make("type"), p = make("p");
		Association a = map.createAssociation(type);
		Role r = a.createRole(type, p);
		Association b = map.createAssociation(type, type);
		// b's role and b itself get reifiers, so removing b can be checked to release both rr and
		// rb.
		b.createRole(type, t).setReifier(make("rr"));
		b.setReifier(make("rb"));
		Name n = t.createName("n", type);
		n.setReifier(make("rn"));
		n.createVariant("v", p);
		n.createVariant("w", p);
		Name kept = t.createName("kept");
		Variant v = kept.createVariant("v", type);
		kept.createVariant("kept", type);
		Occurrence o = t.createOccurrence(type, "o");
		t.createOccurrence(type, "kept");
		// Removing the role empties a and also drops the role from p's played roles.
		r.remove();
		assertEquals(Set.of(), a.getRoles());
		assertEquals(Set.of(), p.getRolesPlayed());
		b.remove();
		assertEquals(Set.of(a), map.getAssociations());
		n.remove();
		v.remove();
		o.remove();
		assertEquals(Set.of(kept), t.getNames());
		// p can be removed only now: its role is gone, and the variants scoped by p went with n.
		p.remove();
		// Removing a construct releases its reifier, so rr, rb and rn reify nothing and are no
		// longer in use, which lets them be removed.
		for (String reifier : new String[] { "rr", "rb", "rn" }) {
			assertNull(get(reifier).getReified());
			get(reifier).remove();
		}
		reopen();
		assertNull(get("p"));
		assertEquals(Set.of(), map.getAssociations().iterator().next().getRoles());
		assertEquals(Set.of(), get("t").getRolesPlayed());
		// Of the kept name's variants, v was removed and only "kept" is left; of t's occurrences,
		// o was removed and only "kept" is left.
		assertEquals("kept", get("t").getNames().iterator().next().getValue());
		assertEquals("kept", get("t").getNames().iterator().next().getVariants().iterator().next().getValue());
		assertEquals("kept", get("t").getOccurrences().iterator().next().getValue());
		assertEquals(1, get("t").getOccurrences().size());
		get("t").getNames().iterator().next().createVariant("w", get("type"));
		get("t").remove();
		reopen();
		assertNull(get("t"));
		// Six topics were made and five removed, yet two are expected, so the map holds one topic
		// that make did not create in this test.
		assertEquals(2, map.getTopics().size());
	}

	@Test
	void aTopicInUseIsNotRemoved() throws Exception {
		Topic type = make("type"), theme = make("theme"), player = make("player"), reifier = make("reifier"), typeOfTopic = make("tt");
		Topic t = make("t");
		t.addType(typeOfTopic);
		Name n = t.createName(type, "n", theme);
		map.createAssociation(make("at")).createRole(make("rt"), player);
		n.setReifier(reifier);
		for (Topic inUse : new Topic[] { type, theme, player, reifier, typeOfTopic })
			assertThrows(TopicInUseException.class, inUse::remove);
		reopen();
		assertThrows(TopicInUseException.class, get("type")::remove);
		// Type, theme, player, reifier, tt, t, at and rt make eight, so no refused removal deleted
		// anything.
		assertEquals(8, map.getTopics().size());
	}
}
