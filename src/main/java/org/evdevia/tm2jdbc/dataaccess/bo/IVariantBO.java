package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.DataType;
import org.evdevia.util.datetime.UtcTimestamp;
import org.tmapi.core.ModelConstraintException;

/**
 * Business object for maintaining POJOs of type {@link IVariant}.
 * 
 */
public interface IVariantBO extends Serializable {
	/**
	 * Deletes a variant from the datastore identified by {@code variantId}.
	 * 
	 * @param variantId The Id of the variant to delete.
	 */
	public void delete(String variantId);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createVariant(String topicMapId, String parentId,
		String[] scopeIds) throws ModelConstraintException;

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createLocatorVariant(String topicMapId, String parentId,
		String[] scopeIds) throws ModelConstraintException;

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param parentId the id of the variant's parent name.
	 * @param type the datatype of the variant's value.
	 * @param scopeIds the ids of the variant's scope.
	 * @param subtypeId the id of the datatype.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createTypedVariant(String topicMapId, String parentId,
		DataType type, String[] scopeIds, String subtypeId) throws ModelConstraintException;

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param parentId the id of the variant's parent name.
	 * @param value the variant's value.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<String> createStringVariant(String topicMapId,
		String parentId, String value, String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param parentId the id of the variant's parent name.
	 * @param ref the variant's {@link org.tmapi.core.Locator}-value.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<WeakPOJOReference<ILocator>> createLocatorVariant(String topicMapId, String parentId,
		String ref, String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param value the variant's value.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<BigInteger> createIntegerVariant(String topicMapId, BigInteger value,
		String parentId,                String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param value the variant's value.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<Boolean> createBooleanVariant(String topicMapId, Boolean value,
		String parentId,                String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param value the variant's value.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<BigDecimal> createDecimalVariant(String topicMapId, BigDecimal value,
		String parentId,                String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param value the variant's value.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<Wgs84Point3D> createGPSVariant(String topicMapId, Wgs84Point3D value,
		String parentId,                String[] scopeIds);

	/**
	 * @param topicMapId the id of the topic map to create the variant in.
	 * @param value the variant's value.
	 * @param parentId the id of the variant's parent name.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<UtcTimestamp> createTimestampVariant(String topicMapId, UtcTimestamp value,
		String parentId,                String[] scopeIds);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<String>> getStringVariantsByValue(String value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<WeakPOJOReference<ILocator>>> getLocatorVariantsByValue(String value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<Boolean>> getBooleanVariantsByValue(Boolean value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<BigDecimal>> getDecimalVariantsByValue(BigDecimal value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<Wgs84Point3D>> getGPSVariantsByValue(Wgs84Point3D value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<BigInteger>> getIntegerVariantsByValue(BigInteger value);

	/**
	 * @param value the value to look up.
	 * @return the retrieved variants.
	 */
	public Set<IVariant<UtcTimestamp>> getTimestampVariantsByValue(UtcTimestamp value);

	/**
	 * @param value the value to look up.
	 * @param type the datatype of the value.
	 * @return the retrieved variants.
	 */
	public Set<?> getTypedVariantsByValue(String value, DataType type);

    /**
     * @param topicMapId the id of the topic map to create the variant in.
     * @param parentId the id of the variant's parent name.
     * @param value the variant's value.
     * @param scopeIds the ids of the variant's scope.
     * @return the created variant.
     */
    IVariant<BLOBWrapper> createBLOBVariant(String topicMapId, String parentId, String value,
        String[] scopeIds);
        
    /**
     * @param value the value to look up.
     * @return the retrieved variants.
     */
    Set<IVariant<BLOBWrapper>> getBLOBVariantsByValue(BLOBWrapper value);
}
