package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;

/**
 * Business object for occurrences, with one create method and one lookup per value datatype.
 * Creation takes the parent topic id, the type id and the datatype IRI. No lookup takes a
 * topic-map id. Generic types are not uniform. createBLOBOccurrence takes a String and returns
 * IOccurrence<BLOBWrapper>, yet
 * getBLOBOccurrencesByValue takes a String and is declared to return IOccurrence<String>. Locator
 * occurrences are created and looked up with a reference string, but their value type is
 * WeakPOJOReference<ILocator>. Callers must therefore match each lookup to its own declared result
 * type and not assume that it mirrors the creator. createTypedOccurrence and
 * getTypedOccurrencesByValue take the lexical form plus a DataType, and they return IOccurrence<?>
 * and Set<?>, so callers must cast the result themselves. Boolean, BigInteger and BigDecimal
 * values are boxed or object types, so a null value can be passed to them. The scope of every
 * occurrence is given as an array of theme ids.
 */
public interface IOccurrenceBO extends Serializable {
	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<String> createStringOccurrence(String parentId,
	                                                             String typeId, String value,
	                                                             String locatorRef, String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BLOBWrapper> createBLOBOccurrence(String parentId, String typeId,
	                                                                String value, String locatorRef,
	                                                                String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param reference the occurrence's {@link org.tmapi.core.Locator}-value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<WeakPOJOReference<ILocator>> createLocatorOccurrence(String parentId,
	                                                                    String typeId, String reference,
	                                                                    String locatorRef,
	                                                                    String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BigInteger> createIntegerOccurrence(String parentId,
	                                                                      String typeId,
	                                                                      BigInteger value,
	                                                                      String locatorRef,
	                                                                      String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<Boolean> createBooleanOccurrence(String parentId, String typeId,
	                                                               Boolean value, String locatorRef,
	                                                               String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BigDecimal> createDecimalOccurrence(String parentId, String typeId,
	                                                                  BigDecimal value, String locatorRef,
	                                                                  String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<Wgs84Point3D> createGPSOccurrence(String parentId, String typeId,
	                                                                Wgs84Point3D value,
	                                                                String locatorRef, String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param value the occurrence's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<UtcTimestamp> createTimestampOccurrence(String parentId,
	                                                                      String typeId,
	                                                                      UtcTimestamp value,
	                                                                      String locatorRef,
	                                                                      String[] scopeIds);

	/**
	 * @param parentId the id of the topic to add the occurrence to.
	 * @param typeId the id of the occurrence's type.
	 * @param lexicalValue the occurrence's lexical representation.
	 * @param datatype the occurrence's datatype.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<?> createTypedOccurrence(String parentId, String typeId,
	                                                    String lexicalValue, DataType datatype,
	                                                    String locatorRef, String[] scopeIds);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<String>> getStringOccurrencesByValue(String value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<String>> getBLOBOccurrencesByValue(String value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<WeakPOJOReference<ILocator>>> getLocatorOccurrencesByValue(String value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<Boolean>> getBooleanOccurrencesByValue(Boolean value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<BigDecimal>> getDecimalOccurrencesByValue(BigDecimal value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<Wgs84Point3D>> getGPSOccurrencesByValue(Wgs84Point3D value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<BigInteger>> getIntegerOccurrencesByValue(BigInteger value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved occurrences.
	 */
	public Set<IOccurrence<UtcTimestamp>> getTimestampOccurrencesByValue(UtcTimestamp value);

	/**
	 * @param lexicalValue the occurrence's lexical representation.
	 * @param typeValue the occurrence's datatype.
	 * @return the retrieved occurrences.
	 */
	public Set<?> getTypedOccurrencesByValue(String lexicalValue, DataType typeValue);

	/**
	 * Deletes a occurrence from the datastore identified by {@code occurrenceId}.
	 * 
	 * @param occurrenceId The Id of the occurrence to delete.
	 */
	public void delete(String occurrenceId);

}
