/*
 * Occurrence whose value is a BigDecimal; getDatatype always reports DataType.DECIMAL, so the
 * datatype is set by the subclass rather than by each instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import java.math.BigDecimal;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BigDecimalOccurrencePOJO extends GenericOccurrencePOJO<BigDecimal> {
	private static final long serialVersionUID = -7833637302861785758L;

	@Override
	public DataType getDatatype() {
		return DataType.DECIMAL;
	}

}
