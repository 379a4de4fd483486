/*
 * Exposes a stored topic through the TMAPI Topic interface by wrapping an ITopic pojo together
 * with the IBORegister that reaches the business objects. Each change is delegated to a topic,
 * name or occurrence business object, and the pojo it returns, or a reloaded one, is handed to
 * setPojo so later reads see the change. Reads walk the held pojo and wrap each child pojo in a
 * new Impl wrapper through that class's createInstance. Entries in the played-roles and types maps
 * that hold null are fetched by id from the construct business object. Topics passed as types or
 * scope are rejected unless their topic map id equals this topic's topic map id.
 */
package org.evdevia.tm2jdbc.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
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
import org.evdevia.tm2jdbc.voc.DataType;
import org.tmapi.core.Construct;
import org.tmapi.core.IdentityConstraintException;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Reifiable;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicInUseException;
import org.tmapi.core.TopicMap;

/**
 * Holds no fields of its own; the pojo and the register are kept by AbstrConstruct, and each
 * method reads the pojo again through getPojo().
 */
public class TopicImpl extends AbstrConstruct<ITopic> implements Topic {
	/**
	 * Builds a new wrapper on every call and caches nothing here, so two calls for the same pojo
	 * give two distinct objects. The pojo must be non-null with a non-null id, and the register
	 * must be non-null. The new wrapper is registered as an observer of the pojo before it is
	 * returned.
	 */
	public static Topic createInstance(ITopic pojo, IBORegister boRegister) {
		if (pojo == null || pojo.getId() == null || boRegister == null)
			throw new IllegalArgumentException("POJO must be not-null and initialized for creation");
		TopicImpl instance = new TopicImpl(boRegister);
		instance.setPojo(pojo);
		pojo.registerObserver(instance);
		return instance;
	}

	/**
	 * Private, so the only way to get an instance is createInstance, which sets the pojo and the
	 * observer registration.
	 */
	private TopicImpl(IBORegister boRegister) {
		super(boRegister);
	}

	/**
	 * Stores the locator's reference string as a subject identifier; a null locator raises
	 * ModelConstraintException before the store is touched. If the business object reports that
	 * another construct already holds the identifier, that construct is loaded and reported
	 * through IdentityConstraintException.
	 */
	@Override
	public void addSubjectIdentifier(Locator sid) {
		if (sid == null) {
			throw new ModelConstraintException(this, "The SubjectIdentifier must not be NULL for addSubjectIdentifier()");
		}
		else {
			try {
				// The business object returns the updated topic pojo, which replaces the one held
				// here.
				setPojo(getBORegister().getTopicBO().addSubjectIdentifierFor(getId(), sid.getReference()));
			}
			catch (OffendingConstraintException e) {
				// wrap the construct already holding this identifier so it can be reported
				IConstruct offendingPojo = getBORegister().getConstructBO().getConstruct(e.getOffendingId());
				// Stays null if the loaded pojo matches none of the seven interfaces tested below;
				// the checks are separate ifs, so when several match, the last matching one
				// decides the wrapper.
				Construct offender = null;
				if (IAssociation.class.isInstance(offendingPojo)) {
					offender = AssociationImpl.createInstance((IAssociation) offendingPojo, getBORegister());
				}
				if (IName.class.isInstance(offendingPojo)) {
					offender = NameImpl.createInstance((IName) offendingPojo, getBORegister());
				}
				if (IRole.class.isInstance(offendingPojo)) {
					offender = RoleImpl.createInstance((IRole) offendingPojo, getBORegister());
				}
				if (ITopic.class.isInstance(offendingPojo)) {
					offender = TopicImpl.createInstance((ITopic) offendingPojo, getBORegister());
				}
				if (IVariant.class.isInstance(offendingPojo)) {
					offender = VariantImpl.createInstance((IVariant) offendingPojo,
							getBORegister());
				}
				if (IOccurrence.class.isInstance(offendingPojo)) {
					offender = OccurrenceImpl.createInstance((IOccurrence<?>) offendingPojo,
							getBORegister());
				}
				if (ITopicMap.class.isInstance(offendingPojo)) {
					offender = TopicMapImpl.createInstance((ITopicMap) offendingPojo,
							getBORegister());
				}
				// The business object's message is passed through, together with this topic, the
				// offender and the rejected locator.
				throw new IdentityConstraintException(this, offender, sid, e.getMessage());
			}
		}
	}

