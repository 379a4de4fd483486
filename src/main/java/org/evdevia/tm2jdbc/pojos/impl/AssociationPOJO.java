/*
 * Represents an association: a set of roles, a scope map and weak references to its type and
 * reifier topics, on top of the construct fields it inherits. Roles and scope are created empty on
 * first read. merge folds another association's non-null, differing fields into this one after the
 * inherited merge. equals compares all four fields after the inherited checks, and replacement
 * notices go to observers with the new id.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public class AssociationPOJO extends ConstructPOJO implements IAssociation {

	private static final long serialVersionUID = 6410796882360739353L;
	private final static Log log = LogFactory.getLog(AssociationPOJO.class);
	
	/**
	 * Created lazily by getRoles, which returns the live set, so callers that add roles change
	 * this association directly.
	 */
	private Set<IRole> roles;
	private WeakPOJOMap<ITopic> scope;
	private WeakPOJOReference<ITopic> type;
	private WeakPOJOReference<? extends ITopic> reifier;

	@Override
	public Set<IRole> getRoles() {
		if (roles == null)
			roles = new HashSet<IRole>();
		return roles;
	}

	@Override
	public void setRoles(Set<IRole> roles) {
		this.roles = roles;
	}


	@Override
	public WeakPOJOMap<ITopic> getScope() {
		if (scope == null)
			scope = new WeakPOJOMap<ITopic>();
		return scope;
	}

	@Override
	public void setScope(WeakPOJOMap<ITopic> scope) {
		this.scope = scope;
	}

	@Override
	public WeakPOJOReference<ITopic> getType() {
		return type;
	}

	@Override
	public void setType(WeakPOJOReference<ITopic> type) {
		this.type = type;
	}

	@Override
	public void setReifier(WeakPOJOReference<? extends ITopic> reifier) {
		this.reifier = reifier;
	}

	@Override
	public WeakPOJOReference<? extends ITopic> getReifier() {
		return reifier;
	}

	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		// Returns this class itself rather than the runtime class.
		return AssociationPOJO.class;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AssociationPOJO other = (AssociationPOJO) obj;
		// Raw fields are compared, so an association whose roles were never read (null) is unequal
		// to one holding an empty set.
		if (reifier == null) {
			if (other.reifier != null)
				return false;
		} else if (!reifier.equals(other.reifier))
			return false;
		if (roles == null) {
			if (other.roles != null)
				return false;
		} else if (!roles.equals(other.roles))
			return false;
		if (scope == null) {
			if (other.scope != null)
				return false;
		} else if (!scope.equals(other.scope))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        // Only an exact class match may merge; a subclass instance is refused here even though
        // ConstructPOJO's own check would accept it.
        if(!this.getClass().equals(object.getClass()))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());	        
        // Inherited fields are merged before the cast. Each field below adopts o's value if ours
        // is null, or if o's is non-null and different; nulls in o never clear ours.
        super.merge(object);
        AssociationPOJO o = AssociationPOJO.class.cast(object);
		if (this.getReifier() == null|| (o.getReifier() != null && !this.getReifier().equals(o.getReifier())))
			this.setReifier(o.getReifier());
		// getRoles and getScope never return null, so here o's set or map simply replaces ours
		// whenever they differ, and both associations then share that same collection.
		if (this.getRoles() == null|| (o.getRoles() != null && !this.getRoles().equals(o.getRoles())))
			this.setRoles(o.getRoles());
		if (this.getScope() == null|| (o.getScope() != null && !this.getScope().equals(o.getScope())))
			this.setScope(o.getScope());
		if (this.getType() == null|| (o.getType() != null && !this.getType().equals(o.getType())))
			this.setType(o.getType());
    }

	@Override
	public void notifyOfReplacement(String newId) {
		if (log.isDebugEnabled())
			log.debug(this + " notifying observers of replacement with id=[" + newId + "]");
		// Marks the object changed, then passes newId to its observers.
		setChanged();
		notifyObservers(newId);
	}
}
