package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import org.evdevia.tm2jdbc.dataaccess.bo.IDatatypeAwareBO;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.voc.DataType;

/**
 * Business object for the values of occurrences and variants. Instances come only from getInstance.
 */
public class DatatypeAwareBO extends AbstrBO implements IDatatypeAwareBO {

	private static final long serialVersionUID = 3418520139517542361L;

	private static final String TODO = "issue 6: datatype-aware values";

	public static DatatypeAwareBO getInstance(TopicMapSystemPOJO register, IPojoCache cache) {
		if (cache == null || register == null)
			throw new IllegalArgumentException("Cache and BORegister must not be null!");

		return new DatatypeAwareBO(register, cache);
	}

	private DatatypeAwareBO(TopicMapSystemPOJO register, IPojoCache cache) {
		super(register, cache);
	}

	@Override
	public IDatatypeAware<?> setStringValueOf(String id, String value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setBigDecimalValueOf(String id, BigDecimal value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setBigIntegerValueOf(String id, BigInteger value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setFloatValueOf(String id, float value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setIntValueOf(String id, int value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setLocatorValueOf(String id, String value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setLongValueOf(String id, long value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setConvertedValueOf(String id, String value, DataType type, String subtypeId) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public IDatatypeAware<?> setObjectValueOf(String id, Serializable value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public Serializable unpackObjectFromWrapper(BLOBWrapper value) {
		throw new UnsupportedOperationException(TODO);
	}

	@Override
	public BLOBWrapper packObjectInWrapper(Serializable value) {
		throw new UnsupportedOperationException(TODO);
	}

	public void deleteInternal(IDatatypeAware<?> pojo) {
		throw new UnsupportedOperationException(TODO);
	}

	public IDatatypeAware<?> cloneInternal(IDatatypeAware<?> clone, IDatatypeAware<?> original, ITopicMap topicMap,
			Map<String, IConstruct> mergeMap) {
		throw new UnsupportedOperationException(TODO);
	}

	public boolean formallyEqual(IDatatypeAware<?> pojo1, IDatatypeAware<?> pojo2) {
		throw new UnsupportedOperationException(TODO);
	}
}
