/*
 * Base for topic-map constructs, adding a set of item-identifier locators and a weak reference to
 * the owning topic map. Subclasses chain their equals and merge through this class, so these two
 * fields take part in every construct comparison and merge.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class ConstructPOJO extends AbstrPOJO implements IConstruct {

	private static final long serialVersionUID = -2456442422658936769L;

	/**
	 * Created lazily by its getter, which returns the live set, so callers edit this construct's
	 * identifiers in place.
	 */
	private Set<ILocator> itemIdentifiers;
	private WeakPOJOReference<ITopicMap> topicMap;


	@Override
	public final Set<ILocator> getItemIdentifiers() {
		if (itemIdentifiers == null)
			itemIdentifiers = new HashSet<ILocator>();
		return itemIdentifiers;
	}
	
	@Override
	public WeakPOJOReference<ITopicMap> getTopicMap() {
		return topicMap;
	}
	
	@Override
	public final void setItemIdentifiers(Set<ILocator> iids) {
		this.itemIdentifiers = iids;
	}
	
	@Override
	public final void setTopicMap(WeakPOJOReference<ITopicMap> topicMap) {
		this.topicMap = topicMap;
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
		ConstructPOJO other = (ConstructPOJO) obj;
		// A set never made counts as empty.
		if (itemIdentifiers == null || itemIdentifiers.isEmpty()) {
			if (other.itemIdentifiers != null && !other.itemIdentifiers.isEmpty())
				return false;
		} else if (!itemIdentifiers.equals(other.itemIdentifiers))
			return false;
		if (topicMap == null) {
			if (other.topicMap != null)
				return false;
		} else if (!topicMap.equals(other.topicMap))
			return false;
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        // Unlike the subclass checks, this one accepts any instance of this object's class or its
        // subclasses. It is reached through their super.merge calls after they have done their own
        // exact-class check.
        if(!this.getClass().isInstance(object))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
        super.merge(object);
        ConstructPOJO o = ConstructPOJO.class.cast(object);
        // Our identifiers are never read as null here, so a copy of o's set replaces ours whenever
        // o has one and the two differ. The topic map reference is replaced only if ours is null,
        // or if o's is non-null and different.
        if(this.getItemIdentifiers() == null || (o.itemIdentifiers != null && !this.getItemIdentifiers().equals(o.itemIdentifiers)))
            this.setItemIdentifiers(new HashSet<ILocator>(o.itemIdentifiers));
        if(this.getTopicMap() == null || (o.getTopicMap() != null && !this.getTopicMap().equals(o.getTopicMap())))
            this.setTopicMap(o.getTopicMap());
	}

	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		// Returns the abstract base itself; subclasses such as AssociationPOJO override this to
		// report their own class.
		return ConstructPOJO.class;
	}
}
