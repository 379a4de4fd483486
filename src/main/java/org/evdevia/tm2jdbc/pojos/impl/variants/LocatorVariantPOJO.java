/*
 * Variant whose value is a WeakPOJOReference to an ILocator rather than the locator itself;
 * getDatatype always reports DataType.LOCATOR for every instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;

public class LocatorVariantPOJO extends GenericVariantPOJO<WeakPOJOReference<ILocator>> {
	private static final long serialVersionUID = -160540657978837673L;

	@Override
	public DataType getDatatype() {
		return DataType.LOCATOR;
	}

}
