/*
 * Adds and removes themes on each scoped kind (association, name, variant, occurrence) and checks
 * the resulting scopes before and after reopen. A second test checks which theme arguments are
 * refused.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Scoped;
import org.tmapi.core.Topic;

class ScopeTest extends ConstructTestBase {

	@Test
	void themesAreAddedAndRemovedOnEveryScoped() throws Exception {
		Topic t = make("t"), type = make("type"), th1 = make("th1"), th2 = make("th2"), th3 = make("th3");
		Name n = t.createName("n");
		Scoped[] all = { map.createAssociation(type), n, n.createVariant("v", th3), t.createOccurrence(type, "o") };
		for (Scoped s : all) {
			s.addTheme(th1);
			s.addTheme(th2);
			s.removeTheme(th1);
			// Removing a null theme is expected to do nothing, whereas adding null throws.
			s.removeTheme(null);
		}
		assertEquals(Set.of(th2), all[0].getScope());
		assertEquals(Set.of(th2), all[1].getScope());
		// The variant was created with th3 and its name now has th2, so its scope is {th2, th3}: a
		// variant's scope includes its name's themes, and th1 was removed from both.
		assertEquals(Set.of(th2, th3), all[2].getScope());
		assertEquals(Set.of(th2), all[3].getScope());
		reopen();
		t = get("t");
		n = t.getNames().iterator().next();
		assertEquals(Set.of(get("th2")), map.getAssociations().iterator().next().getScope());
		assertEquals(Set.of(get("th2")), n.getScope());
		assertEquals(Set.of(get("th2"), get("th3")), n.getVariants().iterator().next().getScope());
		assertEquals(Set.of(get("th2")), t.getOccurrences().iterator().next().getScope());
	}

	@Test
	void themesAreChecked() throws Exception {
		Topic alien = otherMap().createTopic();
		Name n = make("t").createName("n");
		assertThrows(ModelConstraintException.class, () -> n.addTheme(null));
		assertThrows(ModelConstraintException.class, () -> n.addTheme(alien));
		// Removing a theme from another map is refused rather than ignored, and the name's scope
		// stays empty.
		assertThrows(ModelConstraintException.class, () -> n.removeTheme(alien));
		assertEquals(Set.of(), n.getScope());
	}
}
