/*
 * Holds the state shared by constructs that carry a typed value: the value itself, a scope map
 * created on first read, and weak references to a reifier topic and a locator. These fields are
 * plain get/set pairs. merge copies them from another object of the exact same class and datatype,
 * after the superclass has merged the construct-level fields. equals extends the superclass
 * comparison with the same four fields, and replacement notices are passed on to observers
 * together with the new id.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class AbstrDatatypeAwarePOJO<T> extends ConstructPOJO implements IDatatypeAware<T> {

	private static final long serialVersionUID = -6869396395591267602L;
	private final static Log log = LogFactory.getLog(AbstrDatatypeAwarePOJO.class);
	
	/**
	 * Null until set; merge treats a null here as "take the other side's value".
	 */
	private T value;
	private WeakPOJOMap<ITopic> scope;
	private WeakPOJOReference<? extends ITopic> reifier;
	private WeakPOJOReference<ILocator> locator;

	@Override
	public final void notifyOfReplacement(String newId) {
		if (log.isDebugEnabled())
			log.debug(this + " notifying observers of replacement with id=[" + newId + "]");
		// The object is marked changed first, and newId is then handed to the observers.
		setChanged();
		notifyObservers(newId);
	}
	
	@Override
	public final WeakPOJOReference<ILocator> getLocator() {
		return locator;
	}

	@Override
	public final T getValue() {
		return value;
	}

	@Override
	public final void setLocator(WeakPOJOReference<ILocator> locator) {
		this.locator = locator;
	}

	@Override
	public final void setValue(T value) {
		this.value = value;
	}

	@Override
	public final WeakPOJOMap<ITopic> getScope() {
		// Created lazily on first read, so this getter never returns null, though the field itself
		// stays null until then; setScope(null) puts it back into that state.
		if (scope == null)
			scope = new WeakPOJOMap<ITopic>();
		return scope;
	}

	@Override
	public final void setScope(WeakPOJOMap<ITopic> scope) {
		this.scope = scope;
	}

	@Override
	public final WeakPOJOReference<? extends ITopic> getReifier() {
		return reifier;
	}

	@Override
	public final void setReifier(WeakPOJOReference<? extends ITopic> reifier) {
		this.reifier = reifier;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        // Requires the exact same runtime class, not just a subclass, so two different concrete
        // value classes are refused before any field is touched.
        if(!this.getClass().equals(object.getClass()))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
        AbstrDatatypeAwarePOJO<T> o = AbstrDatatypeAwarePOJO.class.cast(object);
        // Matching classes are not enough: the datatypes must also be equal, or the merge throws
        // and nothing changes.
        if(!o.getDatatype().equals(getDatatype()))
			throw new UnsupportedOperationException("Unable to merge OccurrencePOJO with value class " + o.getDatatype().valueClazz() + " with an occurrence with value class " + getDatatype().valueClazz());
        // Construct-level fields are merged first. Each field below then follows one rule: take
        // o's value when ours is null, or when o's is non-null and different, and never let a null
        // in o clear ours. For example, value "a" merged with null stays "a", and merged with "b"
        // becomes "b".
        super.merge(o);
        if(this.getReifier() == null || (o.getReifier() != null && !this.getReifier().equals(o.getReifier())))
            this.setReifier(o.getReifier());
        // getScope never returns null on either side, so this step adopts o's scope map whenever
        // the two maps are unequal; the map object is then shared, not copied.
        if(this.getScope() == null || (o.getScope() != null && !this.getScope().equals(o.getScope())))
            this.setScope(o.getScope());
		if (this.getValue() == null|| (o.getValue() != null && !this.getValue().equals(o.getValue())))
			this.setValue(o.getValue());
		if (this.getLocator() == null|| (o.getLocator() != null && !this.getLocator().equals(o.getLocator())))
			this.setLocator(o.getLocator());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass comparison runs first, so the construct-level fields must already match.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstrDatatypeAwarePOJO<?> other = (AbstrDatatypeAwarePOJO<?>) obj;
		// Raw fields are compared, not the lazy getters, so a null scope that was never read is
		// unequal to an empty one that was created.
		if (locator == null) {
			if (other.locator != null)
				return false;
		} else if (!locator.equals(other.locator))
			return false;
		if (reifier == null) {
			if (other.reifier != null)
				return false;
		} else if (!reifier.equals(other.reifier))
			return false;
		if (scope == null) {
			if (other.scope != null)
				return false;
		} else if (!scope.equals(other.scope))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}	
}
