/*
 * Occurrence whose value is a String; getDatatype always reports DataType.STRING for every
 * instance of this subclass.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class StringOccurrencePOJO extends GenericOccurrencePOJO<String> {
	private static final long serialVersionUID = 1L;

	@Override
	public DataType getDatatype() {
		return DataType.STRING;
	}

}
