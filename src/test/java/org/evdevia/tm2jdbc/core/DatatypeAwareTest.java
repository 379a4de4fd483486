/*
 * Tests how occurrence and variant values of each DataType are stored, read through the typed
 * accessors, changed and read back. The create() helper builds the pair with one value and
 * datatype. The reopen(DatatypeAware[]) overload closes the system and looks each construct up
 * again by id, so every check after it reads from the database. Later tests check that a change of
 * datatype keeps the id, parent and reifier, that refused values leave the stored value alone, and
 * that TopicMap.mergeIn copies values together with their datatypes.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.voc.DataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tmapi.core.DatatypeAware;
import org.tmapi.core.Locator;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.Variant;
import org.tmapi.index.LiteralIndex;

/**
 * Values of occurrences and variants, stored, read back, changed and read back from a new
 * system. Every check runs on an occurrence and on a variant.
 */
class DatatypeAwareTest extends TopicMapTestBase {

	/**
	 * topic holds every occurrence, type is their type, theme scopes every variant, and name is
	 * the variants' parent.
	 */
	private Topic topic;
	private Topic type;
	private Topic theme;
	private Name name;

	@BeforeEach
	void constructs() {
		topic = map.createTopic();
		type = map.createTopic();
		theme = map.createTopic();
		name = topic.createName("name");
	}

	/** An occurrence and a variant of topic and name, both with value and datatype. */
	private DatatypeAware[] create(String value, DataType datatype) {
		// Index 0 is always the occurrence and index 1 the variant, which is the order the k loops
		// below rely on.
		return new DatatypeAware[] { topic.createOccurrence(type, value, map.createLocator(datatype.toString())),
				name.createVariant(value, map.createLocator(datatype.toString()), theme) };
	}

	/** The same constructs, read from a new system on the same database. */
	private DatatypeAware[] reopen(DatatypeAware[] constructs) throws Exception {
		// The base reopen() replaces map. Lookups by the old wrappers' ids must still work, so ids
		// have to stay the same across systems.
		reopen();
		DatatypeAware[] result = new DatatypeAware[constructs.length];
		for (int i = 0; i < constructs.length; i++)
			result[i] = (DatatypeAware) map.getConstructById(constructs[i].getId());
		return result;
	}

	/**
	 * The datatype is compared as the IRI string that DataType.toString gives, the same string
	 * create() uses.
	 */
	private static void assertValue(String value, DataType datatype, DatatypeAware... constructs) {
		for (DatatypeAware c : constructs) {
			assertEquals(value, c.getValue());
			assertEquals(datatype.toString(), c.getDatatype().getReference());
		}
	}

	@Test
	void text() throws Exception {
		// Without a datatype argument the value is stored with DataType.STRING.
		DatatypeAware[] c = { topic.createOccurrence(type, "hello"), name.createVariant("hello", theme) };
		assertValue("hello", DataType.STRING, c);
		for (DatatypeAware d : c)
			d.setValue("world");
		assertValue("world", DataType.STRING, reopen(c));
	}

	@Test
	void numbers() throws Exception {
		DatatypeAware[] integer = create("12345678901234567890", DataType.BIG_INTEGER);
		DatatypeAware[] i = create("42", DataType.INTEGER);
		DatatypeAware[] l = create("9000000000", DataType.LONG);
		DatatypeAware[] f = create("1.5", DataType.FLOAT);
		DatatypeAware[] d = create("3.25", DataType.DECIMAL);
		for (int k = 0; k < 2; k++) {
			// 12345678901234567890 is more than Long.MAX_VALUE (about 9.22e18), and 9000000000 is
			// more than Integer.MAX_VALUE, so each of these needs its wider accessor.
			assertEquals(new BigInteger("12345678901234567890"), integer[k].integerValue());
			assertEquals(42, i[k].intValue());
			assertEquals(9000000000L, l[k].longValue());
			assertEquals(1.5f, f[k].floatValue());
			assertEquals(new BigDecimal("3.25"), d[k].decimalValue());
			// The datatypes change within the value table of integers and of decimals.
			integer[k].setValue(BigInteger.TEN);
			// The Java type passed to setValue picks the new datatype: long 8 gives LONG, int 7
			// gives INTEGER, BigDecimal gives DECIMAL and float gives FLOAT, as the reread values
			// show.
			i[k].setValue(8L);
			l[k].setValue(7);
			f[k].setValue(new BigDecimal("0.125"));
			d[k].setValue(2.5f);
		}
		assertValue("10", DataType.BIG_INTEGER, reopen(integer));
		assertValue("8", DataType.LONG, reopen(i));
		assertValue("7", DataType.INTEGER, reopen(l));
		assertValue("0.125", DataType.DECIMAL, reopen(f));
		// 2.5 and 0.125 are exact in binary, so their lexical forms are the ones written.
		assertValue("2.5", DataType.FLOAT, reopen(d));
	}

