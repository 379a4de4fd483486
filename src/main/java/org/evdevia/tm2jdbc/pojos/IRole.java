/*
 * Typed role that links a player topic to its parent association, both held as weak references.
 */
package org.evdevia.tm2jdbc.pojos;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface IRole extends IReifiable, ITyped {

	public WeakPOJOReference<ITopic> getPlayer();

	public void setPlayer(WeakPOJOReference<ITopic> player);

	public WeakPOJOReference<IAssociation> getParent();

	public void setParent(WeakPOJOReference<IAssociation> parent);

}
