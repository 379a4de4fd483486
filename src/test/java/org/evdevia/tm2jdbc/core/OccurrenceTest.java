/*
 * Tests occurrences: creation with string, locator and explicit-datatype values, with and without
 * a scope, and a change of type that moves the occurrence between lookups by type. Value, datatype
 * and scope are checked again after reopen(). The second test checks that null or foreign-map
 * arguments are refused and add nothing.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;

class OccurrenceTest extends ConstructTestBase {

	@Test
	void occurrencesAreCreatedTypedAndRetyped() throws Exception {
		Topic t = make("t"), type = make("type"), type2 = make("type2"), theme = make("theme");
		// string and locator are scoped by theme, and decimal has no scope; the reread strings
		// below record this as their last number.
		Occurrence string = t.createOccurrence(type, "s", theme);
		Occurrence locator = t.createOccurrence(type, map.createLocator("http://x/loc"), List.of(theme));
		Occurrence decimal = t.createOccurrence(type, "1.5", map.createLocator("http://www.w3.org/2001/XMLSchema#decimal"));
		assertEquals(Set.of(string, locator, decimal), t.getOccurrences(type));
		assertEquals(Set.of(theme), locator.getScope());
		// Retyping moves locator from getOccurrences(type) to getOccurrences(type2).
		locator.setType(type2);
		assertEquals(Set.of(locator), t.getOccurrences(type2));
		assertEquals(type2, locator.getType());
		reopen();
		Set<String> read = new HashSet<String>();
		for (Occurrence o : get("t").getOccurrences(get("type")))
			read.add(o.getValue() + " " + o.getDatatype().getReference() + " " + o.getScope().size());
		// Each entry is value, datatype and scope size. Only string and decimal remain under type,
		// because locator was retyped.
		assertEquals(Set.of("s http://www.w3.org/2001/XMLSchema#string 1", "1.5 http://www.w3.org/2001/XMLSchema#decimal 0"), read);
		Occurrence o = get("t").getOccurrences(get("type2")).iterator().next();
		// locatorValue gives back the stored IRI, and the scope survives reopening too.
		assertEquals("http://x/loc", o.locatorValue().getReference());
		assertEquals(Set.of(get("theme")), o.getScope());
	}

	@Test
	void occurrenceArgumentsAreChecked() throws Exception {
		Topic t = make("t"), type = make("type"), alien = otherMap().createTopic();
		Occurrence o = t.createOccurrence(type, "o");
		assertThrows(ModelConstraintException.class, () -> t.createOccurrence(null, "o"));
		assertThrows(ModelConstraintException.class, () -> t.createOccurrence(type, (String) null));
		assertThrows(ModelConstraintException.class, () -> t.createOccurrence(alien, "o"));
		assertThrows(ModelConstraintException.class, () -> t.createOccurrence(type, "o", alien));
		// The Locator cast makes the null the datatype, while the value "o" is valid.
		assertThrows(ModelConstraintException.class, () -> t.createOccurrence(type, "o", (Locator) null));
		// A null lookup filter gives IllegalArgumentException, unlike the refused create and set
		// calls.
		assertThrows(IllegalArgumentException.class, () -> t.getOccurrences(null));
		assertThrows(ModelConstraintException.class, () -> o.setType(null));
		assertThrows(ModelConstraintException.class, () -> o.setType(alien));
		// None of the refused calls added an occurrence.
		assertEquals(Set.of(o), t.getOccurrences());
	}
}