	@Test
	void locator() throws Exception {
		Locator iri = map.createLocator("http://example.org/a");
		// Locator values carry DataType.LOCATOR, both when created and after setValue(Locator).
		DatatypeAware[] c = { topic.createOccurrence(type, iri), name.createVariant(iri, theme) };
		for (DatatypeAware d : c) {
			assertEquals(iri, d.locatorValue());
			d.setValue(map.createLocator("http://example.org/b"));
		}
		assertValue("http://example.org/b", DataType.LOCATOR, c);
		for (DatatypeAware d : reopen(c)) {
			assertEquals("http://example.org/b", d.locatorValue().getReference());
			// The string form with an explicit LOCATOR datatype must store the same thing as
			// setValue(Locator).
			d.setValue("http://example.org/c", map.createLocator(DataType.LOCATOR.toString()));
		}
		assertValue("http://example.org/c", DataType.LOCATOR, reopen(c));
	}

	@Test
	void dateAndTime() throws Exception {
		// Only dateTime is changed; date and time are checked for the form in which they read
		// back.
		DatatypeAware[] dateTime = create("2024-05-06T07:08:09+02:00", DataType.DATE_TIME);
		DatatypeAware[] date = create("2024-05-06", DataType.DATE);
		DatatypeAware[] time = create("07:08:09Z", DataType.TIME);
		for (int k = 0; k < 2; k++) {
			dateTime[k].setValue("2025-01-02T03:04:05Z", map.createLocator(DataType.DATE_TIME.toString()));
		}
		assertValue("2025-01-02T03:04:05Z", DataType.DATE_TIME, reopen(dateTime));
		// A date comes back as a dateTime at 00:00:00Z, so 2024-05-06 becomes
		// 2024-05-06T00:00:00Z. A time is placed on 1970-01-01, so 07:08:09Z becomes
		// 1970-01-01T07:08:09Z.
		assertValue("2024-05-06T00:00:00Z", DataType.DATE, reopen(date));
		assertValue("1970-01-01T07:08:09Z", DataType.TIME, reopen(time));
	}

	@Test
	void booleanValue() throws Exception {
		DatatypeAware[] c = create("true", DataType.BOOLEAN);
		for (DatatypeAware d : c) {
			// A boolean true reads as 1 through intValue.
			assertEquals(1, d.intValue());
			d.setValue("false", map.createLocator(DataType.BOOLEAN.toString()));
		}
		assertValue("false", DataType.BOOLEAN, reopen(c));
	}

	@Test
	void gps() throws Exception {
		// The value holds latitude, longitude and an altitude marked A; flat has only the first
		// two.
		DatatypeAware[] c = create("48.2N 16.3E 170.0A", DataType.GPS_POSITION);
		DatatypeAware[] flat = create("48.2N 16.3E", DataType.GPS_POSITION);
		assertValue("48.2N 16.3E 170.0A", DataType.GPS_POSITION, c);
		for (DatatypeAware d : c)
			d.setValue("1.0N 2.0E 3.0A", map.createLocator(DataType.GPS_POSITION.toString()));
		assertValue("1.0N 2.0E 3.0A", DataType.GPS_POSITION, reopen(c));
		// Without altitude: stored and read back as NULL, changed, and found by value.
		flat = reopen(flat);
		assertValue("48.2N 16.3E", DataType.GPS_POSITION, flat);
		for (DatatypeAware d : flat)
			d.setValue("1.5N 2.5E", map.createLocator(DataType.GPS_POSITION.toString()));
		flat = reopen(flat);
		assertValue("1.5N 2.5E", DataType.GPS_POSITION, flat);
		// The literal index finds constructs by value and datatype, and it is opened before it is
		// queried.
		LiteralIndex index = map.getIndex(LiteralIndex.class);
		index.open();
		Locator gps = map.createLocator(DataType.GPS_POSITION.toString());
		// The lists become sets so that order does not matter. Each query must return only
		// constructs of its own kind: the occurrence at index 0, the variant at index 1.
		assertEquals(Set.of(flat[0]), Set.copyOf(index.getOccurrences("1.5N 2.5E", gps)));
		assertEquals(Set.of(flat[1]), Set.copyOf(index.getVariants("1.5N 2.5E", gps)));
	}

