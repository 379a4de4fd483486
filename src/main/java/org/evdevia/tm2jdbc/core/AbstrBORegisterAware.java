package org.evdevia.tm2jdbc.core;

import java.util.Observer;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.dataaccess.IObservableDO;
import org.evdevia.tm2jdbc.dataaccess.IPojoAware;

/**
 * <p>Abstract class for all aware pairs of Topic-maps &amp; POJOs.</p>
 *
 * @param <T> the POJO class
 */
public abstract class AbstrBORegisterAware<T extends IObservableDO> implements IPojoAware<T>, Observer
{

	// --- Fields ---
	private IBORegister	boRegister;
	private T	pojo;

	// --- Constructor ---
	/**
	 * Sole constructor
	 * @param boRegister The BORegister carrying all the Business-Objects
	 */
	protected AbstrBORegisterAware(IBORegister boRegister)
	{
		super();
		this.boRegister = boRegister;
	}

	// --- Methods ---
	/**
	 * Returns the IBORegister for further reference and usage
	 * @return the boRegister
	 */
	protected IBORegister getBORegister()
	{
		return this.boRegister;
	}

	/**
	 * Returns the pojo
	 * @return the pojo
	 */
	public final T getPojo()
	{
		return this.pojo;
	}

	/**
	 * Sets the pojo
	 * @param newPojo the pojo to set
	 */
	public final void setPojo(T newPojo)
	{
		// Replacing the POJO changes hashCode, so a wrapper must not be mutated while stored in a
		// hash-based collection.
		this.pojo = newPojo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Equality and hash depend only on the held POJO, so two wrappers around equal POJOs
		// collide even if their registers differ; a null POJO hashes as 31.
		result = prime * result + ((this.getPojo() == null) ? 0 : this.getPojo().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so wrappers of different subclasses never compare equal even when
		// they hold the same POJO.
		if (this.getClass() != obj.getClass())
			return false;
		AbstrBORegisterAware<T> other = (AbstrBORegisterAware<T>)obj;
		if (this.getPojo() == null)
		{
			if (other.getPojo() != null)
				return false;
		}
		else if (!this.getPojo().equals(other.getPojo()))
			return false;
		return true;
	}
}
