/*
 * Presents one stored topic map record through the TMAPI TopicMap interface, sending every create,
 * lookup, merge and delete to business objects taken from the shared IBORegister. Each create
 * method checks its arguments, asks the matching business object to store the new construct,
 * reloads this map's POJO from the topic map business object so that its child collections include
 * the new item, and then wraps the returned POJO in a new TMAPI wrapper. The collection getters
 * walk the POJO's keyed reference containers and load any entry whose target is not in memory by
 * its id. close() and remove() both clear the held POJO, which is the state isClosed() reports.
 */
package org.evdevia.tm2jdbc.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.index.LiteralIndexImpl;
import org.evdevia.tm2jdbc.index.ScopedIndexImpl;
import org.evdevia.tm2jdbc.index.TypeInstanceIndexImpl;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.tmapi.core.Association;
import org.tmapi.core.Construct;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.index.Index;
import org.tmapi.index.LiteralIndex;
import org.tmapi.index.ScopedIndex;
import org.tmapi.index.TypeInstanceIndex;

/**
 * 
 * This wrapper provides the interface implementation for Topic Maps.
 * 
 */
public class TopicMapImpl extends AbstrReifiable<ITopicMap> implements
		TopicMap {

	/**
	 * Throws an IllegalArgumentException if the given POJO is null or has no
	 * id, or if the register is null.
	 */
	public static TopicMap createInstance(ITopicMap pojo, IBORegister boRegister) {
		// A missing register is refused along with a null POJO or one without an id. After the
		// POJO is set, the new wrapper is registered as an observer on it.
		if (pojo != null && pojo.getId() != null && boRegister != null) {
			TopicMapImpl instance = new TopicMapImpl(boRegister);
			instance.setPojo(pojo);
			pojo.registerObserver(instance);
			return instance;
		} else {
			throw new IllegalArgumentException(
					"POJO must be not-null and initialized for creation");
		}
	}

	/**
	 * Private, so the only way to get an instance is createInstance, which always sets the POJO
	 * and registers the observer before returning.
	 */
	private TopicMapImpl(IBORegister boRegister) {
		super(boRegister);
	}

	/*
	 * TopicMap interface implementations
	 */

	public void close() {
		// The business object is called with this map's id before the POJO reference is dropped.
		// Once it is null, isClosed() reports true.
		getBORegister().getTopicMapBO().close(getId());
		setPojo(null);
	}

	public Association createAssociation(Topic type, Topic... scope) {
		// Only the type and the scope array are checked for null here. An empty scope is accepted
		// and produces an idscope of length zero, which is an unscoped association.
		if (type != null && scope != null) {
			String topicMapId = getPojo().getId();
			// Membership is tested by comparing topic map id strings. The type and every scope
			// topic must belong to this map, or nothing is stored.
			if (!type.getTopicMap().getId().equals(topicMapId))
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			// Holds the scope topic ids in the same order as the arguments. For example, scope
			// topics with ids "a" and "b" give {"a", "b"}.
			String[] idscope = new String[scope.length];
			for (int i = 0; i < scope.length; i++) {
				if (!scope[i].getTopicMap().getId().equals(topicMapId))
					throw new ModelConstraintException(
							this,
							"The Topic given for type must be from the same TopicMap");
				idscope[i] = scope[i].getId();
			}
			IAssociation association = getBORegister().getAssociationBO()
					.createAssociation(getId(), type.getId(), idscope);
			// The refresh comes after the store so that this wrapper's POJO, and with it
			// getAssociations(), already contains the new association.
			setPojo(getBORegister().getTopicMapBO().refresh(getId()));
			return AssociationImpl.createInstance(association, getBORegister());
		} else {
			throw new ModelConstraintException(
					this,
					"Type and scope must not be null for createAssociation(Topic, Topic...)");
		}
	}

	/**
	 * Does the same work as the varargs overload but walks a Collection, filling the array through
	 * a separate counter.
	 */
	public Association createAssociation(Topic type, Collection<Topic> scope) {
		if (type != null && scope != null) {
			String topicMapId = getPojo().getId();
			if (!type.getTopicMap().getId().equals(topicMapId))
				throw new ModelConstraintException(this,
						"The Topic given for type must be from the same TopicMap");
			// The array is sized from scope.size() before the walk starts, and i marks the next
			// free slot in it.
			String[] idscope = new String[scope.size()];
			int i = 0;
			for (Topic t : scope) {
				if (!t.getTopicMap().getId().equals(topicMapId))
					throw new ModelConstraintException(this,
							"The Topic given for type must be from the same TopicMap");
				idscope[i] = t.getId();
				i++;
			}
			IAssociation association = getBORegister().getAssociationBO()
					.createAssociation(getId(), type.getId(), idscope);
			setPojo(getBORegister().getTopicMapBO().refresh(getId()));
			return AssociationImpl.createInstance(association, getBORegister());
		} else {
			throw new ModelConstraintException(
					this,
					"Type and scope must not be null for createAssociation(Topic, Collection<Topic>)");
		}
	}

	/**
	 * This map's id is passed, so the locator is created in this map's context.
	 * TopicMapSystemImpl.createLocator passes null instead.
	 */
	public Locator createLocator(String reference) {
		if (reference == null) {
			throw new IllegalArgumentException(
					"Reference must not be null for createLocator(String)");
		}
		ILocator locator = getBORegister().getLocatorBO().createLocator(getId(),
				reference);
		setPojo(getBORegister().getTopicMapBO().refresh(getId()));
		return LocatorImpl.createInstance(locator, getBORegister()
				.getLocatorBO());
	}

	public Topic createTopic() {
		// No identity is given, so all three trailing arguments are null. Each createTopicBy
		// method below puts its locator's reference into a different one of these three slots and
		// leaves the other two null.
		ITopic topic = getBORegister().getTopicBO().createTopic(getId(), null,
				null, null);
		setPojo(getBORegister().getTopicMapBO().refresh(getId()));
		return TopicImpl.createInstance(topic, getBORegister());
	}

	public Topic createTopicByItemIdentifier(Locator iid) {
		if (iid == null) {
			// A null locator is reported as a ModelConstraintException here, whereas createLocator
			// raises IllegalArgumentException.
			throw new ModelConstraintException(this,
					"ItemIdentifier must not be null for createTopicByItemIdentifier(Locator)");
		}
		ITopic topic = getBORegister().getTopicBO().createTopic(getId(),
				iid.getReference(), null, null);
		setPojo(getBORegister().getTopicMapBO().refresh(getId()));
		return TopicImpl.createInstance(topic, getBORegister());
	}

	public Topic createTopicBySubjectIdentifier(Locator sid) {
		if (sid == null) {
			throw new ModelConstraintException(this,
					"ItemIdentifier must not be null for createTopicBySubjectIdentifier(Locator)");
		}
		ITopic topic = getBORegister().getTopicBO().createTopic(getId(), null,
				sid.getReference(), null);
		setPojo(getBORegister().getTopicMapBO().refresh(getId()));
		return TopicImpl.createInstance(topic, getBORegister());
	}

	public Topic createTopicBySubjectLocator(Locator slo) {
		if (slo == null) {
			throw new ModelConstraintException(this,
					"ItemIdentifier must not be null for createTopicBySubjectLocator(Locator)");
		}
		ITopic topic = getBORegister().getTopicBO().createTopic(getId(), null,
				null, slo.getReference());
		setPojo(getBORegister().getTopicMapBO().refresh(getId()));
		return TopicImpl.createInstance(topic, getBORegister());
	}

	/**
	 * A null or empty container gives an empty set. Each call builds new wrappers for every entry.
	 */
	public Set<Association> getAssociations() {
		Set<Association> results = new HashSet<Association>();
		if (getPojo().getAssociations() != null
				&& !getPojo().getAssociations().isEmpty()) {
			for (String id : getPojo().getAssociations().getAllKeys()) {
				// get(id) can return null when the reference no longer holds its target. The
				// association is then loaded by this map's id and its own id.
				IAssociation assoc = getPojo().getAssociations().get(id);
				if (assoc == null) {
					assoc = (IAssociation) getBORegister().getConstructBO()
							.getConstruct(getId(), id);
				}
				results.add(AssociationImpl.createInstance(assoc,
						getBORegister()));
			}
		}
		return results;
	}

	public Construct getConstructById(String id) {
		if (id == null)
			return null;

		// The lookup goes by id alone; the construct business object only logs this map's id.
		IConstruct construct = getBORegister().getConstructBO().getConstruct(
				getId(), id);
		// The POJO is matched against the interfaces in a fixed order, and the first match decides
		// the wrapper. A null or unmatched construct falls through to null, because
		// isInstance(null) is false for every class.
		if (IAssociation.class.isInstance(construct)) {
			return AssociationImpl.createInstance((IAssociation) construct,
					getBORegister());
		} else if (IName.class.isInstance(construct)) {
			return NameImpl.createInstance((IName) construct, getBORegister());
		} else if (IRole.class.isInstance(construct)) {
			return RoleImpl.createInstance((IRole) construct, getBORegister());
		} else if (ITopic.class.isInstance(construct)) {
			return TopicImpl.createInstance((ITopic) construct, getBORegister());
		} else if (IVariant.class.isInstance(construct)) {
			return VariantImpl.createInstance((IVariant) construct,
					getBORegister());
		} else if (IOccurrence.class.isInstance(construct)) {
			return OccurrenceImpl.createInstance((IOccurrence) construct,
					getBORegister());
		} else if (ITopicMap.class.isInstance(construct)) {
			return TopicMapImpl.createInstance((ITopicMap) construct,
					getBORegister());
		} else {
			return null;
		}
	}

	/**
	 * Resolves the construct by the item identifier's reference, then applies the same type
	 * dispatch as getConstructById.
	 */
	public Construct getConstructByItemIdentifier(Locator iid) {
		if (iid == null)
			return null;

		IConstruct construct = getBORegister().getConstructBO()
				.getConstructByItemIdentifier(getId(), iid.getReference());
		if (IAssociation.class.isInstance(construct)) {
			return AssociationImpl.createInstance((IAssociation) construct,
					getBORegister());
		} else if (IName.class.isInstance(construct)) {
			return NameImpl.createInstance((IName) construct, getBORegister());
		} else if (IRole.class.isInstance(construct)) {
			return RoleImpl.createInstance((IRole) construct, getBORegister());
		} else if (ITopic.class.isInstance(construct)) {
			return TopicImpl.createInstance((ITopic) construct, getBORegister());
		} else if (IVariant.class.isInstance(construct)) {
			return VariantImpl.createInstance((IVariant) construct,
					getBORegister());
		} else if (IOccurrence.class.isInstance(construct)) {
			return OccurrenceImpl.createInstance((IOccurrence) construct,
					getBORegister());
		} else if (ITopicMap.class.isInstance(construct)) {
			return TopicMapImpl.createInstance((ITopicMap) construct,
					getBORegister());
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <I extends Index> I getIndex(Class<I> indexInterface) {
		// Uses exact Class equality, so only these three interfaces themselves are matched. Any
		// other class, including a subtype, ends in UnsupportedOperationException. Every call
		// creates a new index instance.
		if (indexInterface.equals(LiteralIndex.class)) {
			return (I) LiteralIndexImpl.createInstance(this, getBORegister());
		} else if (indexInterface.equals(ScopedIndex.class)) {
			return (I) ScopedIndexImpl.createInstance(this, getBORegister());
		} else if (indexInterface.equals(TypeInstanceIndex.class)) {
			return (I) TypeInstanceIndexImpl
					.createInstance(this, getBORegister());
		} else {
			throw new UnsupportedOperationException(
					"The clazzes.org TopicMap engine does not "
							+ "support Indices of the type "
							+ indexInterface.getSimpleName());
		}
	}

	public Locator getLocator() {
		// If the held locator reference no longer has its POJO, the locator is loaded again
		// through the id kept in that reference.
		ILocator locatorPojo = getPojo().getLocator().get();
		if (locatorPojo == null)
			locatorPojo = getBORegister().getLocatorBO().getLocatorById(
					getPojo().getLocator().getId());
		return LocatorImpl.createInstance(locatorPojo, getBORegister()
				.getLocatorBO());
	}

	/**
	 * A topic map is the root construct, so it has no parent.
	 */
	@Override
	public Construct getParent() {
		return null;
	}

	public Topic getTopicBySubjectIdentifier(Locator sid) {
		// A null locator returns null here rather than throwing, unlike the create methods.
		if (sid == null)
			return null;

		ITopic topic = getBORegister().getTopicBO().getTopicBySubjectId(
				getId(), sid.getReference());
		if (topic != null)
			return TopicImpl.createInstance(topic, getBORegister());
		else
			return null;
	}

	public Topic getTopicBySubjectLocator(Locator slo) {
		if (slo == null)
			return null;

		ITopic topic = getBORegister().getTopicBO()
				.getTopicBySubjectLocatorOf(getId(), slo.getReference());
		if (topic != null)
			return TopicImpl.createInstance(topic, getBORegister());
		else
			return null;
	}

	/**
	 * Works like getAssociations: entries not held in memory are loaded by id, and a null or empty
	 * container gives an empty set.
	 */
	public Set<Topic> getTopics() {
		Set<Topic> results = new HashSet<Topic>();
		if (getPojo().getTopics() != null && !getPojo().getTopics().isEmpty()) {
			for (String id : getPojo().getTopics().getAllKeys()) {
				ITopic topic = getPojo().getTopics().get(id);
				if (topic == null) {
					topic = (ITopic) getBORegister().getConstructBO()
							.getConstruct(getId(), id);
				}
				results.add(TopicImpl.createInstance(topic, getBORegister()));
			}
		}
		return results;
	}

	/**
	 * The merge is done by ids, and its result replaces this wrapper's POJO. The wrapper for the
	 * other map is not updated here.
	 */
	public void mergeIn(TopicMap other) {
		setPojo(getBORegister().getTopicMapBO()
				.merge(getId(), other.getId()));
	}

	public TopicMap getTopicMap() {
		return this;
	}

	/**
	 * getId() is read for the delete before the POJO is cleared, so the delete still has this
	 * map's id.
	 */
	public void remove() {
		getBORegister().getTopicMapBO()
				.delete(getId());
		setPojo(null);
	}

	public boolean isClosed() {
		return getPojo() == null;
	}

}
