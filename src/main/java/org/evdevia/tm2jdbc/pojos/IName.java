package org.evdevia.tm2jdbc.pojos;

import java.util.Set;

import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

/**
 * Name contract: a string value owned by a topic through a weak parent reference, with its own
 * variants plus scope, type and reifier.
 */
public interface IName extends IScoped, IReifiable, ITyped {

	public WeakPOJOReference<ITopic> getParent();

	public void setParent(WeakPOJOReference<ITopic> parent);

	public Set<IVariant<?>> getVariants();

	public void setVariants(Set<IVariant<?>> variants);

	public String getValue();

	public void setValue(String value);

}
