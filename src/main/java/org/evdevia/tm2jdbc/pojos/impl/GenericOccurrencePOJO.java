/*
 * Base for occurrences that hold a typed value. It adds weak references to the type topic and the
 * parent topic to what AbstrDatatypeAwarePOJO keeps. A static factory turns a datatype index into
 * the matching concrete class, whose new instance starts empty and is filled through the setters.
 * merge checks class and datatype, runs the inherited merges and then folds in parent and type;
 * equals extends the inherited comparison with those same two fields.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BLOBOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigDecimalOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BigIntegerOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.BooleanOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.GpsOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.LocatorOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.StringOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.occurrences.UTCTimestampOccurrencePOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class GenericOccurrencePOJO<T> extends AbstrDatatypeAwarePOJO<T> implements IOccurrence<T> {
	private static final long serialVersionUID = 1108578851649062269L;
	
	private WeakPOJOReference<ITopic> type;
	/**
	 * Weak reference to the owning topic; null until setParent is called.
	 */
	private WeakPOJOReference<ITopic> parent;
	
	@Override
	public WeakPOJOReference<ITopic> getType() {
		return type;
	}

	@Override
	public WeakPOJOReference<ITopic> getParent() {
		return parent;
	}

	@Override
	public void setParent(WeakPOJOReference<ITopic> topic) {
		parent = topic;
	}
	
	@Override
	public void setType(WeakPOJOReference<ITopic> type) {
		this.type = type;
	}
	
	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		// Reports this abstract class, not the runtime class, for every concrete occurrence that
		// does not override it.
		return GenericOccurrencePOJO.class;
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
		GenericOccurrencePOJO<?> other = (GenericOccurrencePOJO<?>) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
        if(object == null) return;	        
        // The exact class is checked first, so a StringOccurrencePOJO cannot merge into a
        // BooleanOccurrencePOJO; the datatypes must then match as well.
        if(!this.getClass().equals(object.getClass()))
            throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
        GenericOccurrencePOJO<T> o = GenericOccurrencePOJO.class.cast(object);
        if(!o.getDatatype().equals(getDatatype()))
			throw new UnsupportedOperationException("Unable to merge OccurrencePOJO with value class " + o.getDatatype().valueClazz() + " with an occurrence with value class " + getDatatype().valueClazz());
        super.merge(o);
		// Parent and type follow the usual rule: o's non-null, differing value wins, and o's nulls
		// leave ours in place.
		if (this.getParent() == null|| (o.getParent() != null  && !this.getParent().equals(o.getParent())))
			this.setParent(o.getParent());
		if (this.getType() == null|| (o.getType() != null && !this.getType().equals(o.getType())))
			this.setType(o.getType());
	}

	/**
	 * Maps a datatype index to a new concrete occurrence, and several indexes share one class. For
	 * example, INTEGER, LONG and BIG_INTEGER all yield BigIntegerOccurrencePOJO, and DATE,
	 * DATE_TIME and TIME all yield UTCTimestampOccurrencePOJO. An index matching none of the
	 * listed constants throws IllegalArgumentException instead of returning null.
	 */
	public static GenericOccurrencePOJO<?> getInstanceByIndex(int type) {
		if(type == DataType.BIG_INTEGER.getIndex() || type == DataType.INTEGER.getIndex() || type == DataType.LONG.getIndex())
			return new BigIntegerOccurrencePOJO();
		else if(type == DataType.DECIMAL.getIndex() || type == DataType.FLOAT.getIndex())
			return new BigDecimalOccurrencePOJO();
		else if(type == DataType.STRING.getIndex())
			return new StringOccurrencePOJO();
		else if(type == DataType.ANY_TYPE.getIndex())
			return new BLOBOccurrencePOJO();
		else if(type == DataType.BOOLEAN.getIndex())
			return new BooleanOccurrencePOJO();
		else if(type == DataType.DATE.getIndex() || type == DataType.DATE_TIME.getIndex() || type == DataType.TIME.getIndex())
			return new UTCTimestampOccurrencePOJO();
		else if(type == DataType.GPS_POSITION.getIndex())
			return new GpsOccurrencePOJO();
		else if(type == DataType.LOCATOR.getIndex())
			return new LocatorOccurrencePOJO();
		else
			throw new IllegalArgumentException("Unable to determine datatype for Occurrence");
	}
}
