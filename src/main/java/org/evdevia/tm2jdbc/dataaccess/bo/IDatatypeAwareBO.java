package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.voc.DataType;

/**
 * Business object for the value of names, occurrences and variants whose value carries a datatype.
 * Each setter picks the storage form by its Java parameter type, so the same id may be written
 * through different setters over time. setConvertedValueOf takes the lexical string together with
 * a DataType and datatype IRI instead of a typed value. Arbitrary Serializable values go through
 * setObjectValueOf, and packObjectInWrapper and unpackObjectFromWrapper convert between such a
 * value and a BLOBWrapper. Both directions are declared here so that the packing form and the
 * unpacking form stay in one place.
 */
public interface IDatatypeAwareBO extends Serializable {
	/**
	 * @param id the id of the datatype-aware construct to alter the value of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	public IDatatypeAware<?> setStringValueOf(String id, String value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setBigDecimalValueOf(String id, BigDecimal value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setBigIntegerValueOf(String id, BigInteger value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setFloatValueOf(String id, float value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setIntValueOf(String id, int value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setLocatorValueOf(String id, String value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setLongValueOf(String id, long value);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @param type the type of the new value.
	 * @param datatypeRef the IRI of the datatype.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setConvertedValueOf(String id, String value,
	                                      DataType type, String datatypeRef);

	/**
	 * @param id the id of the datatype-aware construct to alter the value
	 *           of.
	 * @param value the new value of the datatype-aware.
	 * @return the enhanced construct.
	 */
	IDatatypeAware<?> setObjectValueOf(String id, Serializable value);

	/**
	 * @param value the value to unpack.
	 * @return the unpacked value.
	 */
	public Serializable unpackObjectFromWrapper(BLOBWrapper value);

	/**
	 * @param value the object to pack.
	 * @return the packed object.
	 */
	public BLOBWrapper packObjectInWrapper(Serializable value);
}
