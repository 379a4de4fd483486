/*
 * Constructs that a topic may reify, held through a weak reference.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface IReifiable extends IConstruct {

	public WeakPOJOReference<? extends ITopic> getReifier();

	public void setReifier(WeakPOJOReference<? extends ITopic> reifier);

}
