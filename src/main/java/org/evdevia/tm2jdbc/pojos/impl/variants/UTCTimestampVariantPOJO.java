/*
 * Variant whose value is a UtcTimestamp; getDatatype always reports DataType.DATE_TIME, so the
 * datatype is set by this subclass alone.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;

public class UTCTimestampVariantPOJO extends GenericVariantPOJO<UtcTimestamp> {
	private static final long serialVersionUID = 8660041047273202522L;

	@Override
	public DataType getDatatype() {
		return DataType.DATE_TIME;
	}

}
