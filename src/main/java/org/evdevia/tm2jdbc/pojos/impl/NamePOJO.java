/*
 * Holds a topic name in memory: its string value, weak references to the owning topic, its type
 * and its reifier, a scope map of topics and a set of variants. Scope and variants are created
 * empty on first read through their getters, while the other fields stay null until set. equals
 * compares every field null-safely after the superclass check. merge folds another NamePOJO into
 * this one, and notifyOfReplacement hands a new id to this object's observers.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public class NamePOJO extends ConstructPOJO implements IName {
	private static final long serialVersionUID = -1368265134729955329L;

	private static final Log log = LogFactory.getLog(NamePOJO.class);

	private String name;

	private WeakPOJOReference<ITopic> parent;

	private WeakPOJOReference<ITopic> type;

	/**
	 * Null until getVariants or setVariants runs; getVariants hands out this live set, so callers
	 * add and remove variants on it in place.
	 */
	private Set<IVariant<?>> variants;

	/**
	 * Like variants, this map is null until getScope creates it empty or setScope replaces it.
	 */
	private WeakPOJOMap<ITopic> scope;
	private WeakPOJOReference<? extends ITopic> reifier;

	@Override
	public WeakPOJOReference<ITopic> getParent() {
		return parent;
	}

	@Override
	public String getValue() {
		return name;
	}

	@Override
	public Set<IVariant<?>> getVariants() {
		// Creates the set on the first read, so this getter never returns null, even before
		// anything was set.
		if (variants == null) {
			variants = new HashSet<IVariant<?>>();
		}
		return variants;
	}

	@Override
	public void setParent(WeakPOJOReference<ITopic> parent) {
		this.parent = parent;
	}

	@Override
	public void setValue(String value) {
		this.name = value;
	}

	@Override
	public void setVariants(Set<IVariant<?>> variants) {
		this.variants = variants;
	}

	@Override
	public WeakPOJOMap<ITopic> getScope() {
		if (scope == null) {
			scope = new WeakPOJOMap<ITopic>();
		}
		return scope;
	}

	@Override
	public void setScope(WeakPOJOMap<ITopic> scope) {
		this.scope = scope;
	}

	@Override
	public WeakPOJOReference<? extends ITopic> getReifier() {
		return reifier;
	}

	@Override
	public void setReifier(WeakPOJOReference<? extends ITopic> reifier) {
		this.reifier = reifier;
	}

	@Override
	public WeakPOJOReference<ITopic> getType() {
		return type;
	}

	@Override
	public void setType(WeakPOJOReference<ITopic> type) {
		this.type = type;
	}

	/**
	 * Returns a fixed class rather than getClass(), so a subclass instance would still report
	 * NamePOJO here.
	 */
	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		return NamePOJO.class;
	}

	/**
	 * Fields are read directly rather than through the lazy getters. An object whose getVariants
	 * was called holds an empty set and is not equal to an otherwise identical one whose variants
	 * field is still null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NamePOJO other = (NamePOJO) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (parent == null) {
			if (other.parent != null) {
				return false;
			}
		} else if (!parent.equals(other.parent)) {
			return false;
		}
		if (reifier == null) {
			if (other.reifier != null) {
				return false;
			}
		} else if (!reifier.equals(other.reifier)) {
			return false;
		}
		if (scope == null) {
			if (other.scope != null) {
				return false;
			}
		} else if (!scope.equals(other.scope)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		if (variants == null) {
			if (other.variants != null) {
				return false;
			}
		} else if (!variants.equals(other.variants)) {
			return false;
		}
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
		if (object == null) {
			return;
		}
		// Only the exact same runtime class is merged; a subclass instance or any other Cacheable
		// goes to the exception below.
		if (getClass().equals(object.getClass())) {
			super.merge(object);
			NamePOJO o = NamePOJO.class.cast(object);

			// Every field follows one rule: take o's value if ours is null, or if o's is non-null
			// and differs; a null in o never erases ours. Our P1 with o's P2 gives P2, our P1 with
			// o's null keeps P1, and our null with o's null stays null.
			if (getParent() == null || (o.getParent() != null && !getParent().equals(o.getParent()))) {
				setParent(o.getParent());
			}
			if (getReifier() == null || (o.getReifier() != null && !getReifier().equals(o.getReifier()))) {
				setReifier(o.getReifier());
			}
			// getScope and getVariants create their collections on demand, so the null half of
			// these two conditions never holds here; o's fields are read directly, so a collection
			// o never had is not taken as an empty one. o's variants are copied, not shared.
			if (getScope() == null || (o.scope != null && !getScope().equals(o.scope))) {
				setScope(o.scope);
			}
			if (getType() == null || (o.getType() != null && !getType().equals(o.getType()))) {
				setType(o.getType());
			}
			// The string value is merged by the same rule, so a null name in o leaves this name as
			// it is.
			if (getValue() == null || (o.getValue() != null && !getValue().equals(o.getValue()))) {
				setValue(o.getValue());
			}
			if (getVariants() == null || (o.variants != null && !getVariants().equals(o.variants))) {
				setVariants(new HashSet<IVariant<?>>(o.variants));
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
		// setChanged is called right before notifyObservers so the new id reaches the observers in
		// this one step.
		setChanged();
		notifyObservers(newId);
	}
}
