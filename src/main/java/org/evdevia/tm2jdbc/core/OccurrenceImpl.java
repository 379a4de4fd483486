/*
 * Wraps a stored occurrence record as a TMAPI Occurrence, with value and datatype handling
 * inherited from AbstrDatatypeAware. Parent, type and topic map are resolved by id within the
 * record's topic map and wrapped as new objects on each call. setType requires a type topic from
 * the same topic map and holds the record that the typed business object returns. remove deletes
 * the occurrence and then drops the record.
 */
package org.evdevia.tm2jdbc.core;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;

public class OccurrenceImpl extends AbstrDatatypeAware<IOccurrence<?>> implements Occurrence {
	public static Occurrence createInstance(IOccurrence<?> pojo, IBORegister boRegister) {
		if (pojo == null || pojo.getId() == null || boRegister == null) {
			throw new IllegalArgumentException("POJO must be not-null and initialised for creation");
		}
		OccurrenceImpl instance = new OccurrenceImpl(boRegister);
		instance.setPojo(pojo);
		// Registration as observer happens only after the record is set on the wrapper.
		pojo.registerObserver(instance);
		return instance;
	}

	private OccurrenceImpl(IBORegister boRegister) {
		super(boRegister);
	}

	public Topic getParent() {
		return TopicImpl.createInstance((ITopic) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getParent()), getBORegister());
	}

	public Topic getType() {
		return TopicImpl.createInstance((ITopic) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getType()), getBORegister());
	}

	public void setType(Topic type) {
		if (type == null) {
			throw new ModelConstraintException(this, "The type must not be null for setType()");
		}
		String topicMapId = getPojo().getTopicMap().getId();
		if (!type.getTopicMap().getId().equals(topicMapId)) {
			throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
		}

		// The returned construct is cast to an occurrence record and replaces the held one.
		setPojo((IOccurrence<?>) getBORegister().getTypedBO().setTypeOf(getId(), type.getId()));
	}

	public TopicMap getTopicMap() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getTopicMap()), getBORegister());
	}

	public void remove() {
		getBORegister().getOccurrenceBO().delete(getId());
		// After this the held record is null, so reads through getPojo return null.
		setPojo(null);
	}
}
