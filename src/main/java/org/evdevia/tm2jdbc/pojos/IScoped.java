/*
 * Reifiable constructs whose scope is a weak map of topics.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;

public interface IScoped extends IReifiable {

	public WeakPOJOMap<ITopic> getScope();

	public void setScope(WeakPOJOMap<ITopic> scope);

}
