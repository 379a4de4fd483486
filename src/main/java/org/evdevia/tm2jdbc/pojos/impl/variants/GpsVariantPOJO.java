/*
 * Variant whose value is a Wgs84Point3D position; getDatatype always reports
 * DataType.GPS_POSITION, so the datatype follows from the subclass alone.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;

public class GpsVariantPOJO extends GenericVariantPOJO<Wgs84Point3D> {
	private static final long serialVersionUID = 3720285215801566625L;

	@Override
	public DataType getDatatype() {
		return DataType.GPS_POSITION;
	}

}
