/*
 * Wraps an association pojo as a TMAPI Association, and every instance comes from createInstance,
 * which binds the pojo and registers the wrapper as its observer. Reads resolve the topic map,
 * type and role topics through weak references and reload them from the store if they were
 * collected. Each write checks that the topics belong to this association's topic map, delegates
 * to a business object by id and adopts the returned or refreshed pojo. remove deletes the
 * association and drops the pojo.
 */
package org.evdevia.tm2jdbc.core;

import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.tmapi.core.Association;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;

public class AssociationImpl extends AbstrScoped<IAssociation> implements Association
{

	public static Association createInstance(IAssociation pojo, IBORegister boRegister)
	{
		// An unsaved pojo without an id is rejected, since every later call addresses the store by
		// that id.
		if (pojo == null || pojo.getId() == null || boRegister == null)
			throw new IllegalArgumentException("POJO must be not-null and initialized for creation");
		AssociationImpl instance = new AssociationImpl(boRegister);
		instance.setPojo(pojo);
		// Registration lets update() swap in a reloaded pojo when the pojo notifies with a new id.
		pojo.registerObserver(instance);
		return instance;
	}

	private AssociationImpl(IBORegister boRegister)
	{
		super(boRegister);
	}

	public Role createRole(Topic type, Topic player)
	{
		if (type == null || player == null)
			throw new ModelConstraintException(this, "Type or Player must not be null for createRole(Topic, Topic)");
		String topicMapId = this.getPojo().getTopicMap().getId();
		if (!type.getTopicMap().getId().equals(topicMapId))
			throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
		if (!player.getTopicMap().getId().equals(topicMapId))
			throw new ModelConstraintException(this, "The Topic given for player must be from the same TopicMap");

		IRole role = this.getBORegister().getRoleBO().createRole(this.getId(), type.getId(), player.getId());
		// The role is created through the role business object, so the association pojo is
		// refreshed afterwards; without this, getRoles would not list the new role.
		this.setPojo(this.getBORegister().getAssociationBO().refresh(this.getId()));
		return RoleImpl.createInstance(role, this.getBORegister());
	}

	public TopicMap getParent()
	{
		// Returns the same topic map wrapper as getTopicMap.
		return TopicMapImpl.createInstance((ITopicMap)this.resolveConstruct(this.getPojo().getTopicMap().getId(),
				this.getPojo().getTopicMap()), this.getBORegister());
	}

	public Set<Topic> getRoleTypes()
	{
		Set<Topic> result = new HashSet<Topic>();
		for (IRole role : this.getPojo().getRoles())
		{
			ITopic topic = role.getType().get();
			if (topic == null)
				topic = (ITopic)this.getBORegister().getConstructBO().getConstruct(
						this.getPojo().getTopicMap().getId(), role.getType().getId());
			// Several roles of one type give wrappers that compare equal when their topic pojos
			// are equal, so such duplicates collapse in the set.
			result.add(TopicImpl.createInstance(topic, this.getBORegister()));
		}
		return result;
	}

	public Set<Role> getRoles()
	{
		Set<Role> result = new HashSet<Role>();
		for (IRole role : this.getPojo().getRoles())
		{
			result.add(RoleImpl.createInstance(role, this.getBORegister()));
		}
		return result;
	}

	public Set<Role> getRoles(Topic type)
	{
		// A null type is reported as IllegalArgumentException, unlike the model constraint
		// exceptions used elsewhere in this class.
		if (type == null)
			throw new IllegalArgumentException("Type must not be null for getRoles(Topic)");
		String topicMapId = this.getPojo().getTopicMap().getId();
		if (!type.getTopicMap().getId().equals(topicMapId))
			throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");

		Set<Role> result = new HashSet<Role>();
		for (IRole role : this.getPojo().getRoles())
		{
			// Matching is by topic id, so a second wrapper of the same topic still matches.
			if (role.getType().getId().equals(type.getId()))
				result.add(RoleImpl.createInstance(role, this.getBORegister()));
		}
		return result;
	}

	public TopicMap getTopicMap()
	{
		return TopicMapImpl.createInstance((ITopicMap)this.resolveConstruct(this.getPojo().getTopicMap().getId(),
				this.getPojo().getTopicMap()), this.getBORegister());
	}

	public void remove()
	{
		this.getBORegister().getAssociationBO().delete(this.getId());
		// After removal the pojo is null, so any later call that reads it, such as getId, fails
		// with a NullPointerException.
		this.setPojo(null);
	}

	public Topic getType()
	{
		return TopicImpl.createInstance((ITopic)this.resolveConstruct(this.getPojo().getTopicMap().getId(),
				this.getPojo().getType()), this.getBORegister());
	}

	public void setType(Topic type)
	{
		if (type == null)
			throw new ModelConstraintException(this, "The type must not be null for setType(Topic)");
		String topicMapId = this.getPojo().getTopicMap().getId();
		if (!type.getTopicMap().getId().equals(topicMapId))
			throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
		this
				.setPojo((IAssociation)this.getBORegister().getTypedBO().setTypeOf(this.getId(), type.getId()));
	}
}
