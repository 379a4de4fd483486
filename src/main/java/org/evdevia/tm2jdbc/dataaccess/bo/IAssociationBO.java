package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.IAssociation;

/**
 * Business object for associations. Every argument and return is an id string or a pojo, never a
 * live database handle, which keeps it Serializable.
 */
public interface IAssociationBO extends Serializable {
    /**
     * @param id the id of the association we want to refresh.
     * @return the refreshed association.
     */
    public IAssociation refresh(String id);

    /**
     * @param topicMapId the id of the topic map to create the association in.
     * @param typeId the id of the type.
     * @param scopeIds the ids of the scope.
     * @return the created association.
     */
    public IAssociation createAssociation(String topicMapId,
            String typeId, String[] scopeIds);

    /**
     * Deletes an association from the datastore identified by {@code associationId}.
     * 
     * @param associationId The Id of the association to delete.
     */
    public void delete(String associationId);
}
