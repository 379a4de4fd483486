package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IName;

/**
 * Business object for topic names. createName takes the id of the topic the name belongs to.
 * getNamesByValue takes no topic-map id, so its lookup is not bounded by one map.
 */
public interface INameBO extends Serializable {
	/**
	 * @param id the id of the name to refresh.
	 * @return the refreshed name.
	 */
	public IName refresh(String id);

	/**
	 * @param parentId the id of the topic the name belongs to.
	 * @param typeId the id of the type of the name.
	 * @param value the value of the name.
	 * @param scopeIds the ids of the scope of the name.
	 * @return the created name.
	 */
	public IName createName(String parentId, String typeId, String value,
	                                  String[] scopeIds);

	/**
	 * @param id the id of the name whose value to alter.
	 * @param value the new value of the name.
	 * @return the enhanced name.
	 */
	public IName setValue(String id, String value);

	/**
	 * Returns all {@link IName} instances that have a given {@code value}.
	 * 
	 * @param value the value to look up.
	 * @return the retrieved names.
	 */
	public Set<IName> getNamesByValue(String value);

	/**
	 * Deletes a name from the datastore identified by {@code nameId}.
	 * 
	 * @param nameId The Id of the name to delete.
	 */
	public void delete(String nameId);

}
