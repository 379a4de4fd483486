/*
 * Variant whose value is a BigDecimal; getDatatype always reports DataType.DECIMAL, so the
 * datatype is set by the subclass, not per instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import java.math.BigDecimal;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BigDecimalVariantPOJO extends GenericVariantPOJO<BigDecimal> {
	private static final long serialVersionUID = 5948625474722933301L;

	@Override
	public DataType getDatatype() {
		return DataType.DECIMAL;
	}

}
