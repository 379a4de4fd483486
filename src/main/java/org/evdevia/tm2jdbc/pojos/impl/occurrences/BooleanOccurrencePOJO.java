/*
 * Occurrence whose value is a Boolean; getDatatype always reports DataType.BOOLEAN, whatever value
 * a given instance holds.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class BooleanOccurrencePOJO extends GenericOccurrencePOJO<Boolean> {
	private static final long serialVersionUID = -1560952623298822676L;

	@Override
	public DataType getDatatype() {
		return DataType.BOOLEAN;
	}

}
