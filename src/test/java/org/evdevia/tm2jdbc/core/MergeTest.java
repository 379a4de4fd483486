package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.impl.NamePOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.StringVariantPOJO;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.Variant;

class MergeTest extends ConstructTestBase {

	/**
	 * A set counts equal values once, so checks where duplicates matter use getNames().size()
	 * instead.
	 */
	private static Set<String> values(Topic t) {
		Set<String> result = new HashSet<String>();
		for (Name n : t.getNames())
			result.add(n.getValue());
		return result;
	}

	private static Set<String> variants(Name n) {
		Set<String> result = new HashSet<String>();
		for (Variant v : n.getVariants())
			result.add(v.getValue());
		return result;
	}

	@Test
	void topicMergeInCarriesEverythingOver() throws Exception {
		// b gets every kind of link: names, occurrences, a type, identifiers, a reified construct,
		// and uses as a type, theme and role player.
		Topic a = make("a"), b = make("b"), type = make("type"), at = make("at"), rt = make("rt"), p = make("p");
		Locator iid = map.createLocator("http://x/iid");
		// a and b share a name "same" and an occurrence "o" of type type. Each pair must fold into
		// one, while b's "other" name and occurrence are added to a.
		a.createName("same");
		a.createOccurrence(type, "o");
		Name same = b.createName("same");
		same.setReifier(make("r"));
		same.createVariant("v", type);
		b.createName(type, "other");
		b.createOccurrence(type, "o").setReifier(make("ro"));
		b.createOccurrence(type, "other");
		b.addType(type);
		b.addItemIdentifier(iid);
		b.addSubjectLocator(map.createLocator("http://x/slo"));
		// p uses b as its name's type, as that name's theme and as its own type, so each of these
		// references must be moved to a.
		Name byB = p.createName(b, "by b", b);
		p.addType(b);
		Association a1 = map.createAssociation(at);
		a1.createRole(rt, a);
		a1.createRole(at, p);
		Association a2 = map.createAssociation(at);
		a2.createRole(rt, b);
		a2.createRole(at, p);
		// b reifies this association, and a reifies nothing, so a can take over the reifier role.
		map.createAssociation(type).setReifier(b);
		a.mergeIn(b);
		assertEquals(Set.of("same", "other"), values(a));
		assertEquals(Set.of(a), p.getTypes());
		assertEquals(a, byB.getType());
		assertEquals(Set.of(a), byB.getScope());
		// Three associations existed. Once b is a, a1 and a2 have the same type and the same
		// roles, so they fold into one, leaving two.
		assertEquals(2, map.getAssociations().size());
		reopen();
		a = get("a");
		assertEquals(a, get("b"));
		assertEquals(Set.of("same", "other"), values(a));
		// b's "same" name carried reifier r and variant v. The name that survives the fold keeps
		// both and now lies under a.
		Name reified = (Name) get("r").getReified();
		assertEquals("same", reified.getValue());
		assertEquals(a, reified.getParent());
		assertEquals("v", reified.getVariants().iterator().next().getValue());
		assertEquals(get("type"), ((Association) a.getReified()).getType());
		assertEquals(1, a.getNames(get("type")).size());
		assertEquals(Set.of(get("type")), a.getTypes());
		// "o" folded with a's occurrence and "other" was added, which makes two.
		assertEquals(2, a.getOccurrences().size());
		assertEquals(a, ((Occurrence) get("ro").getReified()).getParent());
		// a1 and a2 folded together, so a plays one role here and p plays one at the end.
		assertEquals(1, a.getRolesPlayed().size());
		assertEquals(Set.of(map.createLocator("http://x/a"), map.createLocator("http://x/b")), a.getSubjectIdentifiers());
		assertEquals(Set.of(map.createLocator("http://x/slo")), a.getSubjectLocators());
		assertEquals(Set.of(iid), a.getItemIdentifiers());
		p = get("p");
		assertEquals(Set.of(a), p.getTypes());
		assertEquals(a, p.getNames().iterator().next().getType());
		assertEquals(Set.of(a), p.getNames().iterator().next().getScope());
		assertEquals(2, map.getAssociations().size());
		assertEquals(1, p.getRolesPlayed().size());
	}

