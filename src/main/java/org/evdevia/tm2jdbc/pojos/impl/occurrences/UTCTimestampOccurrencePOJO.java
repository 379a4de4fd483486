/*
 * Occurrence whose value is a UtcTimestamp; getDatatype always reports DataType.DATE_TIME, so the
 * datatype is set by this subclass alone.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;

public class UTCTimestampOccurrencePOJO extends GenericOccurrencePOJO<UtcTimestamp> {
	private static final long serialVersionUID = -1119377615752481642L;

	@Override
	public DataType getDatatype() {
		return DataType.DATE_TIME;
	}

}
