/*
 * Typed, datatype-aware value of type T, owned by a topic through a weak parent reference.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface IOccurrence<T> extends IDatatypeAware<T>, ITyped {

	public WeakPOJOReference<ITopic> getParent();

	public void setParent(WeakPOJOReference<ITopic> parent);

}
