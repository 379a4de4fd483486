/*
 * Checks the type-instance index after reopen. It finds topics by one type, by several types with
 * true for all and false for any, and untyped topics through null. It also lists the types in use
 * for topics, associations, roles, occurrences and names. An untyped name is expected to carry the
 * topic with subject identifier SubjectIdentifier.TOPIC_NAME, which the test fetches to predict
 * the results.
 */
package org.evdevia.tm2jdbc.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.evdevia.tm2jdbc.voc.uri.SubjectIdentifier;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.Construct;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.index.TypeInstanceIndex;

class TypeInstanceIndexTest extends TopicMapTestBase {

	/** Topics by type (one, several all / any, none), topic types; constructs by type, their types. */
	@Test
	void findsByType() throws Exception {
		Topic k1 = map.createTopic();
		Topic k2 = map.createTopic();
		Topic a = map.createTopic();
		Topic b = map.createTopic();
		Topic c = map.createTopic();
		a.addType(k1);
		b.addType(k1);
		b.addType(k2);
		c.addType(k2);
		Association assoc = map.createAssociation(k1);
		// k1 and k2 serve both as topic types and as construct types, so each type list below is
		// read per kind.
		Role role = assoc.createRole(k2, a);
		Occurrence occ = a.createOccurrence(k1, "o");
		Name typed = a.createName(k2, "typed");
		Name untyped = a.createName("untyped");
		reopen();
		TypeInstanceIndex index = map.getIndex(TypeInstanceIndex.class);
		index.open();
		Topic nameType = map.getTopicBySubjectIdentifier(map.createLocator(SubjectIdentifier.TOPIC_NAME.toString()));

		// a and b have k1; only b has both k1 and k2; asking for any of them adds c.
		assertEquals(ids(a, b), ids(index.getTopics(k1)));
		assertEquals(ids(b), ids(index.getTopics(new Topic[] { k1, k2 }, true)));
		assertEquals(ids(a, b, c), ids(index.getTopics(new Topic[] { k1, k2 }, false)));
		// The untyped topics are k1, k2 and nameType, because a, b and c all have types.
		assertEquals(ids(k1, k2, nameType), ids(index.getTopics((Topic) null)));
		assertEquals(ids(k1, k2), ids(index.getTopicTypes()));
		assertThrows(IllegalArgumentException.class, () -> index.getTopics(new Topic[0], true));

		assertEquals(ids(assoc), ids(index.getAssociations(k1)));
		assertEquals(ids(k1), ids(index.getAssociationTypes()));
		assertEquals(ids(role), ids(index.getRoles(k2)));
		assertEquals(ids(k2), ids(index.getRoleTypes()));
		assertEquals(ids(occ), ids(index.getOccurrences(k1)));
		assertEquals(ids(k1), ids(index.getOccurrenceTypes()));
		assertEquals(ids(typed), ids(index.getNames(k2)));
		assertEquals(ids(untyped), ids(index.getNames(nameType)));
		// The name types are k2 from typed and nameType from untyped.
		assertEquals(ids(k2, nameType), ids(index.getNameTypes()));
		assertTrue(index.getNames(k1).isEmpty());
		// The core types every construct, so null (untyped) finds none.
		assertTrue(index.getAssociations(null).isEmpty());
		assertTrue(index.getNames(null).isEmpty());
	}

	/** Compared by id: the topics changed after these wrappers were made, and topics are equal by value. */
	private static Set<String> ids(Construct... constructs) {
		return ids(Arrays.asList(constructs));
	}

	/**
	 * Collects the ids into a set, so order and duplicates do not affect the comparison.
	 */
	private static Set<String> ids(Collection<? extends Construct> constructs) {
		return constructs.stream().map(Construct::getId).collect(Collectors.toSet());
	}
}
