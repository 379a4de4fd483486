/*
 * Exercises a topic map's identity handling. Topics are created plainly or by item identifier,
 * subject identifier or subject locator, then looked up by each of these and by id. Further tests
 * add and remove identifiers and types, put item identifiers on names, associations and the map,
 * check clashes with automerge off, and remove or close a map. Most tests check state once live
 * and again after reopen, comparing ids across the reopen.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.evdevia.tm2jdbc.voc.FeatureString;
import org.evdevia.tm2jdbc.voc.PropertyKey;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Association;
import org.tmapi.core.Construct;
import org.tmapi.core.IdentityConstraintException;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.TopicMapSystem;
import org.tmapi.core.TopicMapSystemFactory;

class TopicMapTest extends TopicMapTestBase {

	/**
	 * Builds every locator under one base IRI, so two calls with the same suffix give locators the
	 * assertions treat as equal.
	 */
	private Locator loc(String iri) {
		return map.createLocator("http://example.org/" + iri);
	}

	@Test
	void topicsByEachIdentityAndTheirLookups() throws Exception {
		Topic plain = map.createTopic();
		Topic byIid = map.createTopicByItemIdentifier(loc("iid"));
		Topic bySid = map.createTopicBySubjectIdentifier(loc("sid"));
		Topic bySlo = map.createTopicBySubjectLocator(loc("slo"));
		assertEquals(Set.of(plain, byIid, bySid, bySlo), map.getTopics());
		assertEquals(bySid, map.getTopicBySubjectIdentifier(loc("sid")));
		assertEquals(bySlo, map.getTopicBySubjectLocator(loc("slo")));
		// Identifier kinds are kept apart: a subject locator is not found as a subject identifier.
		assertNull(map.getTopicBySubjectIdentifier(loc("slo")));
		assertEquals(byIid, map.getConstructByItemIdentifier(loc("iid")));
		assertEquals(plain, map.getConstructById(plain.getId()));
		assertNull(map.getConstructById("no such id"));
		assertEquals(map, plain.getTopicMap());
		// A null identifier is a model error, not a null result.
		assertThrows(ModelConstraintException.class, () -> map.createTopicBySubjectIdentifier(null));

		reopen();
		// Still four topics after reopen, so storing added or lost none.
		assertEquals(4, map.getTopics().size());
		assertEquals(bySid.getId(), map.getTopicBySubjectIdentifier(loc("sid")).getId());
		assertEquals(bySlo.getId(), map.getTopicBySubjectLocator(loc("slo")).getId());
		assertEquals(byIid.getId(), map.getConstructByItemIdentifier(loc("iid")).getId());
		assertEquals(plain.getId(), map.getConstructById(plain.getId()).getId());
	}

	@Test
	void topicIdentifiersAndTypes() throws Exception {
		Topic topic = map.createTopic();
		Topic type = map.createTopic();
		topic.addSubjectIdentifier(loc("sid"));
		topic.addSubjectLocator(loc("slo"));
		topic.addItemIdentifier(loc("iid"));
		topic.addType(type);
		assertEquals(Set.of(loc("sid")), topic.getSubjectIdentifiers());
		assertEquals(Set.of(loc("slo")), topic.getSubjectLocators());
		assertTrue(topic.getItemIdentifiers().contains(loc("iid")));
		assertEquals(Set.of(type), topic.getTypes());

		reopen();
		Topic read = map.getTopicBySubjectIdentifier(loc("sid"));
		assertEquals(Set.of(loc("slo")), read.getSubjectLocators());
		assertTrue(read.getItemIdentifiers().contains(loc("iid")));
		// The type read back is matched to the original by id.
		assertEquals(Set.of(type.getId()), Set.of(read.getTypes().iterator().next().getId()));

		read.removeSubjectIdentifier(loc("sid"));
		read.removeSubjectLocator(loc("slo"));
		read.removeItemIdentifier(loc("iid"));
		read.removeType(read.getTypes().iterator().next());
		assertTrue(read.getSubjectIdentifiers().isEmpty());
		assertTrue(read.getSubjectLocators().isEmpty());
		assertFalse(read.getItemIdentifiers().contains(loc("iid")));
		assertTrue(read.getTypes().isEmpty());
		// The removals hold, so the slo locator no longer finds a topic.
		assertNull(map.getTopicBySubjectLocator(loc("slo")));
	}

	@Test
	void itemIdentifiersOnOtherConstructs() throws Exception {
		Topic topic = map.createTopic();
		Name name = topic.createName("name");
		Association association = map.createAssociation(topic);
		name.addItemIdentifier(loc("name"));
		association.addItemIdentifier(loc("association"));
		map.addItemIdentifier(loc("map"));
		// An item identifier already on the name cannot be given to the association; the exception
		// names the name as the existing holder.
		IdentityConstraintException e = assertThrows(IdentityConstraintException.class,
				() -> association.addItemIdentifier(loc("name")));
		assertEquals(name, e.getExisting());

		reopen();
		assertEquals(name.getId(), map.getConstructByItemIdentifier(loc("name")).getId());
		assertEquals(association.getId(), map.getConstructByItemIdentifier(loc("association")).getId());
		assertTrue(map.getItemIdentifiers().contains(loc("map")));
		// Removing the identifier from the construct read back frees it, and lookup by it then
		// finds nothing.
		map.getConstructByItemIdentifier(loc("name")).removeItemIdentifier(loc("name"));
		assertNull(map.getConstructByItemIdentifier(loc("name")));
	}

	@Test
	void anIdentityClashWithoutAutomerge() throws Exception {
		// A separate system on the same data source, with automerge turned off before the system
		// is built, because the feature can be set only once.
		TopicMapSystemFactory factory = TopicMapSystemFactory.newInstance();
		factory.setProperty(PropertyKey.CONNECTION_DATASOURCE.getURI(), dataSource);
		factory.setFeature(FeatureString.AUTOMERGE.getURI(), false);
		TopicMapSystem strict = factory.newTopicMapSystem();
		TopicMap strictMap = strict.createTopicMap("http://example.org/strict");
		Locator sid = strictMap.createLocator("http://example.org/sid");
		Topic first = strictMap.createTopicBySubjectIdentifier(sid);
		Topic second = strictMap.createTopic();
		// With automerge off a clash throws instead of merging, names first as the holder and
		// leaves second unchanged.
		IdentityConstraintException e = assertThrows(IdentityConstraintException.class,
				() -> second.addSubjectIdentifier(sid));
		assertEquals(first, e.getExisting());
		assertTrue(second.getSubjectIdentifiers().isEmpty());
		// an identifier the construct holds already is no clash; another topic's one is
		Locator iid = strictMap.createLocator("http://example.org/iid");
		Name name = second.createName("n");
		for (Construct c : new Construct[] { second, name }) {
			c.addItemIdentifier(iid);
			c.addItemIdentifier(iid);
			assertTrue(c.getItemIdentifiers().contains(iid));
			c.removeItemIdentifier(iid);
		}
		// An item identifier equal to another topic's subject identifier is a clash too, again
		// naming first.
		e = assertThrows(IdentityConstraintException.class, () -> second.addItemIdentifier(sid));
		assertEquals(first, e.getExisting());
	}

	@Test
	void removeAndClose() throws Exception {
		Topic topic = map.createTopic();
		Association association = map.createAssociation(topic);
		association.createRole(topic, topic);
		association.createRole(map.createTopic(), topic);
		Name name = topic.createName("n");
		name.createVariant("v1", topic);
		name.createVariant("v2", topic);
		// Removing the map, with its associations, roles, names and variants, closes it and frees
		// MAP_IRI, so a new, empty map can take that IRI.
		map.remove();
		assertTrue(((TopicMapImpl) map).isClosed());
		assertNull(system.getTopicMap(MAP_IRI));
		TopicMap again = system.createTopicMap(MAP_IRI);
		assertTrue(again.getTopics().isEmpty());
		// close marks the map closed, as remove did.
		again.close();
		assertTrue(((TopicMapImpl) again).isClosed());
	}
}
