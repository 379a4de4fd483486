/*
 * Lets scoped constructs read and change their set of theme topics. The pojo keeps themes in a
 * weak map keyed by topic id, and reads refill collected entries from the store. Adding or
 * removing a theme requires a topic from the same topic map, and the change is made through the
 * scoped business object by construct and theme id.
 */
package org.evdevia.tm2jdbc.core;

import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IScoped;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Scoped;
import org.tmapi.core.Topic;

/**
 * Implements all helper and access methods for those constructs that can be
 * assigned a scope.
 */
public abstract class AbstrScoped<T extends IScoped> extends AbstrReifiable<T> implements Scoped
{
	protected AbstrScoped(IBORegister boRegister)
	{
		super(boRegister);
	}

	public Set<Topic> getScope()
	{
		WeakPOJOMap<ITopic> scope = this.getPojo().getScope();
		Set<Topic> result = new HashSet<Topic>();
		// A null or empty scope both yield an empty, unconstrained set.
		if (scope == null || scope.isEmpty())
			return result;

		for (String topicId : scope.getAllKeys())
		{
			ITopic topic = scope.get(topicId);
			if (topic == null)
			{
				topic = (ITopic)this.getBORegister().getConstructBO().getConstruct(
						this.getPojo().getTopicMap().getId(), topicId);
				// The reloaded topic is put back into the pojo's weak map, so later reads find it
				// without a store lookup while it stays reachable.
				scope.put(topic);
			}
			result.add(TopicImpl.createInstance(topic, this.getBORegister()));
		}
		return result;
	}

	public final void removeTheme(Topic theme)
	{
		// A null theme is ignored here, while addTheme rejects null.
		if (theme != null)
		{
			String topicMapId = this.getPojo().getTopicMap().getId();
			if (!theme.getTopicMap().getId().equals(topicMapId))
				throw new ModelConstraintException(this, "The Topic given for theme must be from the same TopicMap");
			this.setPojo((T)this.getBORegister().getScopedBO().removeTheme(this.getId(), theme.getId()));
		}
	}

	public final void addTheme(Topic theme)
	{
		if (theme == null)
			throw new ModelConstraintException(this, "Theme may not be null for addTheme(Topic)");
		String topicMapId = this.getPojo().getTopicMap().getId();
		if (!theme.getTopicMap().getId().equals(topicMapId))
			throw new ModelConstraintException(this, "The Topic given for theme must be from the same TopicMap");
		this.setPojo((T)this.getBORegister().getScopedBO().addTheme(this.getId(), theme.getId()));
	}
}
