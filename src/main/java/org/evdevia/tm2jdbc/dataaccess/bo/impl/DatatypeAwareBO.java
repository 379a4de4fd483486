package org.evdevia.tm2jdbc.dataaccess.bo.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.dataaccess.bo.IDatatypeAwareBO;
import org.evdevia.tm2jdbc.dataaccess.dao.AbstrValueDAO;
import org.evdevia.tm2jdbc.exceptions.dataaccess.DataAccessException;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IReifiable;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITyped;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.pojos.impl.AbstrDatatypeAwarePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.util.cache.IPojoCache;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.util.lifecycle.Cacheable;

/**
 * Business object for the values of occurrences and variants. Instances come only from getInstance.
 * A value lives in the value table of its datatype, grouped as in OccurrenceBO, and each table has
 * its own pojo class. A setter whose datatype belongs to another table than the stored one moves
 * the value row there and returns a pojo of that table's class under the same id.
 */
public class DatatypeAwareBO extends AbstrBO implements IDatatypeAwareBO {

	private static final long serialVersionUID = 3418520139517542361L;
	private static final Log log = LogFactory.getLog(DatatypeAwareBO.class);

	/**
	 * Every packed object carries this MIME type and its string form, cut to the column width, as
	 * pretty name. Packing the same value twice therefore gives the same columns, which is what
	 * the BLOB lookups compare.
	 */
	private static final String SERIALIZED_MIME_TYPE = "application/x-java-serialized-object";
	private static final int PRETTY_NAME_LENGTH = 255;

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
		return setValueOf(id, value, DataType.STRING, DataType.STRING.toString());
	}

	@Override
	public IDatatypeAware<?> setBigDecimalValueOf(String id, BigDecimal value) {
		return setValueOf(id, value, DataType.DECIMAL, DataType.DECIMAL.toString());
	}

	@Override
	public IDatatypeAware<?> setBigIntegerValueOf(String id, BigInteger value) {
		return setValueOf(id, value, DataType.BIG_INTEGER, DataType.BIG_INTEGER.toString());
	}

	/**
	 * Floats are kept as decimals of their shortest string form, so 1.1f is stored as 1.1.
	 */
	@Override
	public IDatatypeAware<?> setFloatValueOf(String id, float value) {
		return setValueOf(id, new BigDecimal(Float.toString(value)), DataType.FLOAT, DataType.FLOAT.toString());
	}

	@Override
	public IDatatypeAware<?> setIntValueOf(String id, int value) {
		return setValueOf(id, BigInteger.valueOf(value), DataType.INTEGER, DataType.INTEGER.toString());
	}

	@Override
	public IDatatypeAware<?> setLocatorValueOf(String id, String value) {
		return setValueOf(id, getLocatorValue(id, value), DataType.LOCATOR, DataType.LOCATOR.toString());
	}

	@Override
	public IDatatypeAware<?> setLongValueOf(String id, long value) {
		return setValueOf(id, BigInteger.valueOf(value), DataType.LONG, DataType.LONG.toString());
	}

	/**
	 * Parses the lexical value the way the create methods of OccurrenceBO and VariantBO do, before
	 * anything is written: a number or GPS position that does not parse throws its
	 * NumberFormatException or IllegalArgumentException, a date or time that does not parse an
	 * IllegalArgumentException, and a boolean is true only for "true", ignoring case. datatypeRef is
	 * the datatype IRI and must name a known locator.
	 */
	@Override
	public IDatatypeAware<?> setConvertedValueOf(String id, String value, DataType type, String datatypeRef) {
		Object converted;
		switch (type) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				converted = new BigInteger(value);
				break;
			case DECIMAL:
			case FLOAT:
				converted = new BigDecimal(value);
				break;
			case BOOLEAN:
				converted = Boolean.valueOf(value);
				break;
			case DATE:
			case DATE_TIME:
			case TIME:
				try {
					converted = new UtcTimestamp(value);
				} catch (ParseException e) {
					throw new IllegalArgumentException("Unable to convert value=" + value + " to datatype=" + type.toString(), e);
				}
				break;
			case GPS_POSITION:
				converted = Wgs84Point3D.valueOf(value);
				break;
			case STRING:
				converted = value;
				break;
			case LOCATOR:
				converted = getLocatorValue(id, value);
				break;
			case ANY_TYPE:
			case SERIALIZED_OBJECT:
			case ANY_FILE:
				converted = packObjectInWrapper(value);
				break;
			default:
				throw new IllegalArgumentException("Could not determine how to save value for datatype=" + type.toString());
		}
		return setValueOf(id, converted, type, datatypeRef);
	}

	@Override
	public IDatatypeAware<?> setObjectValueOf(String id, Serializable value) {
		return setValueOf(id, packObjectInWrapper(value), DataType.SERIALIZED_OBJECT, DataType.SERIALIZED_OBJECT.toString());
	}

	@Override
	public Serializable unpackObjectFromWrapper(BLOBWrapper value) {
		try {
			ObjectInputStream in = new ObjectInputStream(value.getContent().getBinaryStream());
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DataAccessException("Unable to unpack object from BLOB with name=" + value.getPrettyName(), e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to unpack object from BLOB with name=" + value.getPrettyName(), e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to unpack object from BLOB with name=" + value.getPrettyName(), e);
		}
	}

	@Override
	public BLOBWrapper packObjectInWrapper(Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			BLOBWrapper wrapper = new BLOBWrapper();
			wrapper.setContent(new SerialBlob(bytes.toByteArray()));
			wrapper.setMimeType(SERIALIZED_MIME_TYPE);
			String prettyName = value.toString();
			if (prettyName.length() > PRETTY_NAME_LENGTH)
				prettyName = prettyName.substring(0, PRETTY_NAME_LENGTH);
			wrapper.setPrettyName(prettyName);
			return wrapper;
		} catch (IOException e) {
			throw new DataAccessException("Unable to pack object [" + value + "] into a BLOB", e);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to pack object [" + value + "] into a BLOB", e);
		}
	}

	/**
	 * Removes the value row of an occurrence or variant. Runs inside the caller's open connection,
	 * whose rollback covers a failure here.
	 */
	public void deleteInternal(IDatatypeAware<?> pojo) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("deleteInternal(pojo=[" + pojo + "]) called");
		getValueDAO(pojo.getDatatype()).delete(pojo.getId());
	}

	/**
	 * Copies value and datatype of original into clone and writes the clone's value row. The
	 * datatype locator and a locator value are global, so they are shared, not cloned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IDatatypeAware<?> cloneInternal(IDatatypeAware<?> clone, IDatatypeAware<?> original, ITopicMap topicMap,
			Map<String, IConstruct> mergeMap) {
		if (log.isDebugEnabled())
			log.debug("cloneInternal(clone=[" + clone + "], original=[" + original + "], topicMap=[" + topicMap
					+ "], mergeMap=[" + mergeMap + "]) called");
		try {
			getDAOProvider().openConnection();
			((IDatatypeAware) clone).setValue(original.getValue());
			clone.setLocator(original.getLocator());
			getValueDAO(clone.getDatatype()).save(clone);
			getPojoCache().addShareable((Cacheable) clone);
			return (IDatatypeAware<?>) getPojoCache().get(clone.getId());
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to clone value of Construct with id=[" + original.getId() + "]", e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to clone value of Construct with id=[" + original.getId() + "]", e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to clone value of Construct with id=[" + original.getId() + "]", e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to clone value of Construct with id=[" + original.getId() + "]", e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * Equal datatype locators and equal values. Packed objects are compared unpacked, since
	 * BLOBWrapper has no value equality of its own.
	 */
	public boolean formallyEqual(IDatatypeAware<?> pojo1, IDatatypeAware<?> pojo2) {
		if (log.isDebugEnabled())
			log.debug("formallyEqual(pojo1=[" + pojo1 + "], pojo2=[" + pojo2 + "]) called");
		if (!pojo1.getLocator().getId().equals(pojo2.getLocator().getId()))
			return false;
		Object value1 = pojo1.getValue();
		Object value2 = pojo2.getValue();
		if (value1 instanceof BLOBWrapper && value2 instanceof BLOBWrapper) {
			value1 = unpackObjectFromWrapper((BLOBWrapper) value1);
			value2 = unpackObjectFromWrapper((BLOBWrapper) value2);
		}
		return value1.equals(value2);
	}

	/**
	 * Shared by all setters. A pojo of the class for the new datatype's value table is filled with
	 * the stored pojo's fields and the new value and datatype. If the table stays the same, its row
	 * is updated and the cache merges the new state into the cached pojo. Otherwise the old value
	 * row is deleted, the new one saved, and the construct row gets the type code of the new class;
	 * the new pojo then replaces the old one in the cache, in its parent and in the weak references
	 * of its type and reifier, and the old one's observers are notified with the unchanged id so
	 * that they reload it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private IDatatypeAware<?> setValueOf(String id, Object value, DataType datatype, String datatypeRef) {
		if (log.isDebugEnabled())
			log.debug("setValueOf(id=[" + id + "], value=[" + value + "], datatype=[" + datatype + "]) called");
		try {
			getDAOProvider().openConnection();
			AbstrDatatypeAwarePOJO pojo = (AbstrDatatypeAwarePOJO) getPojoCache().get(id);
			ILocator locator = getBOProvider().getLocatorBO().getLocator(datatypeRef);
			DataType storageType = getStorageType(datatype);
			AbstrDatatypeAwarePOJO result;
			if (pojo instanceof IOccurrence) {
				result = GenericOccurrencePOJO.getInstanceByIndex(storageType.getIndex());
				((IOccurrence) result).setParent(((IOccurrence) pojo).getParent());
				((IOccurrence) result).setType(((IOccurrence) pojo).getType());
			} else {
				result = GenericVariantPOJO.getInstanceByIndex(storageType.getIndex());
				((IVariant) result).setParent(((IVariant) pojo).getParent());
			}
			result.setId(id);
			result.setTopicMap(pojo.getTopicMap());
			result.setItemIdentifiers(pojo.getItemIdentifiers());
			result.setScope(pojo.getScope());
			result.setReifier(pojo.getReifier());
			result.setValue(value);
			result.setLocator(new WeakPOJOReference<ILocator>(locator));
			boolean moved = result.getClass() != pojo.getClass();
			if (moved) {
				getValueDAO(pojo.getDatatype()).delete(id);
				getValueDAO(storageType).save(result);
				TableRegister family = pojo instanceof IOccurrence ? TableRegister.OCCURRENCE : TableRegister.VARIANT;
				getDAOProvider().getConstructDAO().updateConstructType(id, family.getConstructType() + storageType.getIndex());
			} else {
				getValueDAO(storageType).update(result);
			}
			if (pojo instanceof IOccurrence)
				getDAOProvider().getOccurrenceDAO().update((GenericOccurrencePOJO) result);
			else
				getDAOProvider().getVariantDAO().update((GenericVariantPOJO) result);
			if (moved)
				getPojoCache().remove(id);
			getPojoCache().addShareable(result);
			result = (AbstrDatatypeAwarePOJO) getPojoCache().get(id);
			if (moved) {
				if (pojo instanceof IOccurrence) {
					ITopic parent = getTopic(((IOccurrence) pojo).getParent());
					parent.getOccurrences().remove(pojo);
					parent.getOccurrences().add((IOccurrence) result);
					getPojoCache().addShareable((Cacheable) parent);
					if (((IOccurrence) pojo).getType() != null)
						getTopic(((IOccurrence) pojo).getType()).getTypedByThis().put((ITyped) result);
				} else {
					WeakPOJOReference<IName> ref = ((IVariant) pojo).getParent();
					IName parent = ref.get();
					if (parent == null)
						parent = (IName) getPojoCache().get(ref.getId());
					parent.getVariants().remove(pojo);
					parent.getVariants().add((IVariant) result);
					getPojoCache().addShareable((Cacheable) parent);
				}
				if (pojo.getReifier() != null)
					getTopic(pojo.getReifier()).setReified(new WeakPOJOReference<IReifiable>((IReifiable) result));
				pojo.notifyOfReplacement(id);
			}
			return result;
		} catch (InstantiationException e) {
			throw new DataAccessException("Unable to set value of Construct with id=" + id, e);
		} catch (IllegalAccessException e) {
			throw new DataAccessException("Unable to set value of Construct with id=" + id, e);
		} catch (ClassNotFoundException e) {
			throw new DataAccessException("Unable to set value of Construct with id=" + id, e);
		} catch (SQLException e) {
			getDAOProvider().rollback();
			throw new DataAccessException("Unable to set value of Construct with id=" + id, e);
		} finally {
			getDAOProvider().closeConnection();
		}
	}

	/**
	 * The topic of a weak reference, reloaded through the cache if the reference has been cleared.
	 */
	private ITopic getTopic(WeakPOJOReference<? extends ITopic> reference) {
		ITopic topic = reference.get();
		if (topic == null)
			topic = (ITopic) getPojoCache().get(reference.getId());
		return topic;
	}

	/**
	 * The locator value for a reference, created in the construct's topic map if the IRI is not
	 * known yet.
	 */
	private WeakPOJOReference<ILocator> getLocatorValue(String id, String reference) {
		IDatatypeAware<?> pojo = (IDatatypeAware<?>) getPojoCache().get(id);
		return new WeakPOJOReference<ILocator>(getBOProvider().getLocatorBO().createLocator(pojo.getTopicMap().getId(), reference));
	}

	/**
	 * The datatype that the pojos of the value table for datatype report from getDatatype.
	 */
	private DataType getStorageType(DataType datatype) {
		switch (datatype) {
			case BIG_INTEGER:
			case INTEGER:
			case LONG:
				return DataType.BIG_INTEGER;
			case DECIMAL:
			case FLOAT:
				return DataType.DECIMAL;
			case DATE:
			case DATE_TIME:
			case TIME:
				return DataType.DATE_TIME;
			case ANY_TYPE:
			case SERIALIZED_OBJECT:
			case ANY_FILE:
				return DataType.ANY_TYPE;
			case BOOLEAN:
			case GPS_POSITION:
			case STRING:
			case LOCATOR:
				return datatype;
			default:
				throw new IllegalArgumentException("Could not determine how to save value for datatype=" + datatype.toString());
		}
	}

	@SuppressWarnings("rawtypes")
	private AbstrValueDAO getValueDAO(DataType datatype) {
		switch (getStorageType(datatype)) {
			case BIG_INTEGER:
				return getDAOProvider().getIntegerValueDAO();
			case DECIMAL:
				return getDAOProvider().getDecimalValueDAO();
			case BOOLEAN:
				return getDAOProvider().getBooleanValueDAO();
			case DATE_TIME:
				return getDAOProvider().getTimestampValueDAO();
			case GPS_POSITION:
				return getDAOProvider().getGpsValueDAO();
			case STRING:
				return getDAOProvider().getStringValueDAO();
			case LOCATOR:
				return getDAOProvider().getLocatorValueDAO();
			default:
				return getDAOProvider().getBLOBValueDAO();
		}
	}
}
