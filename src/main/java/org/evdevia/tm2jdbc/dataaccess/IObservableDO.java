package org.evdevia.tm2jdbc.dataaccess;

import org.evdevia.tm2jdbc.core.AbstrBORegisterAware;

/**
 * A data object that business objects can watch. The type bound on the registered object means
 * only AbstrBORegisterAware subclasses can subscribe.
 */
public interface IObservableDO {

	/**
	 * Registers a business-object with this tuple. Observers are notified as soon as the object is
	 * removed.
	 * 
	 * @param bo the business-object to register.
	 */
	void registerObserver(AbstrBORegisterAware<?> bo);

}
