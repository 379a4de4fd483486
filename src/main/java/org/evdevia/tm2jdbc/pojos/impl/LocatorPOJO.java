/*
 * Represents a locator as a single IRI string; equality and merging rest on that string after the
 * checks AbstrPOJO makes.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.util.lifecycle.Cacheable;

public class LocatorPOJO extends AbstrPOJO implements ILocator {

	private static final long serialVersionUID = 7535990070586959671L;
	private String iri;

	@Override
	public String getIRI() {
		return iri;
	}

	@Override
	public void setIRI(String iri) {
		this.iri = iri;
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
		LocatorPOJO other = (LocatorPOJO) obj;
		if (iri == null) {
			if (other.iri != null)
				return false;
		} else if (!iri.equals(other.iri))
			return false;
		return true;
	}

	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		return LocatorPOJO.class;
	}

	/**
	 * Left empty, so replacing a locator notifies no observers.
	 */
	@Override
	public void notifyOfReplacement(String newId) {
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        if(!this.getClass().equals(object.getClass()))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
        // After the inherited merge, the IRI is taken from o when ours is null, or when o's is
        // non-null and different. A null IRI in o keeps ours, so "x" merged with null stays "x".
        super.merge(object);
        LocatorPOJO o = LocatorPOJO.class.cast(object);
		if (this.getIRI() == null|| (o.getIRI() != null && !this.getIRI().equals(o.getIRI())))
			this.setIRI(o.getIRI());
    }
}