	@Test
	void blob() throws Exception {
		DatatypeAware[] any = create("anything", DataType.ANY_TYPE);
		DatatypeAware[] object = create("an object", DataType.SERIALIZED_OBJECT);
		// Only the ANY_FILE values are changed; the other two are only read back as written.
		DatatypeAware[] file = create("report.pdf", DataType.ANY_FILE);
		assertValue("anything", DataType.ANY_TYPE, any);
		for (DatatypeAware d : file)
			d.setValue("other.pdf", map.createLocator(DataType.ANY_FILE.toString()));
		assertValue("anything", DataType.ANY_TYPE, reopen(any));
		assertValue("an object", DataType.SERIALIZED_OBJECT, reopen(object));
		assertValue("other.pdf", DataType.ANY_FILE, reopen(file));
	}

	/**
	 * A value of another datatype moves to that datatype's table, and back, under the same id; the
	 * parent and the reifier hold the moved construct, and it can still be removed.
	 */
	@Test
	void changeOfDatatype() throws Exception {
		DatatypeAware[] c = create("text", DataType.STRING);
		for (DatatypeAware d : c) {
			// The reifier is set before the datatype changes, so getReified must return the moved
			// construct with its new int value.
			d.setReifier(map.createTopic());
			d.setValue(5);
			assertEquals(5, ((DatatypeAware) d.getReifier().getReified()).intValue());
		}
		// Each parent has exactly one child here, and the parent must see the new value too.
		assertEquals(5, topic.getOccurrences().iterator().next().intValue());
		assertEquals(5, name.getVariants().iterator().next().intValue());
		c = reopen(c);
		assertValue("5", DataType.INTEGER, c);
		for (DatatypeAware d : c)
			d.setValue("back");
		c = reopen(c);
		assertValue("back", DataType.STRING, c);
		for (DatatypeAware d : c)
			d.remove();
		reopen();
		// The topic field belongs to the closed system, so the topic is fetched again by id.
		Topic t = (Topic) map.getConstructById(topic.getId());
		assertTrue(t.getOccurrences().isEmpty());
		assertTrue(t.getNames().iterator().next().getVariants().isEmpty());
	}

	/** A lexical value that does not parse for its datatype is refused and the value kept. */
	@Test
	void unparsableValue() throws Exception {
		DatatypeAware[] c = create("1", DataType.INTEGER);
		for (DatatypeAware d : c) {
			// Each call is checked against the datatype it names: "one" is not an integer and
			// "noon" is not a time.
			assertThrows(IllegalArgumentException.class, () -> d.setValue("one", map.createLocator(DataType.INTEGER.toString())));
			assertThrows(IllegalArgumentException.class, () -> d.setValue("noon", map.createLocator(DataType.TIME.toString())));
		}
		// Reading back after reopening shows the refused calls left the stored value untouched as
		// well.
		assertValue("1", DataType.INTEGER, reopen(c));
	}

	/** A value too long for the table it moves to is refused, and the old value kept. */
	@Test
	void tooLongValue() throws Exception {
		DatatypeAware[] c = create("1", DataType.INTEGER);
		for (DatatypeAware d : c)
			assertThrows(DataAccessException.class, () -> d.setValue("x".repeat(2000)));
		assertValue("1", DataType.INTEGER, reopen(c));
	}

	/**
	 * TopicMap.mergeIn copies value and datatype into the clones; values equal but for the
	 * datatype stay apart.
	 */
	@Test
	void mergeIn() throws Exception {
		// The second map lives in the same system. t has a subject identifier so that it can be
		// found in map after the merge.
		TopicMap other = system.createTopicMap("http://example.org/other");
		Topic t = other.createTopicBySubjectIdentifier(other.createLocator("http://example.org/t"));
		Topic type = other.createTopic();
		t.createOccurrence(type, "42", other.createLocator(DataType.INTEGER.toString()));
		// The two "42" occurrences differ only in datatype, so the merge must keep them apart.
		t.createOccurrence(type, "42");
		t.createOccurrence(type, "x", other.createLocator(DataType.ANY_TYPE.toString()));
		t.createName("n").createVariant("1.5", other.createLocator(DataType.FLOAT.toString()), type);
		map.mergeIn(other);
		reopen();
		t = map.getTopicBySubjectIdentifier(map.createLocator("http://example.org/t"));
		Set<String> values = new HashSet<String>();
		for (Occurrence o : t.getOccurrences())
			values.add(o.getValue() + " " + o.getDatatype().getReference());
		for (Variant v : t.getNames().iterator().next().getVariants())
			values.add(v.getValue() + " " + v.getDatatype().getReference());
		// Each entry joins value and datatype, so four distinct entries mean that nothing was lost
		// or folded together.
		assertEquals(Set.of("42 " + DataType.INTEGER, "42 " + DataType.STRING, "x " + DataType.ANY_TYPE, "1.5 " + DataType.FLOAT), values);
	}
}
