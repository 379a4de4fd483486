/*
 * Occurrence whose value is a Wgs84Point3D position; getDatatype always reports
 * DataType.GPS_POSITION, so the datatype follows from the subclass alone.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;

public class GpsOccurrencePOJO extends GenericOccurrencePOJO<Wgs84Point3D> {
	private static final long serialVersionUID = -5025576696664758587L;
	
	@Override
	public DataType getDatatype() {
		return DataType.GPS_POSITION;
	}

}
