/*
 * Exposes a stored name record as a TMAPI Name. It delegates each write to a business object from
 * the register and, where that call returns one, replaces the held record with the returned
 * record. The six createVariant overloads share one path: reject null or empty input, turn the
 * topics into an id array through createScope, store the variant through the variant business
 * object, refresh the name so its cached state shows the new variant, then wrap the result.
 * Parent, type and topic map are resolved by id within the name's topic map and wrapped anew on
 * each call.
 */
package org.evdevia.tm2jdbc.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.voc.DataType;
import org.tmapi.core.Locator;
import org.tmapi.core.ModelConstraintException;
import org.tmapi.core.Name;
import org.tmapi.core.Topic;
import org.tmapi.core.TopicMap;
import org.tmapi.core.Variant;

public class NameImpl extends AbstrScoped<IName> implements Name {
	/**
	 * The wrapper is attached to its record and registered as the record's observer only after the
	 * record is set.
	 */
	public static Name createInstance(IName pojo, IBORegister boRegister) {
		if (pojo == null || pojo.getId() == null || boRegister == null) {
			throw new IllegalArgumentException("POJO must be not-null and initialized for creation");
		}
		NameImpl instance = new NameImpl(boRegister);
		instance.setPojo(pojo);
		pojo.registerObserver(instance);
		return instance;
	}

	private NameImpl(IBORegister boRegister) {
		super(boRegister);
	}

