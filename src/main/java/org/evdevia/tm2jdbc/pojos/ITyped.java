/*
 * Constructs typed by a topic, held through a weak reference.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface ITyped extends IReifiable {

	public WeakPOJOReference<ITopic> getType();

	public void setType(WeakPOJOReference<ITopic> type);

}
