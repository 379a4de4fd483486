package org.evdevia.tm2jdbc.core;

import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.tmapi.core.Name;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.Variant;

/**
 * This class implements the TMAPI Interface Variant per
 * <code>getParent()</code> returning a NameImpl and all general methods
 * delegated to the Construct. Plus <code>getScope()</code> will return the
 * scope of the parent joined with the Topics given on creation.
 * 
 */
public class VariantImpl extends AbstrDatatypeAware<IVariant<?>>
		implements Variant {

	/**
	 * Throws an IllegalArgumentException if the given POJO is null or has no
	 * id.
	 */
	public static Variant createInstance(IVariant<?> pojo,
			IBORegister boRegister) {
		// Unlike the topic map factory, no null check is made on boRegister here.
		if (pojo != null && pojo.getId() != null) {
			VariantImpl instance = new VariantImpl(boRegister);
			instance.setPojo(pojo);
			pojo.registerObserver(instance);
			return instance;
		} else {
			throw new IllegalArgumentException(
					"POJO must be not-null and initialized for creation");
		}
	}

	private VariantImpl(IBORegister boRegister) {
		super(boRegister);
	}

	@Override
	public Name getParent() {
		// The parent is resolved by id within the variant's own topic map and is expected to be a
		// name.
		return NameImpl.createInstance((IName) resolveConstruct(getPojo()
				.getTopicMap().getId(), getPojo().getParent()),
				getBORegister());
	}

	public TopicMap getTopicMap() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(getPojo()
				.getTopicMap().getId(), getPojo().getTopicMap()),
				getBORegister());
	}

	public void remove() {
		getBORegister().getVariantBO()
				.delete(getId());
		// The POJO is cleared only after the data layer deletes the variant.
		setPojo(null);

	}

	@Override
	public Set<Topic> getScope() {
		// The parent's scope set is extended in place, so the result is the parent scope plus the
		// variant's own topics.
		Set<Topic> result = getParent().getScope();
		result.addAll(super.getScope());
		return result;
	}

}
