/*
 * Supplies the identity-related behaviour shared by every topic-map construct wrapper, and each
 * wrapper holds a pojo that is fetched through the business-object register. Every change is
 * delegated to the construct business object by id, and the returned pojo then replaces the held
 * one. Weakly referenced neighbours are resolved lazily: the cached object is used if it is still
 * reachable, and otherwise it is reloaded by id. Wrappers also act as observers, so a notification
 * carrying an id reloads the pojo.
 */
package org.evdevia.tm2jdbc.core;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.exceptions.modelconstraint.OffendingConstraintException;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.tmapi.core.Construct;
import org.tmapi.core.IdentityConstraintException;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;

public abstract class AbstrConstruct<T extends IConstruct> extends AbstrBORegisterAware<T> implements Construct
{
	protected AbstrConstruct(IBORegister boRegister)
	{
		super(boRegister);
	}

	/**
	 * Returns null for a null reference. If the weakly held construct has been collected, it is
	 * reloaded by topic map id and reference id, so callers get a live pojo whenever the store
	 * still has it.
	 */
	protected IConstruct resolveConstruct(String topicMapId, WeakPOJOReference<? extends IConstruct> reference)
	{
		if (reference == null)
			return null;

		IConstruct construct = reference.get();
		if (construct != null)
			return construct;
		return this.getBORegister().getConstructBO().getConstruct(topicMapId, reference.getId());
	}

	public final Set<Locator> getItemIdentifiers()
	{
		Set<Locator> result = new HashSet<Locator>();
		for (ILocator iid : this.getPojo().getItemIdentifiers())
		{
			// Each call builds fresh wrappers, so changes to the returned set do not touch the
			// construct.
			result.add(LocatorImpl.createInstance(iid, this.getBORegister().getLocatorBO()));
		}
		return result;
	}

	public final void addItemIdentifier(Locator iid)
	{
		if (iid == null)
			throw new ModelConstraintException(this, "The locator must not be null for addItemIdentifier(Locator)");
		try
		{
			// The business object returns the updated pojo, which must replace the cached one, or
			// later reads would miss the new identifier.
			this.setPojo((T)this.getBORegister().getConstructBO().addItemIdentifierFor(this.getId(), iid.getReference()));
		}
		catch (OffendingConstraintException e)
		{
			// The exception carries the id of the construct that already owns the identifier; that
			// construct is loaded and wrapped in its matching implementation for the TMAPI
			// exception.
			IConstruct offendingPojo = this.getBORegister().getConstructBO().getConstruct(e.getOffendingId());
			Construct offender = null;
			if (IAssociation.class.isInstance(offendingPojo))
				offender = AssociationImpl.createInstance((IAssociation)offendingPojo, this.getBORegister());
			if (IName.class.isInstance(offendingPojo))
				offender = NameImpl.createInstance((IName)offendingPojo, this.getBORegister());
			if (IRole.class.isInstance(offendingPojo))
				offender = RoleImpl.createInstance((IRole)offendingPojo, this.getBORegister());
			if (ITopic.class.isInstance(offendingPojo))
				offender = TopicImpl.createInstance((ITopic)offendingPojo, this.getBORegister());
			if (IVariant.class.isInstance(offendingPojo))
				offender = VariantImpl.createInstance((IVariant)offendingPojo, this.getBORegister());
			if (IOccurrence.class.isInstance(offendingPojo))
				offender = OccurrenceImpl.createInstance((IOccurrence)offendingPojo, this.getBORegister());
			if (ITopicMap.class.isInstance(offendingPojo))
				offender = TopicMapImpl.createInstance((ITopicMap)offendingPojo, this.getBORegister());

			throw new IdentityConstraintException(this, offender, iid, e.getMessage());
		}
	}

	public final void removeItemIdentifier(Locator iid)
	{
		if (iid != null)
		{
			// A null locator is ignored silently, unlike in addItemIdentifier.
			this.setPojo((T)this.getBORegister().getConstructBO().removeItemIdentifierOf(this.getId(), iid.getReference()));
		}
	}

	public final String getId()
	{
		return this.getPojo().getId();
	}

	public final void update(Observable o, Object arg)
	{
		// Only a String argument is acted on, and it is read as a construct id; the pojo is
		// reloaded and this wrapper re-registers itself on the new instance so that it keeps
		// getting notifications.
		if (arg instanceof String)
		{
			this.setPojo((T)this.getBORegister().getConstructBO().getConstruct((String)arg));
			this.getPojo().registerObserver(this);
		}
	}
}
