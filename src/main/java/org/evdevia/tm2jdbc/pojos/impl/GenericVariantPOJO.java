/*
 * Base for variants that carry a typed value, adding a weak reference to the owning name to what
 * AbstrDatatypeAwarePOJO holds. A static factory picks the concrete variant class for a datatype
 * index. merge and equals extend the inherited versions with the parent reference only, so the
 * superclasses handle all other state.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.variants.BLOBVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigDecimalVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BigIntegerVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.BooleanVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.GpsVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.LocatorVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.StringVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.variants.UTCTimestampVariantPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class GenericVariantPOJO<T> extends AbstrDatatypeAwarePOJO<T> implements IVariant<T> {

	private static final long serialVersionUID = -6463156538216210826L;
	/**
	 * Null until setParent is called; merge leaves it unchanged when the merged-in variant has no
	 * parent.
	 */
	private WeakPOJOReference<IName> parent;

	@Override
	public WeakPOJOReference<IName> getParent() {
		return parent;
	}

	@Override
	public void setParent(WeakPOJOReference<IName> parent) {
		this.parent = parent;
	}

	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		// Reports this shared abstract class for every concrete variant that does not override it.
		return GenericVariantPOJO.class;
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
		GenericVariantPOJO<?> other = (GenericVariantPOJO<?>) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}

    @SuppressWarnings("unchecked")
	@Override
    public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        // An exact class match, then a matching datatype, is required before any field changes; if
        // either check fails, merge throws and this variant stays untouched.
        if(!this.getClass().equals(object.getClass()))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
        GenericVariantPOJO<T> o = GenericVariantPOJO.class.cast(object);
        if(!o.getDatatype().equals(getDatatype()))
			throw new UnsupportedOperationException("Unable to merge VariantPOJO with value class " + o.getDatatype().valueClazz() + " with a variant with value class " + getDatatype().valueClazz());
        // Inherited fields are merged first. Only the parent remains, and it is taken from o when
        // ours is null or when o's is a different non-null reference.
        super.merge(o);
		if (this.getParent() == null|| (o.getParent() != null  && !this.getParent().equals(o.getParent())))
			this.setParent(o.getParent());
    }

	/**
	 * Uses the same index-to-class table as the occurrence factory but yields variant classes. For
	 * example, DECIMAL and FLOAT both give BigDecimalVariantPOJO, and an unlisted index throws
	 * IllegalArgumentException.
	 */
	public static GenericVariantPOJO<?> getInstanceByIndex(int type) {
		if(type == DataType.BIG_INTEGER.getIndex() || type == DataType.INTEGER.getIndex() || type == DataType.LONG.getIndex())
			return new BigIntegerVariantPOJO();
		else if(type == DataType.DECIMAL.getIndex() || type == DataType.FLOAT.getIndex())
			return new BigDecimalVariantPOJO();
		else if(type == DataType.STRING.getIndex())
			return new StringVariantPOJO();
		else if(type == DataType.ANY_TYPE.getIndex())
			return new BLOBVariantPOJO();
		else if(type == DataType.BOOLEAN.getIndex())
			return new BooleanVariantPOJO();
		else if(type == DataType.DATE.getIndex() || type == DataType.DATE_TIME.getIndex() || type == DataType.TIME.getIndex())
			return new UTCTimestampVariantPOJO();
		else if(type == DataType.GPS_POSITION.getIndex())
			return new GpsVariantPOJO();
		else if(type == DataType.LOCATOR.getIndex())
			return new LocatorVariantPOJO();
		else
			throw new IllegalArgumentException("Unable to determine datatype for Variant");
	}
}
