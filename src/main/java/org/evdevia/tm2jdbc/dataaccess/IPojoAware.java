package org.evdevia.tm2jdbc.dataaccess;

/**
 * Holder of one observable data object, so the pojo it wraps can always register observers.
 */
public interface IPojoAware<T extends IObservableDO> {

	/**
	 * @param pojo the pojo to set
	 */
	public void setPojo(T pojo);

	/**
	 * @return the pojo
	 */
	public T getPojo();

}
