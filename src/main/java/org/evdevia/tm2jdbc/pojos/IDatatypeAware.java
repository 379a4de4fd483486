/*
 * Contract for values that carry a datatype, shared by occurrences and variants through the type
 * parameter T. getDatatype returns the DataType constant, while the locator accessors hold a weak
 * reference to the datatype's locator.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;

public interface IDatatypeAware<T> extends IScoped, IReifiable {

	/**
	 * Returns the object's value
	 * 
	 * @return
	 */
	public T getValue();

	/**
	 * Sets the object's value
	 * 
	 * @param value
	 */
	public void setValue(T value);

	/**
	 * Returns the associated datatype.
	 * 
	 * @return
	 */
	public DataType getDatatype();

	/**
	 * Returns the associated datatype URI
	 * 
	 * @return
	 */
	public WeakPOJOReference<ILocator> getLocator();

	/**
	 * Sets the associated datatype URI
	 * 
	 * @param locator
	 */
	public void setLocator(WeakPOJOReference<ILocator> locator);

}
