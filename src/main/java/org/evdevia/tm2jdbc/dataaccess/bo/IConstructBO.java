package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.IConstruct;
import org.tmapi.core.IdentityConstraintException;

/**
 * Business object for item identifiers and generic construct lookup. Only addItemIdentifierFor
 * declares IdentityConstraintException, so it is the one mutator here with a declared identity
 * clash. The two-argument getConstruct documents no null result, unlike the one-argument form and
 * the item-identifier lookup.
 */
public interface IConstructBO extends Serializable {
    /**
     * @param id the id of the construct we want to add an item identifier to.
     * @param itemIdentifier the item identifier to add.
     * @return the enhanced construct.
     * @throws IdentityConstraintException
     */
    public IConstruct addItemIdentifierFor(String id, String itemIdentifier)
            throws IdentityConstraintException;

    /**
     * Removes {@code itemIdentifier} as an item-identifier from the construct identified by
     * {@code id}.
     * 
     * @param id the id of the construct to delete the item identifier from.
     * @param itemIdentifier the item identifier to delete.
     * @return the enhanced construct.
     */
    public IConstruct removeItemIdentifierOf(String id, String itemIdentifier);

    /**
     * @param topicMapId the id of the associated topic map.
     * @param id the id of the construct we want to refresh.
     * @return the refreshed construct.
     */
    public IConstruct getConstruct(String topicMapId, String id);

    /**
     * @param id the id of the construct to refresh.
     * @return the retrieved construct, or null if not found.
     */
    public IConstruct getConstruct(String id);

    /**
     * @param topicMapId the id of the owning topic map.
     * @param itemIdentifier the item-identifier to look up.
     * @return the retrieved construct, or null if not found.
     */
    public IConstruct getConstructByItemIdentifier(String topicMapId,
            String itemIdentifier);

}
