/*
 * Datatype-aware variant value of type T, owned by a name through a weak parent reference.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface IVariant<T> extends IDatatypeAware<T> {

	public WeakPOJOReference<IName> getParent();

	public void setParent(WeakPOJOReference<IName> parent);

}