	/**
	 * Works like addSubjectIdentifier but stores the reference as a subject locator; null input
	 * raises ModelConstraintException, and a clash raises IdentityConstraintException naming the
	 * holder.
	 */
	@Override
	public void addSubjectLocator(Locator slo) {
		if (slo == null) {
			throw new ModelConstraintException(this, "The SubjectLocator must not be NULL for addSubjectLocator()");
		}
		else {
			try {
				setPojo(getBORegister().getTopicBO().addSubjectLocatorFor(getId(), slo.getReference()));
			}
			catch (OffendingConstraintException e) {
				// wrap the construct already holding this locator so it can be reported
				IConstruct offendingPojo = getBORegister().getConstructBO().getConstruct(e.getOffendingId());
				Construct offender = null;
				if (IAssociation.class.isInstance(offendingPojo)) {
					offender = AssociationImpl.createInstance((IAssociation) offendingPojo, getBORegister());
				}
				if (IName.class.isInstance(offendingPojo)) {
					offender = NameImpl.createInstance((IName) offendingPojo, getBORegister());
				}
				if (IRole.class.isInstance(offendingPojo)) {
					offender = RoleImpl.createInstance((IRole) offendingPojo, getBORegister());
				}
				if (ITopic.class.isInstance(offendingPojo)) {
					offender = TopicImpl.createInstance((ITopic) offendingPojo, getBORegister());
				}
				if (IVariant.class.isInstance(offendingPojo)) {
					offender = VariantImpl.createInstance((IVariant) offendingPojo,
							getBORegister());
				}
				if (IOccurrence.class.isInstance(offendingPojo)) {
					offender = OccurrenceImpl.createInstance((IOccurrence<?>) offendingPojo,
							getBORegister());
				}
				if (ITopicMap.class.isInstance(offendingPojo)) {
					offender = TopicMapImpl.createInstance((ITopicMap) offendingPojo,
							getBORegister());
				}
				throw new IdentityConstraintException(this, offender, slo, e.getMessage());
			}
		}
	}

	/**
	 * Rejects null and any type topic from another topic map, both with ModelConstraintException,
	 * before the type id is stored.
	 */
	@Override
	public void addType(Topic type) {
		if (type == null) {
			throw new ModelConstraintException(this, "The type must not be NULL for addType(type)");
		}
		else {
			// Topic maps are compared by id: with this topic in map "tm1" and the type in "tm2",
			// the call fails and nothing is written.
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			setPojo(getBORegister().getTopicBO().addTypeFor(getId(), type.getId()));
		}
	}

	/**
	 * Creates a name with no type given: null is passed as the type id, so the name business
	 * object is left to handle the type. Null value or scope raises ModelConstraintException.
	 */
	@Override
	public Name createName(String value, Topic... scope) {
		if (value == null || scope == null) {
			throw new ModelConstraintException(this,
					"Value and scope must not be null for createName(String, Topic...)");
		}
		else {
			// createScope runs before the name business object is called, so a scope topic from
			// another map throws before anything is stored.
			IName name = getBORegister().getNameBO().createName(getId(), null, value, createScope(scope));
			// The name business object returns only the new name, so the topic is reloaded to keep
			// the held pojo in step; the new name is then wrapped and returned.
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return NameImpl.createInstance(name, getBORegister());
		}
	}

