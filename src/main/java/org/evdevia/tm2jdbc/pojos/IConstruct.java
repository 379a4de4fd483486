/*
 * Base contract for topic map constructs. Each construct is a persisted POJO that holds a weak
 * reference to its owning topic map and a set of item identifier locators.
 */
package org.evdevia.tm2jdbc.pojos;

import java.util.Set;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface IConstruct extends IPojo {

	/**
	 * Returns the reference to the associated TopicMap instance
	 * 
	 * @return
	 */
	public WeakPOJOReference<ITopicMap> getTopicMap();

	public void setTopicMap(WeakPOJOReference<ITopicMap> topicMap);

	/**
	 * Returns the item identifiers associated with this instance
	 * 
	 * @return
	 */
	public Set<ILocator> getItemIdentifiers();

	public void setItemIdentifiers(Set<ILocator> itemIdentifiers);

}
