/*
 * Occurrence whose value is a WeakPOJOReference to an ILocator rather than the locator itself;
 * getDatatype always reports DataType.LOCATOR for every instance of this subclass.
 */
package org.evdevia.tm2jdbc.pojos.impl.occurrences;

import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;

public class LocatorOccurrencePOJO extends GenericOccurrencePOJO<WeakPOJOReference<ILocator>> {
	private static final long serialVersionUID = -4747393990079769897L;

	@Override
	public DataType getDatatype() {
		return DataType.LOCATOR;
	}

}
