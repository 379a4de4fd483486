/*
 * Observable container of topic maps keyed by string. It also exposes known locators, feature
 * flags and properties, and receives updates as strings through notifyOfUpdate.
 */
package org.evdevia.tm2jdbc.pojos;

import java.util.Map;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IObservableDO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface ITopicMapSystem extends IObservableDO {

	public Map<String, WeakPOJOReference<ITopicMap>> getTopicMaps();

	public Set<String> getLocators();

	public Map<String, Boolean> getFeatures();

	public Map<String, Object> getProperties();

	public void notifyOfUpdate(String update);

}
