/*
 * Variant whose value is a BigInteger; getDatatype always reports DataType.BIG_INTEGER, so the
 * datatype is set by the subclass, not per instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import java.math.BigInteger;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BigIntegerVariantPOJO extends GenericVariantPOJO<BigInteger> {
	private static final long serialVersionUID = 4648742649822572816L;

	@Override
	public DataType getDatatype() {
		return DataType.BIG_INTEGER;
	}

}
