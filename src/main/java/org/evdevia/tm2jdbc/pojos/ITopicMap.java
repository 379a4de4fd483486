/*
 * Topic map contract: a reifiable construct with a weakly referenced locator and weak maps of its
 * associations and topics. addSystem takes an ITopicMapSystem to link with the map. Constructs
 * point back to their map through IConstruct.getTopicMap.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface ITopicMap extends IReifiable {

	/**
	 * Returns the locator associated with this topic map
	 * 
	 * @return
	 */
	public WeakPOJOReference<ILocator> getLocator();

	public void setLocator(WeakPOJOReference<ILocator> reference);

	/**
	 * Returns the associations belonging to this topic map
	 * 
	 * @return
	 */
	public WeakPOJOMap<IAssociation> getAssociations();

	public void setAssociations(WeakPOJOMap<IAssociation> associations);

	public WeakPOJOMap<ITopic> getTopics();

	public void setTopics(WeakPOJOMap<ITopic> topics);

	public void addSystem(ITopicMapSystem system);
}
