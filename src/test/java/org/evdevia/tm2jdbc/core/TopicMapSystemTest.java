/*
 * Creates topic maps in a system and looks them up by locator and by IRI string. It also checks
 * that a map, its id and its locator survive reopen, and that its IRI stays taken.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Locator;
import org.tmapi.core.TopicMap;
import org.tmapi.core.TopicMapExistsException;

class TopicMapSystemTest extends TopicMapTestBase {

	@Test
	void createAndFindTopicMaps() throws Exception {
		Locator second = system.createLocator("http://example.org/second");
		assertEquals("http://example.org/second", second.getReference());
		TopicMap other = system.createTopicMap(second);
		assertEquals(second, other.getLocator());
		// Both maps' locators are listed: the base map under MAP_IRI and the new one.
		assertEquals(Set.of(map.getLocator(), second), system.getLocators());
		assertEquals(map.getId(), system.getTopicMap(MAP_IRI).getId());
		assertEquals(other.getId(), system.getTopicMap(second).getId());
		// An unknown IRI yields null rather than an exception.
		assertNull(system.getTopicMap("http://example.org/none"));
		assertThrows(TopicMapExistsException.class, () -> system.createTopicMap(MAP_IRI));
	}

	@Test
	void topicMapsOutliveTheSystem() throws Exception {
		String id = map.getId();
		reopen();
		assertNotNull(map);
		assertEquals(id, map.getId());
		assertEquals(MAP_IRI, map.getLocator().getReference());
		// The stored map still holds its IRI after reopen, so creating a map with that IRI again
		// clashes.
		assertThrows(TopicMapExistsException.class, () -> system.createTopicMap(MAP_IRI));
	}
}
