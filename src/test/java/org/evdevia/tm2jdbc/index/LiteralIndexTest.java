/*
 * Checks the literal index, which finds names by string and finds occurrences and variants by
 * string, by locator or by value with a datatype, limited to the map the index came from. Values
 * are stored, the map is reopened, and the index is opened before any query. Further tests cover
 * dateTime values, the index lifecycle and null arguments.
 */
package org.evdevia.tm2jdbc.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.Set;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.evdevia.tm2jdbc.voc.DataType;
import org.junit.jupiter.api.Test;
import org.tmapi.core.Construct;
import org.tmapi.core.Locator;
import org.tmapi.core.Name;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.index.LiteralIndex;

class LiteralIndexTest extends TopicMapTestBase {

	private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	/** Names, occurrences and variants by string, by locator and by value with datatype, in this map only. */
	@Test
	void findsByValue() throws Exception {
		Topic topic = map.createTopic();
		Topic type = map.createTopic();
		Locator loc = map.createLocator("http://example.org/x");
		Locator integer = map.createLocator(XSD + "integer");
		Name name = topic.createName("Puccini");
		topic.createName("Verdi");
		// Same text as loc's reference but stored as a string, so string and locator lookups must
		// tell these two apart.
		Construct oString = topic.createOccurrence(type, "http://example.org/x");
		Construct oLocator = topic.createOccurrence(type, loc);
		Construct oInteger = topic.createOccurrence(type, "42", integer);
		Construct vString = name.createVariant("http://example.org/x", type);
		Construct vLocator = name.createVariant(loc, type);
		Construct vInteger = name.createVariant("42", integer, type);
		Locator javaObject = map.createLocator(DataType.SERIALIZED_OBJECT.toString());
		// An occurrence and a variant with the serialized-object datatype exercise the BLOB-backed
		// path checked further down.
		Construct oObject = topic.createOccurrence(type, "an object", javaObject);
		Construct vObject = topic.createName("Rossini").createVariant("an object", javaObject, type);
		// The same values in another map are not this map's.
		TopicMap other = system.createTopicMap("http://example.org/other");
		Topic stranger = other.createTopic();
		stranger.createOccurrence(stranger, "42", integer);
		stranger.createName("Puccini").createVariant(other.createLocator("http://example.org/x"), stranger);
		// Queries follow reopen, so matches come from what was stored.
		reopen();

		LiteralIndex index = map.getIndex(LiteralIndex.class);
		index.open();
		// Only this map's Puccini is found; the stranger's name in the other map is left out.
		assertEquals(Set.of(name), Set.copyOf(index.getNames("Puccini")));
		assertEquals(Set.of(oString), Set.copyOf(index.getOccurrences("http://example.org/x")));
		assertEquals(Set.of(oLocator), Set.copyOf(index.getOccurrences(map.createLocator("http://example.org/x"))));
		// Value and datatype must both match: 42 as integer finds oInteger, and the other map's
		// integer 42 is excluded.
		assertEquals(Set.of(oInteger), Set.copyOf(index.getOccurrences("42", integer)));
		assertEquals(Set.of(vString), Set.copyOf(index.getVariants("http://example.org/x")));
		assertEquals(Set.of(vLocator), Set.copyOf(index.getVariants(map.createLocator("http://example.org/x"))));
		assertEquals(Set.of(vInteger), Set.copyOf(index.getVariants("42", integer)));
		// BLOB-backed values are compared by id: a BLOBWrapper read back is not equal to the one stored.
		assertEquals(oObject.getId(), index.getOccurrences("an object", javaObject).iterator().next().getId());
		assertEquals(vObject.getId(), index.getVariants("an object", javaObject).iterator().next().getId());
		// The same value with another datatype is no match.
		assertTrue(index.getOccurrences("42", map.createLocator(XSD + "string")).isEmpty());
		assertTrue(index.getNames("Bizet").isEmpty());
		Collection<Name> names = index.getNames("Verdi");
		// The returned collection cannot be modified.
		assertThrows(UnsupportedOperationException.class, () -> names.clear());
	}

	/** Occurrences and variants by a dateTime value: the same instant in another zone is another value. */
	@Test
	void findsByDateTime() throws Exception {
		Topic topic = map.createTopic();
		Locator dateTime = map.createLocator(XSD + "dateTime");
		Construct occurrence = topic.createOccurrence(topic, "2024-05-06T07:08:09+02:00", dateTime);
		Construct variant = topic.createName("Tosca").createVariant("2024-05-06T07:08:09+02:00", dateTime, topic);
		// 05:08:09Z is the same instant as 07:08:09+02:00 but a different lexical value, so it
		// must not be found.
		topic.createOccurrence(topic, "2024-05-06T05:08:09Z", dateTime);
		reopen();

		LiteralIndex index = map.getIndex(LiteralIndex.class);
		index.open();
		assertEquals(Set.of(occurrence), Set.copyOf(index.getOccurrences("2024-05-06T07:08:09+02:00", dateTime)));
		assertEquals(Set.of(variant), Set.copyOf(index.getVariants("2024-05-06T07:08:09+02:00", dateTime)));
	}

	/** Index open, isOpen, reindex and close as AbstrIndex writes them; null values are refused. */
	@Test
	void lifecycleAndNulls() throws Exception {
		LiteralIndex index = map.getIndex(LiteralIndex.class);
		// A fetched index starts closed and reports auto-update once open.
		assertTrue(!index.isOpen());
		index.open();
		assertTrue(index.isOpen());
		assertTrue(index.isAutoUpdated());
		index.reindex();
		// A null value or datatype throws IllegalArgumentException rather than returning an empty
		// result.
		assertThrows(IllegalArgumentException.class, () -> index.getNames(null));
		assertThrows(IllegalArgumentException.class, () -> index.getOccurrences("1", null));
		index.close();
		assertTrue(!index.isOpen());
		// A closed index cannot be opened or reindexed again, so a fresh one must be fetched with
		// getIndex.
		assertThrows(IllegalStateException.class, () -> index.open());
		assertThrows(IllegalStateException.class, () -> index.reindex());

		LiteralIndex other = map.getIndex(LiteralIndex.class);
		other.open();
		// Closing the map closes indexes still open on it, and after that getIndex refuses with
		// IllegalArgumentException.
		map.close();
		assertTrue(!other.isOpen());
		assertThrows(IllegalArgumentException.class, () -> map.getIndex(LiteralIndex.class));
	}
}