	public Variant createVariant(String value, Topic... scope) {
		if (value == null || scope == null)
			throw new ModelConstraintException(this, "The value and scope must not be null for createVariant(String, Topic...)");

		if (scope.length == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(String, Topic...)");

		// createScope runs before anything is stored, so a foreign topic or a scope matching the
		// parent's raises before the business object is called.
		IVariant<?> result = getBORegister().getVariantBO().createVariant(getId(), value, createScope(scope));

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	public Variant createVariant(String value, Collection<Topic> scope) {
		if (value == null || scope == null)
			throw new ModelConstraintException(this, "The value and scope must not be null for createVariant(String, Collection<Topic>)");

		if (scope.size() == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(String, Collection<Topic>)");

		IVariant<?> result = getBORegister().getVariantBO().createVariant(getId(), value, createScope(scope));

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	public Variant createVariant(Locator value, Topic... scope) {
		if (value == null || scope == null)
			throw new ModelConstraintException(this, "The value and scope must not be null for createVariant(Locator, Topic...)");

		if (scope.length == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(Locator, Topic...)");

		// The locator's reference string is stored as the variant's value.
		IVariant<?> result = getBORegister().getVariantBO().createLocatorVariant(getId(), value.getReference(), createScope(scope));

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	public Variant createVariant(Locator value, Collection<Topic> scope) {
		if (value == null || scope == null)
			throw new ModelConstraintException(this, "The value and scope must not be null for createVariant(Locator, Collection<Topic>)");

		if (scope.size() == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(Locator, Collection<Topic>)");

		IVariant<?> result = getBORegister().getVariantBO().createLocatorVariant(getId(), value.getReference(), createScope(scope));

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	public Variant createVariant(String value, Locator datatype, Topic... scope) {
		if (value == null || scope == null || datatype == null)
			throw new ModelConstraintException(this, "The value, scope and datatype must not be null for createVariant(String, Locator, Topic...)");

		if (scope.length == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(String, Locator, Topic...)");

		// DataType.byLocator maps the datatype locator to a DataType, and the datatype's reference
		// string is passed along with it.
		IVariant<?> result = getBORegister().getVariantBO().createTypedVariant(getId(), value, DataType.byLocator(datatype), createScope(scope),
				datatype.getReference());

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	public Variant createVariant(String value, Locator datatype, Collection<Topic> scope) {
		if (value == null || scope == null || datatype == null)
			throw new ModelConstraintException(this, "The value, scope and datatype must not be null for createVariant(String, Locator, Collection<Topic>)");

		if (scope.size() == 0)
			throw new ModelConstraintException(this, "The scope must not be empty for createVariant(String, Locator, Collection<Topic>)");

		IVariant<?> result = getBORegister().getVariantBO().createTypedVariant(getId(), value, DataType.byLocator(datatype), createScope(scope),
				datatype.getReference());

		// refresh the name for changes in the model which are only
		// visible here
		setPojo(getBORegister().getNameBO().refresh(getId()));

		return VariantImpl.createInstance(result, getBORegister());
	}

	/**
	 * Builds the id array in the collection's iteration order and stops at the first topic from
	 * another topic map. Duplicates are kept as given, and the result is then checked against the
	 * parent's scope.
	 */
	private String[] createScope(Collection<Topic> scope) {
		String topicMapId = getPojo().getTopicMap().getId();
		String[] idscope = new String[scope.size()];
		int i = 0;
		for (Topic t : scope) {
			if (!t.getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
			}
			idscope[i] = t.getId();
			i++;
		}
		checkScopeConstraint(idscope);
		return idscope;
	}

	/**
	 * Same checks as the collection version, keeping the array's order.
	 */
	private String[] createScope(Topic[] scope) {
		String topicMapId = getPojo().getTopicMap().getId();
		String[] idscope = new String[scope.length];
		for (int i = 0; i < scope.length; i++) {
			if (!scope[i].getTopicMap().getId().equals(topicMapId)) {
				throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
			}
			idscope[i] = scope[i].getId();
		}
		checkScopeConstraint(idscope);
		return idscope;
	}

	/**
	 * The variant's scope is its own themes plus the parent's, so it equals the parent's scope when
	 * every given theme is already there, in whatever order or number.
	 */
	private void checkScopeConstraint(String[] scope) {
		// a variant must not be in the same scope as its parent
		if (getPojo().getScope() != null && !(getPojo().getScope().isEmpty())) {
			// Example: with a parent scope of {A, B}, the themes [B, A, B] are rejected, while [A,
			// C] passes because C is new. A null or empty parent scope skips the check.
			if (getPojo().getScope().getAllKeys().containsAll(Arrays.asList(scope))) {
				throw new ModelConstraintException(this, "A variant must not be in the same scope as its parent");
			}
		}
	}

	public Topic getParent() {
		// The parent id is resolved within this name's topic map and cast to a topic record before
		// wrapping.
		return TopicImpl.createInstance((ITopic) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getParent()), getBORegister());
	}

	public String getValue() {
		return getPojo().getValue();
	}

	public Set<Variant> getVariants() {
		Set<Variant> result = new HashSet<Variant>();

		// Each call builds a fresh set of new wrappers from the record's current variants, so
		// changing the returned set does not touch the name.
		for (IVariant<?> variant : getPojo().getVariants())
			result.add(VariantImpl.createInstance(variant, getBORegister()));

		return result;
	}

	public void setValue(String value) {
		if (value == null)
			throw new ModelConstraintException(this, "The value must not be null for setValue()");

		// The name business object returns the updated record, which replaces the held one.
		setPojo(getBORegister().getNameBO().setValue(getId(), value));
	}

	public Topic getType() {
		return TopicImpl.createInstance((ITopic) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getType()), getBORegister());
	}

	public void setType(Topic type) {
		if (type == null) {
			throw new ModelConstraintException(this, "The type must not be null for setType()");
		}
		String topicMapId = getPojo().getTopicMap().getId();
		if (!type.getTopicMap().getId().equals(topicMapId)) {
			throw new ModelConstraintException(this, "The Topic given for type must be from the same TopicMap");
		}

		// setTypeOf returns the updated construct, which is cast back to a name record and held.
		setPojo((IName) getBORegister().getTypedBO().setTypeOf(getId(), type.getId()));
	}

	public TopicMap getTopicMap() {
		return TopicMapImpl.createInstance((ITopicMap) resolveConstruct(getPojo().getTopicMap().getId(), getPojo().getTopicMap()), getBORegister());
	}

	public void remove() {
		// The record is cleared after the delete, so later reads through getPojo get null.
		getBORegister().getNameBO().delete(getId());
		setPojo(null);
	}
}
