package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.IReifiable;

/**
 * Business object for maintaining POJOs of type {@link IReifiable}.
 * 
 */
public interface IReifiableBO extends Serializable {
	/**
	 * Adds {@code reifierId} as the reifier of the IReifiable identified by
	 * {@code id}.
	 * 
	 * @param id The id of the IReifiable to be reified.
	 * @param reifierId The id of the reifier of {@code id}.
	 * @return The modified IReifiable identified by {@code id}.
	 */
	public IReifiable addReifier(String id, String reifierId);

	/**
	 * Removes the reifier from the IReifiable identified by {@code id}.
	 * 
	 * @param id The id of the IReifiable to delete the reifier from.
	 * @return The modified IReifiable identified by {@code id}.
	 */
	public IReifiable removeReifierFrom(String id);
}
