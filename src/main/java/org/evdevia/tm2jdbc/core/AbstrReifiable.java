/*
 * Gives reifiable constructs access to their reifying topic, resolving it through the shared
 * weak-reference lookup and wrapping it as a topic. Assigning a reifier first checks that it
 * belongs to the same topic map, then delegates to the reifiable business object and adopts the
 * pojo it returns. Passing null removes the reifier.
 */
package org.evdevia.tm2jdbc.core;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Reifiable;
import org.tmapi.core.Topic;

public abstract class AbstrReifiable<T extends IReifiable> extends AbstrConstruct<T> implements Reifiable
{

	protected AbstrReifiable(IBORegister boRegister)
	{
		super(boRegister);
	}

	public final Topic getReifier()
	{
		ITopic reifierPojo = (ITopic)this.resolveConstruct(this.getPojo().getTopicMap().getId(), this.getPojo().getReifier());
		if (reifierPojo != null)
			return TopicImpl.createInstance(reifierPojo, this.getBORegister());
		else
			return null;
	}

	public final void setReifier(Topic reifier) throws ModelConstraintException
	{
		if (reifier == null)
			this.setPojo((T)this.getBORegister().getReifiableBO().removeReifierFrom(this.getId()));
		else
		{
			try
			{
				String topicMapId = this.getPojo().getTopicMap().getId();
				if (!reifier.getTopicMap().getId().equals(topicMapId))
					throw new ModelConstraintException(this, "The Topic given for reifier must be from the same TopicMap");
				this.setPojo((T)this.getBORegister().getReifiableBO().addReifier(this.getId(), reifier.getId()));
			}
			catch (IllegalArgumentException e)
			{
				// Rejections raised by the business object as IllegalArgumentException, such as a
				// topic that cannot reify this construct, are reported as TMAPI model constraint
				// violations.
				throw new ModelConstraintException(this, e.getMessage());
			}
		}
	}
}
