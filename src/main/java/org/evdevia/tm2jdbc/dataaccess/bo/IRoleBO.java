package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.IRole;

/**
 * Business object for association roles. createRole takes the association id rather than a
 * topic-map id, so a role is always created under an existing association. setPlayerFor replaces
 * the player in place and keeps the role's id.
 */
public interface IRoleBO extends Serializable {
	/**
	 * @param associationId the id f the association to attach the role to.
	 * @param typeId the id of the role's type.
	 * @param playerId the id of the player of the role.
	 * @return the created role.
	 */
	public IRole createRole(String associationId,
	                                  String typeId, String playerId);

	/**
	 * @param id the id of the role to alter the player of.
	 * @param playerId the id of the new player of the role.
	 * @return the enhanced role.
	 */
	public IRole setPlayerFor(String id, String playerId);

	/**
	 * Deletes a role from the datastore identified by {@code roleId}.
	 * 
	 * @param roleId The Id of the role to delete.
	 */
	public void delete(String roleId);

}
