package org.evdevia.tm2jdbc.index;

import java.util.Collection;

import org.evdevia.tm2jdbc.core.TopicMapImpl;
import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.index.TypeInstanceIndex;

public class TypeInstanceIndexImpl extends AbstrIndex implements TypeInstanceIndex {

	private static final String TODO = "issue 7: TypeInstanceIndex";

	protected TypeInstanceIndexImpl(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
		super(theTopicMap, theBoRegister);
	}

	public static TypeInstanceIndex createInstance(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
		if (theTopicMap == null || theTopicMap.isClosed() || theBoRegister == null) {
			throw new IllegalArgumentException("The TopicMap to index and BORegister must be valid and not-null");
		}
		return new TypeInstanceIndexImpl(theTopicMap, theBoRegister);
	}

	public Collection<Topic> getTopics(Topic type) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getTopics(Topic[] types, boolean matchAll) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getTopicTypes() {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Association> getAssociations(Topic type) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getAssociationTypes() {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Role> getRoles(Topic type) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getRoleTypes() {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Occurrence> getOccurrences(Topic type) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getOccurrenceTypes() {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Name> getNames(Topic type) {
		throw new UnsupportedOperationException(TODO);
	}

	public Collection<Topic> getNameTypes() {
		throw new UnsupportedOperationException(TODO);
	}
}
