/*
 * Wraps a stored role record as a reifiable TMAPI Role. Getters resolve the parent association,
 * player, type and topic map by id within the role's topic map and wrap each as a new object on
 * every call. Both setters reject null and any topic from another topic map before calling a
 * business object. remove deletes the role and then clears the held record.
 */
package org.evdevia.tm2jdbc.core;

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

public class RoleImpl extends AbstrReifiable<IRole> implements Role {
	/**
	 * Refuses a null or id-less record, then sets the record and registers the wrapper as its
	 * observer in that order.
	 */
	public static Role createInstance(IRole pojo, IBORegister boRegister) {
		if (pojo == null || pojo.getId() == null || boRegister == null) {
			throw new IllegalArgumentException("POJO must be not-null and initialized for creation");
		}
		RoleImpl instance = new RoleImpl(boRegister);
		instance.setPojo(pojo);
		pojo.registerObserver(instance);
		return instance;
	}

	private RoleImpl(IBORegister boRegister) {
		super(boRegister);
	}

	public Association getParent() {
		// The parent id is resolved within the role's topic map and cast to an association record.
		return AssociationImpl.createInstance((IAssociation) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getParent()), getBORegister());
	}

	public Topic getPlayer() {
		return TopicImpl.createInstance((ITopic) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getPlayer()), getBORegister());
	}

	public void setPlayer(Topic player) {
		if (player == null) {
			throw new ModelConstraintException(this, "Player must not be null for setPlayer()");
		}
		String topicMapId = getPojo().getTopicMap().getId();
		if (!player.getTopicMap().getId().equals(topicMapId)) {
			throw new ModelConstraintException(this, "The Topic given for player must be from the same TopicMap");
		}
		// setPlayerFor gives back nothing that is used here, and the held record is not swapped as
		// it is in setType.
		getBORegister().getRoleBO().setPlayerFor(getId(), player.getId());
	}

	public TopicMap getTopicMap() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getTopicMap()), getBORegister());
	}

	public void remove() {
		getBORegister().getRoleBO().delete(getId());
		// The record is cleared after the delete, so later reads through getPojo return null.
		setPojo(null);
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

		// The typed business object returns the updated construct, which is cast to a role record
		// and becomes the held record.
		setPojo((IRole) getBORegister().getTypedBO().setTypeOf(getId(), type.getId()));
	}
}
