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
 * Creation takes both a topic-map id and a topic id. No lookup takes a topic-map id. Generic types
 * are not uniform. createBLOBOccurrence takes a String and returns IOccurrence<BLOBWrapper>, yet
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
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<String> createStringOccurrence(String topicMapId,
	                                                             String topicId, String value,
	                                                             String typeId, String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BLOBWrapper> createBLOBOccurrence(String topicMapId, String topicId,
	                                                                String value, String typeId,
	                                                                String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param ref the occurrence's {@link org.tmapi.core.Locator}-value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<WeakPOJOReference<ILocator>> createLocatorOccurrence(String topicMapId,
	                                                                    String topicId, String ref,
	                                                                    String typeId,
	                                                                    String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BigInteger> createIntegerOccurrence(String topicMapId,
	                                                                      String topicId,
	                                                                      BigInteger value,
	                                                                      String typeId,
	                                                                      String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<Boolean> createBooleanOccurrence(String topicMapId, String topicId,
	                                                               Boolean value, String typeId,
	                                                               String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<BigDecimal> createDecimalOccurrence(String topicMapId, String topicId,
	                                                                  BigDecimal value, String typeId,
	                                                                  String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<Wgs84Point3D> createGPSOccurrence(String topicMapId, String topicId,
	                                                                Wgs84Point3D value,
	                                                                String typeId, String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param value the occurrence's value.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<UtcTimestamp> createTimestampOccurrence(String topicMapId,
	                                                                      String topicId,
	                                                                      UtcTimestamp value,
	                                                                      String typeId,
	                                                                      String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the occurrence in.
	 * @param topicId the id of the topic to add the occurrence to.
	 * @param lexicalValue the occurrence's lexical representation.
	 * @param typeValue the occurrence's datatype.
	 * @param typeId the id of the occurrence's type.
	 * @param scopeIds the ids of the occurrence's scope.
	 * @return the created occurrence.
	 */
	public IOccurrence<?> createTypedOccurrence(String topicMapId, String topicId,
	                                                    String lexicalValue, DataType typeValue,
	                                                    String typeId, String[] scopeIds);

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