	@Test
	void topicMergeKeepsNamesAndOccurrencesOfOtherTypeOrScope() throws Exception {
		// Each of b's names and occurrences differs from a's in exactly one way, type or scope,
		// except the reified ones, which equal a's "n" and "o".
		Topic a = make("a"), b = make("b"), type = make("type"), theme = make("theme");
		a.createName("n");
		a.createOccurrence(type, "o");
		b.createName(type, "n");
		b.createName("n", theme);
		b.createName("n").setReifier(make("r"));
		b.createOccurrence(theme, "o");
		b.createOccurrence(type, "o", theme);
		b.createOccurrence(type, "o").setReifier(make("ro"));
		a.mergeIn(b);
		reopen();
		a = get("a");
		// The three names are a's "n" folded with b's reified one, b's typed one and b's scoped
		// one. The three occurrences are the folded one, the one typed theme and the scoped one of
		// type type.
		assertEquals(3, a.getNames().size());
		assertEquals(1, a.getNames(get("type")).size());
		assertEquals(Set.of(), ((Name) get("r").getReified()).getScope());
		assertEquals(3, a.getOccurrences().size());
		assertEquals(2, a.getOccurrences(get("type")).size());
		assertEquals(a, ((Occurrence) get("ro").getReified()).getParent());
	}

	@Test
	void aReifierReadFromTheStoreIsMerged() throws Exception {
		make("a");
		map.createAssociation(make("at")).setReifier(make("b"));
		// After reopening, b's link to the association it reifies is known only from the store,
		// and the merge must still move it to a.
		reopen();
		get("a").mergeIn(get("b"));
		assertEquals(get("a"), map.getAssociations().iterator().next().getReifier());
	}

	@Test
	void identityRulesMergeTopics() throws Exception {
		Locator iid = map.createLocator("http://x/iid"), iid2 = map.createLocator("http://x/iid2"), slo = map.createLocator("http://x/slo");
		// again is a second wrapper of topic c, fetched separately.
		Topic a = make("a"), c = make("c"), again = get("c");
		map.createTopicByItemIdentifier(iid).createName("iid");
		c.createName("sid");
		map.createTopicByItemIdentifier(iid2).createName("sid as iid");
		map.createTopicBySubjectLocator(slo).createName("slo");
		// Each of these four calls gives a an identity that another topic already has, and each of
		// those topics is merged into a. The second call matches a subject identifier, and the
		// third matches a subject identifier to an item identifier.
		a.addItemIdentifier(iid);
		a.addSubjectIdentifier(map.createLocator("http://x/c"));
		a.addSubjectIdentifier(iid2);
		a.addSubjectLocator(slo);
		assertEquals(Set.of("iid", "sid", "sid as iid", "slo"), values(a));
		// Every wrapper a program holds of a merged topic follows it.
		for (Topic t : new Topic[] { c, again }) {
			assertEquals(a.getId(), t.getId());
			assertEquals(values(a), values(t));
		}
		a.createName("n");
		reopen();
		a = get("a");
		assertEquals(Set.of("iid", "sid", "sid as iid", "slo", "n"), values(a));
		assertEquals(a, map.getConstructByItemIdentifier(iid));
		assertEquals(a, map.getTopicBySubjectLocator(slo));
		// All four topics that matched a's new identities were folded into a.
		assertEquals(2, map.getTopics().size());
	}

