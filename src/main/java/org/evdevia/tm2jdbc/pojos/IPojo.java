/*
 * Root contract for persisted objects. Each one has a string id, is observable and serializable,
 * and reports its concrete class. notifyOfReplacement hands references over to the POJO with
 * another id. hashCode and equals are redeclared as part of the contract.
 */
package org.evdevia.tm2jdbc.pojos;

import java.io.Serializable;

import org.evdevia.tm2jdbc.dataaccess.IObservableDO;

public interface IPojo extends IObservableDO, Serializable {

	/**
	 * @return the id
	 */
	public String getId();

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id);

	/**
	 * Returns a concrete implementation class of the IPojo interface (the class
	 * as it is instantiated)
	 * 
	 * @return
	 */
	public Class<? extends IPojo> getImplementationClazz();

	/**
	 * Notifies this POJO that it is replaced by the POJO with <i>id</i>. Any
	 * weak references to this POJO shall be directed to that POJO.
	 * 
	 * @param id
	 *            The replacement POJO's id
	 */
	public void notifyOfReplacement(String id);

	public abstract int hashCode();

	public abstract boolean equals(Object other);
}
