/*
 * Topic data object: names, occurrences, subject identifiers and subject locators are plain sets;
 * types, played roles and the constructs this topic types are WeakPOJOMaps; the reified construct
 * is held through a WeakPOJOReference. Collection getters create an empty container on first
 * access, and setters replace the stored container with the one passed in. merge pulls state from
 * another TopicPOJO of exactly the same class, and notifyOfReplacement passes a new id to
 * observers.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITyped;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public class TopicPOJO extends ConstructPOJO implements ITopic {

	private static final long serialVersionUID = -2645636746693326799L;

	private static final Log log = LogFactory.getLog(TopicPOJO.class);

	private Set<IName> names;
	private Set<IOccurrence<?>> occurrences;
	private Set<ILocator> subjectIdentifiers;
	private Set<ILocator> subjectLocators;
	private WeakPOJOMap<ITopic> types;
	private WeakPOJOReference<IReifiable> reified;
	private WeakPOJOMap<IRole> playedRoles;
	/**
	 * Exposed through getTypedByThis and setTypedByThis.
	 */
	private WeakPOJOMap<ITyped> typedByMe;

	@Override
	public Set<IName> getNames() {
		// Because of this lazy creation, none of the collection getters ever returns null, even
		// after a setter stored null.
		if (names == null)
			names = new HashSet<IName>();
		return names;
	}

	@Override
	public Set<IOccurrence<?>> getOccurrences() {
		if (occurrences == null)
			occurrences = new HashSet<IOccurrence<?>>();
		return occurrences;
	}

	@Override
	public Set<ILocator> getSubjectIdentifiers() {
		if (subjectIdentifiers == null)
			subjectIdentifiers = new HashSet<ILocator>();
		return subjectIdentifiers;
	}

	@Override
	public Set<ILocator> getSubjectLocators() {
		if (subjectLocators == null)
			subjectLocators = new HashSet<ILocator>();
		return subjectLocators;
	}

	@Override
	public WeakPOJOMap<ITopic> getTypes() {
		if (types == null)
			types = new WeakPOJOMap<ITopic>();
		return types;
	}

	/**
	 * Stores the caller's set itself, not a copy, so later changes the caller makes to that set
	 * show up in this topic.
	 */
	@Override
	public void setNames(Set<IName> names) {
		this.names = names;
	}

	@Override
	public void setOccurrences(Set<IOccurrence<?>> occurrences) {
		this.occurrences = occurrences;
	}

	@Override
	public void setSubjectIdentifiers(Set<ILocator> sids) {
		this.subjectIdentifiers = sids;
	}

	@Override
	public void setSubjectLocators(Set<ILocator> slocs) {
		this.subjectLocators = slocs;
	}

	@Override
	public void setTypes(WeakPOJOMap<ITopic> types) {
		this.types = types;
	}
	
	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		return TopicPOJO.class;
	}

	/**
	 * Compares inherited state first, then all eight own fields, including played roles and the
	 * reified reference, which merge does not copy. A null field and an empty collection count as
	 * different.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TopicPOJO other = (TopicPOJO) obj;
		if (names == null) {
			if (other.names != null)
				return false;
		} else if (!names.equals(other.names))
			return false;
		if (occurrences == null) {
			if (other.occurrences != null)
				return false;
		} else if (!occurrences.equals(other.occurrences))
			return false;
		if (playedRoles == null) {
			if (other.playedRoles != null)
				return false;
		} else if (!playedRoles.equals(other.playedRoles))
			return false;
		if (reified == null) {
			if (other.reified != null)
				return false;
		} else if (!reified.equals(other.reified))
			return false;
		if (subjectIdentifiers == null) {
			if (other.subjectIdentifiers != null)
				return false;
		} else if (!subjectIdentifiers.equals(other.subjectIdentifiers))
			return false;
		if (subjectLocators == null) {
			if (other.subjectLocators != null)
				return false;
		} else if (!subjectLocators.equals(other.subjectLocators))
			return false;
		if (typedByMe == null) {
			if (other.typedByMe != null)
				return false;
		} else if (!typedByMe.equals(other.typedByMe))
			return false;
		if (types == null) {
			if (other.types != null)
				return false;
		} else if (!types.equals(other.types))
			return false;
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
		// A null argument leaves this topic unchanged.
		if (object == null) return;
		// Requires an exact class match, so a subclass instance is rejected with the exception
		// below.
		if (this.getClass().equals(object.getClass())) {
			// Inherited fields are merged first, before this class's own fields.
			super.merge(object);
			TopicPOJO o = TopicPOJO.class.cast(object);
			// this.getNames() can never be null here, so the field is replaced exactly when the
			// other topic's set differs. For example, {a} against {a, b} makes this topic hold the
			// other topic's set instance itself. Calling the getters on o can also create empty
			// sets on o.
			if (this.getNames() == null || (o.getNames() != null && !this.getNames().equals(o.getNames()))) this.setNames(o.getNames());
			if (this.getOccurrences() == null || (o.getOccurrences() != null && !this.getOccurrences().equals(o.getOccurrences()))) this.setOccurrences(o.getOccurrences());
			if (this.getSubjectIdentifiers() == null || (o.getSubjectIdentifiers() != null && !this.getSubjectIdentifiers().equals(o.getSubjectIdentifiers()))) this.setSubjectIdentifiers(o.getSubjectIdentifiers());
			if (this.getSubjectLocators() == null || (o.getSubjectLocators() != null && !this.getSubjectLocators().equals(o.getSubjectLocators()))) this.setSubjectLocators(o.getSubjectLocators());
			if (this.getTypes() == null || (o.getTypes() != null && !this.getTypes().equals(o.getTypes()))) this.setTypes(o.getTypes());
			// Types and typed-by-this follow the same rule; played roles and the reified reference
			// are kept as they are.
			if (this.getTypedByThis() == null || (o.getTypedByThis() != null && !this.getTypedByThis().equals(o.getTypedByThis()))) this.setTypedByThis(o.getTypedByThis());
		} else
			throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
	}

	@Override
	public WeakPOJOReference<IReifiable> getReified() {
		// Unlike the collection getters, this can return null when nothing is reified.
		return reified;
	}

	@Override
	public void setReified(WeakPOJOReference<IReifiable> construct) {
		this.reified = construct;
	}

	@Override
	public WeakPOJOMap<IRole> getPlayedRoles() {
		if (playedRoles == null)
			playedRoles = new WeakPOJOMap<IRole>();
		return playedRoles;
	}

	@Override
	public void setPlayedRoles(WeakPOJOMap<IRole> roles) {
		this.playedRoles = roles;
	}

	@Override
	public WeakPOJOMap<ITyped> getTypedByThis() {
		if (typedByMe  == null)
			typedByMe = new WeakPOJOMap<ITyped>();
		return typedByMe;
	}

	@Override
	public void setTypedByThis(WeakPOJOMap<ITyped> typed) {
		this.typedByMe = typed;
	}

	@Override
	public void notifyOfReplacement(String newId) {
		// The guard skips building the message string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug(this + " notifying observers of replacement with id=["+newId+"]");
		}
		// Observers receive the new id as the notification argument, and setChanged is required
		// before notifyObservers will deliver it.
		setChanged();
		notifyObservers(newId);
	}
}