	/**
	 * Same as the varargs form, but the scope comes from a collection, which is turned into ids in
	 * its iteration order.
	 */
	@Override
	public Name createName(String value, Collection<Topic> scope) {
		if (value == null || scope == null) {
			throw new ModelConstraintException(this,
					"Value and scope must not be null for createName(String, Topic...)");
		}
		else {
			IName name = getBORegister().getNameBO().createName(getId(), null, value, createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return NameImpl.createInstance(name, getBORegister());
		}
	}

	/**
	 * Typed variant: type, value and scope must be non-null, and the type must share this topic's
	 * topic map before its id is passed to the name business object.
	 */
	@Override
	public Name createName(Topic type, String value, Topic... scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createName(String, Topic...)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IName name = getBORegister().getNameBO().createName(getId(), type.getId(), value, createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return NameImpl.createInstance(name, getBORegister());
		}
	}

	/**
	 * Collection form of the typed name creation, with the same null and topic-map checks.
	 */
	@Override
	public Name createName(Topic type, String value, Collection<Topic> scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createName(String, Collection<Topic>)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IName name = getBORegister().getNameBO().createName(getId(), type.getId(), value, createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return NameImpl.createInstance(name, getBORegister());
		}
	}

	/**
	 * Turns scope topics into an id array in iteration order, checking each topic's topic map as
	 * it goes. With scope topics "a" and "b" from this map the result is {"a", "b"}. An empty
	 * collection gives an empty array, and the first topic from another map aborts with
	 * ModelConstraintException.
	 */
	private String[] createScope(Collection<Topic> scope) {
		String topicMapId = getPojo().getTopicMap().getId();
		// The array is sized from size() up front, so the iterator must yield exactly that many
		// elements.
		String[] idscope = new String[scope.size()];
		int i = 0;
		Iterator<Topic> it = scope.iterator();
		while (it.hasNext()) {
			Topic t = it.next();
			if (!t.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			idscope[i] = t.getId();
			i++;
		}
		return idscope;
	}

	/**
	 * Array form of the scope conversion: same check per element, same order, and an empty varargs
	 * call gives an empty array.
	 */
	private String[] createScope(Topic[] scope) {
		String topicMapId = getPojo().getTopicMap().getId();
		String[] idscope = new String[scope.length];
		for (int i = 0; i < scope.length; i++) {
			if (!scope[i].getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			idscope[i] = scope[i].getId();
		}
		return idscope;
	}

	/**
	 * Creates an occurrence whose value is stored as a string, with DataType.STRING's string form
	 * as the datatype. Type and scope topics must come from this topic map.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, String value, Topic... scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createOccurrence(Topic, String, Topic...)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createStringOccurrence(getId(),
					type.getId(), value, DataType.STRING.toString(), createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Collection-scope form of the string occurrence creation, with the same checks and the same
	 * STRING datatype.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, String value, Collection<Topic> scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createOccurrence(Topic, String, Collection<Topic>)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createStringOccurrence(getId(),
					type.getId(), value, DataType.STRING.toString(), createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Stores the locator's reference string as the value and records DataType.LOCATOR as the
	 * datatype.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, Locator value, Topic... scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createOccurrence(Topic, String, Topic...)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createLocatorOccurrence(getId(),
					type.getId(), value.getReference(), DataType.LOCATOR.toString(), createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Collection-scope form of the locator occurrence creation.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, Locator value, Collection<Topic> scope) {
		if (value == null || scope == null || type == null) {
			throw new ModelConstraintException(this,
					"Type, value and scope must not be null for createOccurrence(Topic, Locator, Collection<Topic>)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createLocatorOccurrence(getId(),
					type.getId(), value.getReference(), DataType.LOCATOR.toString(), createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Stores the value with an explicit datatype: DataType.byLocator maps the datatype locator to
	 * a DataType, and the raw reference is passed as well. A null datatype is rejected with the
	 * other nulls.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, String value, Locator datatype, Topic... scope) {
		if (value == null || scope == null || type == null || datatype == null) {
			throw new ModelConstraintException(this,
					"Type, datatype, value and scope must not be null for createOccurrence(Topic, Locator, Topic...)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createTypedOccurrence(getId(),
					type.getId(), value, DataType.byLocator(datatype), datatype.getReference(),
					createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Collection-scope form of the typed occurrence creation.
	 */
	@Override
	public Occurrence createOccurrence(Topic type, String value, Locator datatype, Collection<Topic> scope) {
		if (value == null || scope == null || type == null || datatype == null) {
			throw new ModelConstraintException(this,
					"Type, datatype, value and scope must not be null for createOccurrence(Topic, String, Collection<Topic>)");
		}
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			IOccurrence<?> occurrence = getBORegister().getOccurrenceBO().createTypedOccurrence(getId(),
					type.getId(), value, DataType.byLocator(datatype), datatype.getReference(),
					createScope(scope));
			setPojo(getBORegister().getTopicBO().refresh(getId()));
			return OccurrenceImpl.createInstance(occurrence, getBORegister());
		}
	}

	/**
	 * Wraps every name of the held pojo; the set is new on each call, so adding to or removing
	 * from it does not change the topic.
	 */
	@Override
	public Set<Name> getNames() {
		Set<Name> result = new HashSet<Name>();
		for (IName name : getPojo().getNames()) {
			result.add(NameImpl.createInstance(name, getBORegister()));
		}
		return result;
	}

	/**
	 * A null type raises IllegalArgumentException here, not the ModelConstraintException used by
	 * the create methods. Names are matched by comparing type ids.
	 */
	@Override
	public Set<Name> getNames(Topic type) {
		if (type == null) {
			throw new IllegalArgumentException("The type must not be NULL for getNames(type)");
		} 
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			Set<Name> result = new HashSet<Name>();
			for (IName name : getPojo().getNames()) {
				// Reads each name's type without a null check, so every name reached here needs a
				// type.
				if (name.getType().getId().equals(type.getId())) {
					result.add(NameImpl.createInstance(name, getBORegister()));
				}
			}
			return result;
		}
	}

	/**
	 * Wraps every occurrence of the held pojo into a new set on each call.
	 */
	@Override
	public Set<Occurrence> getOccurrences() {
		Set<Occurrence> result = new HashSet<Occurrence>();
		for (IOccurrence<?> occurrence : getPojo().getOccurrences()) {
			result.add(OccurrenceImpl.createInstance(occurrence, getBORegister()));
		}
		return result;
	}

	/**
	 * Same shape as getNames(type): a null type raises IllegalArgumentException, a type from
	 * another map raises ModelConstraintException, and matching is by type id.
	 */
	@Override
	public Set<Occurrence> getOccurrences(Topic type) {
		if (type == null) {
			throw new IllegalArgumentException("The type must not be NULL for getOccurrences(type)");
		} 
		else {
			String topicMapId = getPojo().getTopicMap().getId();
			if (!type.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			}
			Set<Occurrence> result = new HashSet<>();
			for (IOccurrence<?> occurrence : getPojo().getOccurrences()) {
				if (occurrence.getType().getId().equals(type.getId())) {
					result.add(OccurrenceImpl.createInstance(occurrence, getBORegister()));
				}
			}
			return result;
		}
	}

	/**
	 * Resolves the topic map pojo by its id and wraps it; it does the same as getTopicMap.
	 */
	@Override
	public TopicMap getParent() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(getPojo().getTopicMap().getId(),
				getPojo().getTopicMap()), getBORegister());
	}

	/**
	 * Returns null when the topic reifies nothing, and also when the resolved pojo is none of the
	 * six construct kinds tested; topics are not among them.
	 */
	@Override
	public Reifiable getReified() {
		if (getPojo().getReified() != null) {
			IConstruct reifiedPojo = resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getReified());
			if (ITopicMap.class.isInstance(reifiedPojo)) {
				return TopicMapImpl.createInstance((ITopicMap) reifiedPojo, getBORegister());
			}
			if (IRole.class.isInstance(reifiedPojo)) {
				return RoleImpl.createInstance((IRole) reifiedPojo, getBORegister());
			}
			if (IName.class.isInstance(reifiedPojo)) {
				return NameImpl.createInstance((IName) reifiedPojo, getBORegister());
			}
			if (IAssociation.class.isInstance(reifiedPojo)) {
				return AssociationImpl.createInstance((IAssociation) reifiedPojo, getBORegister());
			}
			if (IVariant.class.isInstance(reifiedPojo)) {
				return VariantImpl.createInstance((IVariant) reifiedPojo, getBORegister());
			}
			if (IOccurrence.class.isInstance(reifiedPojo)) {
				return OccurrenceImpl.createInstance((IOccurrence<?>) reifiedPojo, getBORegister());
			}
		}
		return null;
	}

	/**
	 * Played roles are kept in a map keyed by role id, where a null value marks a role that is not
	 * loaded. If the map itself is null, the result is an empty set.
	 */
	@Override
	public Set<Role> getRolesPlayed() {
		Set<Role> result = new HashSet<Role>();
		if (getPojo().getPlayedRoles() != null) {
			for (String id : getPojo().getPlayedRoles().getAllKeys()) {
				IRole role = getPojo().getPlayedRoles().get(id);
				// role not loaded yet: fetch it from the store
				if (role == null) {
					// The lookup needs both the topic map id and the role id; the result is cast
					// to IRole, so the id must belong to a role.
					role = (IRole) getBORegister().getConstructBO().getConstruct(getPojo().getTopicMap().getId(), id);
				}
				result.add(RoleImpl.createInstance(role, getBORegister()));
			}
		}
		return result;
	}

	/**
	 * Filters the played roles by role type id, loading missing roles the same way
	 * getRolesPlayed() does; a null type raises IllegalArgumentException before any role is read.
	 */
	@Override
	public Set<Role> getRolesPlayed(Topic type) {
		if (type == null) {
			throw new IllegalArgumentException("The type must not be null for getRolesPlayed(type)");
		}
		Set<Role> result = new HashSet<Role>();
		if (getPojo().getPlayedRoles() != null) {
			for (String id : getPojo().getPlayedRoles().getAllKeys()) {
				IRole role = getPojo().getPlayedRoles().get(id);
				if (role == null) {
					role = (IRole) getBORegister().getConstructBO().getConstruct(getPojo().getTopicMap().getId(), id);
				}
				if (role.getType().getId().equals(type.getId())) {
					result.add(RoleImpl.createInstance(role, getBORegister()));
				}
			}
		}
		return result;
	}

	/**
	 * Keeps a role only if its own type id matches type and its parent association's type id
	 * matches assocType. The parent association is resolved for every role, even one whose type
	 * already fails.
	 */
	@Override
	public Set<Role> getRolesPlayed(Topic type, Topic assocType) {
		if (type == null || assocType == null) {
			throw new IllegalArgumentException(
					"Type and associationType must not be null for getRolesPlayed(Topic, Topic)");
		}
		Set<Role> result = new HashSet<Role>();
		if (getPojo().getPlayedRoles() != null) {
			for (String id : getPojo().getPlayedRoles().getAllKeys()) {
				IRole role = getPojo().getPlayedRoles().get(id);
				if (role == null) {
					role = (IRole) getBORegister().getConstructBO().getConstruct(getPojo().getTopicMap().getId(), id);
				}
				// The role's parent is cast to IAssociation, so each played role must sit inside
				// an association.
				IAssociation assoc = (IAssociation) resolveConstruct(getPojo().getTopicMap().getId(),
						role.getParent());
				if (role.getType().getId().equals(type.getId())
						&& assoc.getType().getId().equals(assocType.getId())) {
					result.add(RoleImpl.createInstance(role, getBORegister()));
				}
			}
		}
		return result;
	}

	/**
	 * Wraps each stored subject identifier in a new LocatorImpl built with the locator business
	 * object.
	 */
	@Override
	public Set<Locator> getSubjectIdentifiers() {
		Set<Locator> result = new HashSet<Locator>();
		for (ILocator l : getPojo().getSubjectIdentifiers()) {
			result.add(LocatorImpl.createInstance(l, getBORegister().getLocatorBO()));
		}
		return result;
	}

	/**
	 * Same as getSubjectIdentifiers, for subject locators.
	 */
	@Override
	public Set<Locator> getSubjectLocators() {
		Set<Locator> result = new HashSet<Locator>();
		for (ILocator l : getPojo().getSubjectLocators()) {
			result.add(LocatorImpl.createInstance(l, getBORegister().getLocatorBO()));
		}
		return result;
	}

	/**
	 * Types are held in an id-keyed map whose null values are fetched from the store. Unlike
	 * played roles, the map itself is read without a null check.
	 */
	@Override
	public Set<Topic> getTypes() {
		Set<Topic> results = new HashSet<Topic>();
		for (String id : getPojo().getTypes().getAllKeys()) {
			ITopic topic = getPojo().getTypes().get(id);
			if (topic == null) {
				topic = (ITopic) getBORegister().getConstructBO().getConstruct(getPojo().getTopicMap().getId(), id);
			}
			results.add(createInstance(topic, getBORegister()));
		}
		return results;
	}

	/**
	 * Does nothing when other equals this topic; otherwise the business object merges other into
	 * this topic's id, and the merged pojo replaces the held one.
	 */
	@Override
	public void mergeIn(Topic other) {
		if (!equals(other)) {
			try {
				setPojo(getBORegister().getTopicBO().mergeTopics(getId(), other.getId()));
			}
			catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the merge is reported as
				// ModelConstraintException with the same message.
				throw new ModelConstraintException(this, e.getMessage());
			}
		}
	}

	/**
	 * Deletes the topic through the business object with its flag set to false. The pojo is
	 * cleared only after a successful delete, so a failure leaves this wrapper as it was.
	 */
	@Override
	public void remove() {
		try {
			getBORegister().getTopicBO().delete(getId(), false);
		} catch (IllegalArgumentException e) {
			// The business object signals a refused delete with IllegalArgumentException, which is
			// turned into TMAPI's TopicInUseException.
			throw new TopicInUseException(this, e.getMessage());
		}
		setPojo(null);
	}

	/**
	 * A null locator is ignored without error; otherwise the reference is removed and the returned
	 * pojo replaces the held one.
	 */
	@Override
	public void removeSubjectIdentifier(Locator sid) {
		if (sid != null) setPojo(getBORegister().getTopicBO().removeSubjectIdentifierFrom(getId(), sid.getReference()));
	}

	/**
	 * Same as removeSubjectIdentifier, for subject locators; null is ignored.
	 */
	@Override
	public void removeSubjectLocator(Locator slo) {
		if (slo != null) setPojo(getBORegister().getTopicBO().removeSubjectLocatorFrom(getId(), slo.getReference()));
	}

	/**
	 * Calls the business object only when the type id is already among this topic's type keys, so
	 * a null or unknown type is a silent no-op.
	 */
	@Override
	public void removeType(Topic type) {
		if ((type != null) && getPojo().getTypes().getAllKeys().contains(type.getId()))
			setPojo(getBORegister().getTopicBO().removeTypeFrom(getId(), type.getId()));
	}

	/**
	 * Resolves the owning topic map by id from the held pojo and wraps it in a new TopicMapImpl on
	 * each call.
	 */
	@Override
	public TopicMap getTopicMap() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(
				getPojo().getTopicMap().getId(), getPojo().getTopicMap()), getBORegister());
	}
}
