/*
 * Tests names and variants: creation with and without a type and scope, the default name type,
 * changes of value and type, removal, and reading back after reopen(). It also checks which null,
 * foreign-map or scope arguments are refused. Variants must take their name's scope plus their own
 * themes and keep their datatypes.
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
import org.tmapi.core.Name;
import org.tmapi.core.Topic;
import org.tmapi.core.Variant;

class NameTest extends ConstructTestBase {

	@Test
	void namesAreCreatedTypedChangedAndRemoved() throws Exception {
		Topic t = make("t"), type = make("type"), theme = make("theme");
		Name plain = t.createName("plain");
		Name typed = t.createName(type, "typed", List.of(theme));
		Name gone = t.createName("gone");
		// A name created without a type is typed by a topic with the ISO 13250 topic-name subject
		// identifier.
		assertEquals(Set.of(map.createLocator("http://psi.topicmaps.org/iso13250/model/topic-name")),
				plain.getType().getSubjectIdentifiers());
		assertEquals(Set.of(typed), t.getNames(type));
		assertEquals(Set.of(theme), typed.getScope());
		plain.setValue("changed");
		plain.setType(type);
		gone.remove();
		// After it is retyped, plain joins typed under type. The removed name gone shows up
		// nowhere.
		assertEquals(Set.of(plain, typed), t.getNames(type));
		reopen();
		Set<String> read = new HashSet<String>();
		for (Name n : get("t").getNames(get("type")))
			read.add(n.getValue() + n.getScope().size());
		assertEquals(Set.of("changed0", "typed1"), read);
		// Only two names are left, so gone was removed for good and not just dropped from the
		// lookup by type.
		assertEquals(2, get("t").getNames().size());
	}

	@Test
	void nameArgumentsAreChecked() throws Exception {
		Topic t = make("t"), alien = otherMap().createTopic();
		Name n = t.createName("n");
		// The cast makes the null the name's value rather than its type.
		assertThrows(ModelConstraintException.class, () -> t.createName((String) null));
		assertThrows(ModelConstraintException.class, () -> t.createName(alien, "n"));
		assertThrows(ModelConstraintException.class, () -> t.createName("n", alien));
		// A null lookup filter gives IllegalArgumentException, unlike nulls given to create and
		// set calls.
		assertThrows(IllegalArgumentException.class, () -> t.getNames(null));
		assertThrows(ModelConstraintException.class, () -> n.setValue(null));
		assertThrows(ModelConstraintException.class, () -> n.setType(null));
		assertThrows(ModelConstraintException.class, () -> n.setType(alien));
	}

	@Test
	void variantsAreCreatedInTheirScopeAndRemoved() throws Exception {
		Topic t = make("t"), th1 = make("th1"), th2 = make("th2");
		Name n = t.createName("n", th1);
		Variant string = n.createVariant("s", th2);
		Variant locator = n.createVariant(map.createLocator("http://x/loc"), List.of(th2));
		Variant integer = n.createVariant("12", map.createLocator("http://www.w3.org/2001/XMLSchema#integer"), th2);
		assertEquals(Set.of(string, locator, integer), n.getVariants());
		// The variant's scope is its own theme th2 together with its name's theme th1.
		assertEquals(Set.of(th1, th2), string.getScope());
		reopen();
		n = get("t").getNames().iterator().next();
		Set<String> read = new HashSet<String>();
		for (Variant v : n.getVariants()) {
			assertEquals(Set.of(get("th1"), get("th2")), v.getScope());
			read.add(v.getValue() + " " + v.getDatatype().getReference());
		}
		// Without an explicit datatype, string values come back as XSD string and Locator values
		// as XSD anyURI. The integer keeps the XSD integer datatype it was given.
		assertEquals(Set.of("s http://www.w3.org/2001/XMLSchema#string", "http://x/loc http://www.w3.org/2001/XMLSchema#anyURI",
				"12 http://www.w3.org/2001/XMLSchema#integer"), read);
	}

	@Test
	void variantArgumentsAreChecked() throws Exception {
		Topic t = make("t"), th = make("th"), th2 = make("th2"), alien = otherMap().createTopic();
		Name n = t.createName("n", th);
		Name both = t.createName("both", th, th2);
		// The name's own themes in either order give the variant no scope of its own.
		assertThrows(ModelConstraintException.class, () -> both.createVariant("v", th, th2));
		assertThrows(ModelConstraintException.class, () -> both.createVariant("v", th2, th));
		// A variant needs a theme beyond its name's. Giving no theme at all, or only th, which n
		// already has, is refused.
		assertThrows(ModelConstraintException.class, () -> n.createVariant("v"));
		assertThrows(ModelConstraintException.class, () -> n.createVariant("v", th));
		// make("x") supplies a new, valid theme, so the null value is the only error in the call.
		assertThrows(ModelConstraintException.class, () -> n.createVariant((String) null, make("x")));
		assertThrows(ModelConstraintException.class, () -> n.createVariant((Locator) null, make("x")));
		assertThrows(ModelConstraintException.class, () -> n.createVariant("v", alien));
		// None of the refused calls left a variant behind.
		assertEquals(0, n.getVariants().size());
	}
}
