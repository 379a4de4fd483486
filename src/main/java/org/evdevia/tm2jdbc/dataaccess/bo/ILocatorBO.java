package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.ILocator;

/**
 * Business object for locators. A locator can be fetched by its reference string or by its id, and
 * callers must not mix up the two string parameters.
 */
public interface ILocatorBO extends Serializable {
	/**
	 * @param parentId the id of the topic map to link the locator to, or null.
	 * @param reference the locator's IRI.
	 * @return the created locator.
	 */
	public ILocator createLocator(String parentId, String reference);

	/**
	 * @param reference the locator to retrieve.
	 * @return the retrieved locator.
	 */
	public ILocator getLocator(String reference);

	/**
	 * @param id the id of the locator to retrieve.
	 * @return the retrieved locator.
	 */
	public ILocator getLocatorById(String id);

}
