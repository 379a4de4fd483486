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
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createVariant(String parentId, String value,
		String[] scopeIds) throws ModelConstraintException;

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param reference the variant's {@link org.tmapi.core.Locator}-value.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createLocatorVariant(String parentId, String reference,
		String[] scopeIds) throws ModelConstraintException;

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's lexical value.
	 * @param datatype the datatype of the variant's value.
	 * @param scopeIds the ids of the variant's scope.
	 * @param locatorRef the IRI of the value's datatype.
	 * @return the created variant.
     * @throws ModelConstraintException 
	 */
	public IVariant<?> createTypedVariant(String parentId, String value,
		DataType datatype, String[] scopeIds, String locatorRef) throws ModelConstraintException;

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<String> createStringVariant(String parentId,
		String value, String locatorRef, String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param reference the variant's {@link org.tmapi.core.Locator}-value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<WeakPOJOReference<ILocator>> createLocatorVariant(String parentId, String reference,
		String locatorRef, String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<BigInteger> createIntegerVariant(String parentId, BigInteger value,
		String locatorRef,                String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<Boolean> createBooleanVariant(String parentId, Boolean value,
		String locatorRef,                String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<BigDecimal> createDecimalVariant(String parentId, BigDecimal value,
		String locatorRef,                String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<Wgs84Point3D> createGPSVariant(String parentId, Wgs84Point3D value,
		String locatorRef,                String[] scopeIds);

	/**
	 * @param parentId the id of the name the variant belongs to.
	 * @param value the variant's value.
	 * @param locatorRef the IRI of the value's datatype.
	 * @param scopeIds the ids of the variant's scope.
	 * @return the created variant.
	 */
	public IVariant<UtcTimestamp> createTimestampVariant(String parentId, UtcTimestamp value,
		String locatorRef,                String[] scopeIds);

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
     * @param parentId the id of the name the variant belongs to.
     * @param value the variant's value.
     * @param locatorRef the IRI of the value's datatype.
     * @param scopeIds the ids of the variant's scope.
     * @return the created variant.
     */
    IVariant<BLOBWrapper> createBLOBVariant(String parentId, String value, String locatorRef,
        String[] scopeIds);
        
    /**
     * @param value the value to look up.
     * @return the retrieved variants.
     */
    Set<IVariant<BLOBWrapper>> getBLOBVariantsByValue(BLOBWrapper value);
}
