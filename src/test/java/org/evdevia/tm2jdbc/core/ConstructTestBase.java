package org.evdevia.tm2jdbc.core;

import org.evdevia.tm2jdbc.TopicMapTestBase;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;

/**
 * Topics named by a subject identifier http://x/NAME, so that they can be found again after
 * reopen().
 */
abstract class ConstructTestBase extends TopicMapTestBase {

	protected Topic make(String name) {
		return map.createTopicBySubjectIdentifier(map.createLocator("http://x/" + name));
	}

	protected Topic get(String name) {
		return map.getTopicBySubjectIdentifier(map.createLocator("http://x/" + name));
	}

	protected TopicMap otherMap() throws Exception {
		return system.createTopicMap("http://example.org/other");
	}
}
