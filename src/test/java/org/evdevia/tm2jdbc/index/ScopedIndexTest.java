/*
 * Checks one map's scoped index after reopen. It covers the themes used by each construct kind and
 * finds constructs by one theme, by empty scope through a null theme, and by several themes, where
 * true asks for all of them and false for any. Constructs and themes in a second map are present
 * to prove they stay out of the results.
 */
package org.evdevia.tm2jdbc.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.Variant;
import org.tmapi.index.ScopedIndex;

class ScopedIndexTest extends TopicMapTestBase {

	/** This map's themes of each kind, constructs by one theme, by none, and by several (all / any). */
	@Test
	void findsByTheme() throws Exception {
		Topic topic = map.createTopic();
		Topic type = map.createTopic();
		Topic t1 = map.createTopic();
		Topic t2 = map.createTopic();
		Topic t3 = map.createTopic();
		// a12 has themes t1 and t2, a1 only t1, and a0 none; names and occurrences are labelled
		// the same way.
		Association a12 = map.createAssociation(type, t1, t2);
		Association a1 = map.createAssociation(type, t1);
		Association a0 = map.createAssociation(type);
		Name n12 = topic.createName("n12", t1, t2);
		Name n0 = topic.createName("n0");
		Occurrence o2 = topic.createOccurrence(type, "o2", t2);
		Occurrence o0 = topic.createOccurrence(type, "o0");
		// v3 sits on the unscoped n0 and v123 on n12, so v123's full scope is t1, t2 and t3.
		Variant v3 = n0.createVariant("v3", t3);
		Variant v123 = n12.createVariant("v123", t3);
		// Themes used in another map are not this map's.
		TopicMap other = system.createTopicMap("http://example.org/other");
		Topic stranger = other.createTopic();
		other.createAssociation(stranger, stranger);
		stranger.createName("x", stranger);
		stranger.createOccurrence(stranger, "o", stranger);
		reopen();
		ScopedIndex index = map.getIndex(ScopedIndex.class);
		index.open();

		assertEquals(Set.of(t1, t2), Set.copyOf(index.getAssociationThemes()));
		assertEquals(Set.of(t1, t2), Set.copyOf(index.getNameThemes()));
		assertEquals(Set.of(t2), Set.copyOf(index.getOccurrenceThemes()));
		// Variant themes take in t1 and t2 from n12 as well as t3.
		assertEquals(Set.of(t1, t2, t3), Set.copyOf(index.getVariantThemes()));

		assertEquals(Set.of(a12, a1), Set.copyOf(index.getAssociations(t1)));
		assertEquals(Set.of(a0), Set.copyOf(index.getAssociations((Topic) null)));
		assertEquals(Set.of(a12), Set.copyOf(index.getAssociations(new Topic[] { t1, t2 }, true)));
		// With all of {t1, t2} required only a12 matches; with any of them a12 and a1 match.
		assertEquals(Set.of(a12, a1), Set.copyOf(index.getAssociations(new Topic[] { t1, t2 }, false)));
		assertEquals(Set.of(n12), Set.copyOf(index.getNames(t2)));
		assertEquals(Set.of(n0), Set.copyOf(index.getNames((Topic) null)));
		assertEquals(Set.of(n12), Set.copyOf(index.getNames(new Topic[] { t1, t3 }, false)));
		// t3 is used only by variants, so no name has both t1 and t3, while the any-of lookup
		// still finds n12 through t1.
		assertEquals(Set.of(), Set.copyOf(index.getNames(new Topic[] { t1, t3 }, true)));
		assertEquals(Set.of(o2), Set.copyOf(index.getOccurrences(t2)));
		assertEquals(Set.of(o0), Set.copyOf(index.getOccurrences((Topic) null)));
		assertEquals(Set.of(o2), Set.copyOf(index.getOccurrences(new Topic[] { t1, t2 }, false)));
		// A variant's scope includes its name's themes.
		assertEquals(Set.of(v3, v123), Set.copyOf(index.getVariants(t3)));
		assertEquals(Set.of(v123), Set.copyOf(index.getVariants(t1)));
		assertEquals(Set.of(v123), Set.copyOf(index.getVariants(new Topic[] { t1, t3 }, true)));
		assertEquals(Set.of(v3, v123), Set.copyOf(index.getVariants(new Topic[] { t3 }, false)));
		// A null theme is refused for variants, unlike the other kinds, and an empty theme array
		// is refused as well.
		assertThrows(IllegalArgumentException.class, () -> index.getVariants((Topic) null));
		assertThrows(IllegalArgumentException.class, () -> index.getNames(new Topic[0], true));
	}
}
