/*
 * Occurrence whose value is a BigInteger; getDatatype always reports DataType.BIG_INTEGER, so the
 * datatype is set by the subclass rather than by each instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import java.math.BigInteger;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BigIntegerOccurrencePOJO extends GenericOccurrencePOJO<BigInteger> {
	private static final long serialVersionUID = -8330065847176871990L;

	@Override
	public DataType getDatatype() {
		return DataType.BIG_INTEGER;
	}

}
