/*
 * Occurrence whose value is a BLOBWrapper; getDatatype always reports DataType.ANY_TYPE, so the
 * datatype is set by the subclass rather than by each instance.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.voc.DataType;

public class BLOBOccurrencePOJO extends GenericOccurrencePOJO<BLOBWrapper> {

	private static final long serialVersionUID = 1L;

	@Override
	public DataType getDatatype() {
		return DataType.ANY_TYPE;
	}

}
