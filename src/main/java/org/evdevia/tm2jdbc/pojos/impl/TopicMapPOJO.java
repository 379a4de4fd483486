/*
 * Holds a topic map in memory: weak-reference maps of its associations, topics and locators, weak
 * references to its own locator and its reifier, and a set of weak references to systems
 * registered through addSystem. Associations, topics and locators are created empty on first read;
 * locator, reifier and systems stay null until set. equals and merge cover every field except
 * systems. getTopicMap lets the map act as its own topic map, and notifyOfReplacement hands a new
 * id to observers.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITopicMapSystem;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public class TopicMapPOJO extends ConstructPOJO implements ITopicMap {
	private static final long serialVersionUID = 61797008773392044L;

	private static final Log log = LogFactory.getLog(TopicMapPOJO.class);

	private WeakPOJOMap<IAssociation> associations;
	private WeakPOJOReference<ILocator> locator;
	private WeakPOJOMap<ILocator> locators;
	private WeakPOJOMap<ITopic> topics;
	private WeakPOJOReference<? extends ITopic> reifier;
	/**
	 * Null until addSystem or setSystems runs; it holds WeakReference wrappers, so a system can be
	 * garbage collected while still listed here.
	 */
	private Set<WeakReference<ITopicMapSystem>> systems;

	@Override
	public WeakPOJOMap<IAssociation> getAssociations() {
		// Lazy creation means this getter, like getTopics and getLocators, never returns null.
		if (associations == null) {
			associations = new WeakPOJOMap<IAssociation>();
		}
		return associations;
	}

	@Override
	public WeakPOJOReference<ILocator> getLocator() {
		return locator;
	}

	@Override
	public WeakPOJOMap<ITopic> getTopics() {
		if (topics == null) {
			topics = new WeakPOJOMap<ITopic>();
		}
		return topics;
	}

	@Override
	public void setAssociations(WeakPOJOMap<IAssociation> associations) {
		this.associations = associations;
	}

	@Override
	public void setLocator(WeakPOJOReference<ILocator> locator) {
		this.locator = locator;
	}

	@Override
	public void setTopics(WeakPOJOMap<ITopic> topics) {
		this.topics = topics;
	}

	@Override
	public WeakPOJOReference<? extends ITopic> getReifier() {
		return reifier;
	}

	@Override
	public void setReifier(WeakPOJOReference<? extends ITopic> reifier) {
		this.reifier = reifier;
	}

	public WeakPOJOMap<ILocator> getLocators() {
		if (locators == null) {
			locators = new WeakPOJOMap<ILocator>();
		}
		return locators;
	}

	public void setLocators(WeakPOJOMap<ILocator> locators) {
		this.locators = locators;
	}

	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		return TopicMapPOJO.class;
	}

	/**
	 * Builds a fresh reference to this object on every call, so the map reports itself as its own
	 * topic map.
	 */
	@Override
	public WeakPOJOReference<ITopicMap> getTopicMap() {
		return new WeakPOJOReference<ITopicMap>(this);
	}

	/**
	 * Fields are read directly, so a lazily created empty map differs from a field still null;
	 * systems takes no part in the comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TopicMapPOJO other = (TopicMapPOJO) obj;
		if (associations == null) {
			if (other.associations != null) {
				return false;
			}
		} else if (!associations.equals(other.associations)) {
			return false;
		}
		if (locator == null) {
			if (other.locator != null) {
				return false;
			}
		} else if (!locator.equals(other.locator)) {
			return false;
		}
		if (locators == null) {
			if (other.locators != null) {
				return false;
			}
		} else if (!locators.equals(other.locators)) {
			return false;
		}
		if (reifier == null) {
			if (other.reifier != null) {
				return false;
			}
		} else if (!reifier.equals(other.reifier)) {
			return false;
		}
		if (topics == null) {
			if (other.topics != null) {
				return false;
			}
		} else if (!topics.equals(other.topics)) {
			return false;
		}
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
		if (object == null) {
			return;
		}
		// Only the exact same runtime class merges; any other class throws below.
		if (getClass().equals(object.getClass())) {
			super.merge(object);
			TopicMapPOJO o = TopicMapPOJO.class.cast(object);

			// Both sides go through the lazy getters, so neither side is ever null here and
			// calling them creates empty maps on o as a side effect. Whenever the maps differ this
			// object takes o's map instance itself, so both objects then share one map. The same
			// holds for locators and topics.
			if (getAssociations() == null || (o.getAssociations() != null && !getAssociations().equals(o.getAssociations()))) {
				setAssociations(o.getAssociations());
			}
			// Locator and reifier are plain references: ours is replaced when null or when o's is
			// non-null and differs, so our L1 with o's null keeps L1.
			if (getLocator() == null || (o.getLocator() != null && !getLocator().equals(o.getLocator()))) {
				setLocator(o.getLocator());
			}
			if (getLocators() == null || (o.getLocators() != null && !getLocators().equals(o.getLocators()))) {
				setLocators(o.getLocators());
			}
			if (getReifier() == null || (o.getReifier() != null && !getReifier().equals(o.getReifier()))) {
				setReifier(o.getReifier());
			}
			if (getTopics() == null || (o.getTopics() != null && !getTopics().equals(o.getTopics()))) {
				setTopics(o.getTopics());
			}
		} else {
			throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with "
					+ getClass());
		}
	}

	@Override
	public void notifyOfReplacement(String newId) {
		if (log.isDebugEnabled()) {
			log.debug(this + " notifying observers of replacement with id=[" + newId + "]");
		}
		setChanged();
		notifyObservers(newId);
	}

	/**
	 * Creates the set on first use. WeakReference does not override equals, so adding the same
	 * system twice stores two separate entries.
	 */
	@Override
	public void addSystem(ITopicMapSystem system) {
		if (systems == null) {
			systems = new HashSet<WeakReference<ITopicMapSystem>>();
		}
		systems.add(new WeakReference<ITopicMapSystem>(system));
	}
	
	/**
	 * Returns null if no system was ever added or set, unlike the lazy map getters.
	 */
	public Set<WeakReference<ITopicMapSystem>> getSystems() {
		return systems;
	}

	public void setSystems(Set<WeakReference<ITopicMapSystem>> systems) {
		this.systems = systems;
	}

}
