/*
 * Variant whose value is a Boolean; getDatatype always reports DataType.BOOLEAN, whatever value a
 * given instance holds.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BooleanVariantPOJO extends GenericVariantPOJO<Boolean> {
	private static final long serialVersionUID = 3074902202789832212L;

	@Override
	public DataType getDatatype() {
		return DataType.BOOLEAN;
	}

}
