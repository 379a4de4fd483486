/*
 * Drives the TMAPI factory and expects TopicMapSystemFactory.newInstance to return this
 * implementation's factory. A data source must be set before a system is built, and it must
 * actually be a data source. Properties are keyed by vocabulary URIs and are handed on to the
 * built system. Feature flags are either read-only or writable once.
 */
package org.evdevia.tm2jdbc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.evdevia.tm2jdbc.voc.FeatureString;
import org.evdevia.tm2jdbc.voc.PropertyKey;
import org.junit.jupiter.api.Test;
import org.tmapi.core.FeatureNotRecognizedException;
import org.tmapi.core.FeatureNotSupportedException;
import org.tmapi.core.TopicMapSystem;
import org.tmapi.core.TopicMapSystemFactory;

class TopicMapSystemFactoryTest {

	private static final String DATASOURCE = PropertyKey.CONNECTION_DATASOURCE.getURI();

	@Test
	void propertiesByKeyAndTheRequiredDataSource() throws Exception {
		TopicMapSystemFactory factory = TopicMapSystemFactory.newInstance();
		assertTrue(factory instanceof TopicMapSystemFactoryImpl);
		// Without a data source the factory refuses to build a system, and a value of the wrong
		// type for that key is refused at setProperty.
		assertThrows(IllegalStateException.class, factory::newTopicMapSystem);
		assertThrows(IllegalArgumentException.class, () -> factory.setProperty(DATASOURCE, "not a data source"));

		EmbeddedDataSource ds = new EmbeddedDataSource();
		factory.setProperty(DATASOURCE, ds);
		factory.setProperty(PropertyKey.UID_URI_PREFIX.getURI(), "urn:x:");
		assertSame(ds, factory.getProperty(DATASOURCE));
		TopicMapSystem system = factory.newTopicMapSystem();
		// The system sees the very same data source object and the same prefix string the factory
		// held.
		assertSame(ds, system.getProperty(DATASOURCE));
		assertEquals("urn:x:", system.getProperty(PropertyKey.UID_URI_PREFIX.getURI()));
	}

	@Test
	void featuresAndTheirReadOnlyRule() throws Exception {
		TopicMapSystemFactory factory = TopicMapSystemFactory.newInstance();
		String automerge = FeatureString.AUTOMERGE.getURI();
		String xtm10 = FeatureString.MODEL_XTM_1_0.getURI();
		// hasFeature answers false for an unknown URI, while getFeature and setFeature throw for
		// it.
		assertTrue(factory.hasFeature(automerge));
		assertFalse(factory.hasFeature("http://example.org/unknown"));
		assertThrows(FeatureNotRecognizedException.class, () -> factory.getFeature("http://example.org/unknown"));
		assertThrows(FeatureNotRecognizedException.class, () -> factory.setFeature("http://example.org/unknown", true));

		// a read-only feature keeps its value; setting the same value again is accepted
		assertTrue(factory.getFeature(xtm10));
		factory.setFeature(xtm10, true);
		assertThrows(FeatureNotSupportedException.class, () -> factory.setFeature(xtm10, false));

		// a writable feature may be set once, then it is fixed
		assertTrue(factory.getFeature(automerge));
		factory.setFeature(automerge, false);
		assertFalse(factory.getFeature(automerge));
		// After one set the value is fixed, so even restoring the default true is refused.
		assertThrows(FeatureNotSupportedException.class, () -> factory.setFeature(automerge, true));

		factory.setProperty(DATASOURCE, new EmbeddedDataSource());
		TopicMapSystem system = factory.newTopicMapSystem();
		// The system keeps the factory's automerge value of false, and an unknown feature still
		// throws at system level.
		assertFalse(system.getFeature(automerge));
		assertThrows(FeatureNotRecognizedException.class, () -> system.getFeature("http://example.org/unknown"));
	}
}
