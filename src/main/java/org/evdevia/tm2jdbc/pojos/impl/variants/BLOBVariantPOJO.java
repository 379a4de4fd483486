/*
 * Variant whose value is a BLOBWrapper; getDatatype always reports DataType.ANY_TYPE, so the
 * datatype is set by the subclass rather than by each instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.voc.DataType;

public class BLOBVariantPOJO extends GenericVariantPOJO<BLOBWrapper> {
	private static final long serialVersionUID = -4917539698189376463L;

	@Override
	public DataType getDatatype() {
		return DataType.ANY_TYPE;
	}

}