	@Test
	void topicMapMergeInCopiesTheOtherMap() throws Exception {
		Topic mine = make("a"), again = get("a");
		mine.createName("mine");
		// map already holds an association like the one built in other below, with type b and a
		// role of type a played by b, so the copy must fold into it.
		map.createAssociation(make("b")).createRole(get("a"), get("b"));
		TopicMap other = otherMap();
		// Topics in other that share subject identifiers with map's a and b are merged into them
		// when copied.
		Topic a = other.createTopicBySubjectIdentifier(other.createLocator("http://x/a"));
		Topic b = other.createTopicBySubjectIdentifier(other.createLocator("http://x/b"));
		a.createName("mine");
		a.createName("theirs").createVariant("v", b);
		a.createOccurrence(b, "o", b);
		a.addType(b);
		b.createName("b", a);
		other.createAssociation(b).createRole(a, b);
		other.setReifier(b);
		map.mergeIn(other);
		// Both wrappers held before the merge see the copied name.
		for (Topic t : new Topic[] { mine, again })
			assertEquals(Set.of("mine", "theirs"), values(t));
		reopen();
		assertEquals(Set.of("mine", "theirs"), values(get("a")));
		// other's "mine" folded into map's own "mine", so a has two names.
		assertEquals(2, get("a").getNames().size());
		Occurrence o = get("a").getOccurrences(get("b")).iterator().next();
		assertEquals("o", o.getValue());
		assertEquals(Set.of(get("b")), o.getScope());
		for (Name n : get("a").getNames())
			assertEquals(n.getValue().equals("theirs") ? Set.of("v") : Set.of(), variants(n));
		assertEquals(Set.of(get("b")), get("a").getTypes());
		assertEquals(Set.of(get("a")), get("b").getNames().iterator().next().getScope());
		Association assoc = map.getAssociations().iterator().next();
		assertEquals(get("b"), assoc.getType());
		assertEquals(get("b"), assoc.getRoles(get("a")).iterator().next().getPlayer());
		// There is one association because the copy folded into map's equal one.
		assertEquals(1, map.getAssociations().size());
		assertEquals(3, map.getTopics().size());
		// other still has its own topics, so mergeIn copies rather than moves.
		assertEquals(3, system.getTopicMap("http://example.org/other").getTopics().size());
		// other's reifier, b, becomes the reifier of map as map's own b.
		assertEquals(get("b"), map.getReifier());
	}

	@Test
	void topicMapMergeInFoldsEqualOccurrencesAndVariants() throws Exception {
		TopicMap other = otherMap();
		Topic a = other.createTopicBySubjectIdentifier(other.createLocator("http://x/a"));
		Topic t = other.createTopicBySubjectIdentifier(other.createLocator("http://x/t"));
		Name n = a.createName("n");
		// each value twice, so that copies meet an equal sibling wherever the sets place it
		for (int i = 0; i < 8; i++) {
			a.createOccurrence(t, "" + i % 4);
			n.createVariant("" + i % 4, t);
		}
		map.mergeIn(other);
		reopen();
		assertEquals(4, get("a").getOccurrences().size());
		assertEquals(Set.of("0", "1", "2", "3"), variants(get("a").getNames().iterator().next()));
		// This count checks what the value set above cannot: that no duplicate variant was kept.
		assertEquals(4, get("a").getNames().iterator().next().getVariants().size());
	}

	@Test
	void mergesTheCodeRefuses() throws Exception {
		Topic a = make("a"), b = make("b"), alien = otherMap().createTopic();
		map.createAssociation(make("at")).setReifier(a);
		b.createName("n").setReifier(b);
		// a and b each reify a different construct, and one topic cannot reify two, so the merge
		// is refused.
		assertThrows(ModelConstraintException.class, () -> a.mergeIn(b));
		assertThrows(ModelConstraintException.class, () -> a.mergeIn(alien));
		// Merging a topic into itself throws nothing, and the topic count below shows it removed
		// nothing.
		a.mergeIn(a);
		assertEquals(4, map.getTopics().size());
		// b still has its name, so the refused merge left it unchanged.
		assertEquals(Set.of("n"), values(get("b")));
	}

	/** The cache merges a reloaded name into the one it holds: what the other never had is kept, no set is shared. */
	@Test
	void namePojoMergeKeepsWhatTheOtherNeverHad() {
		NamePOJO held = new NamePOJO(), bare = new NamePOJO(), loaded = new NamePOJO();
		StringVariantPOJO v1 = new StringVariantPOJO(), v2 = new StringVariantPOJO();
		v1.setId("v1");
		v2.setId("v2");
		held.getScope().put("th");
		held.getVariants().add(v1);
		// bare never got a scope entry or a variant, so held keeps th and v1.
		held.merge(bare);
		assertEquals(Set.of("th"), held.getScope().getAllKeys());
		assertEquals(Set.of(v1), held.getVariants());
		loaded.getVariants().add(v2);
		// loaded has a variant set of its own, so that set replaces held's v1 instead of being
		// added to it. held ends with an equal set that is not the same object.
		held.merge(loaded);
		assertEquals(Set.of(v2), held.getVariants());
		assertNotSame(loaded.getVariants(), held.getVariants());
		// Constructs without item identifiers are equal whether or not their set was made.
		NamePOJO plain = new NamePOJO(), touched = new NamePOJO();
		touched.getItemIdentifiers();
		assertEquals(plain, touched);
	}
}
