/*
 * Variant whose value is a String; getDatatype always reports DataType.STRING for every instance
 * of this subclass.
 */
package org.evdevia.tm2jdbc.pojos.impl.variants;

import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.voc.DataType;

public class StringVariantPOJO extends GenericVariantPOJO<String> {
	private static final long serialVersionUID = -4917539698189376463L;

	@Override
	public DataType getDatatype() {
		return DataType.STRING;
	}

}
