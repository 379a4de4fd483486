package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;

import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITopicMapSystem;

/**
 * Business object for maintaining POJOs of type {@link ITopicMap}.
 * 
 */
public interface ITopicMapBO extends Serializable {

	/**
	 * Creates a new ITopicMap in the datastore.
	 * 
	 * @param iri The IRI of the ITopicMap.
	 * @param system The system which is private to the ITopicMap.
	 * @return A non-null reference to the newly created ITopicMap.
	 */
	public ITopicMap create(String iri, ITopicMapSystem system);

	/**
	 * Closes an existing ITopicMap.
	 * 
	 * @param topicMapId The Id of the ITopicMap to close.
	 */
	public void close(String topicMapId);

	/**
	 * Merges the ITopicMap {@code otherId} into an existing one (with the Id {@code
	 * id}).
	 * 
	 * @param id The Id of the target topic map.
	 * @param otherId The Id of the topic map to be merged into the target topic map.
	 * @return A non-null reference to {@code id}.
	 */
	public ITopicMap merge(String id, String otherId);

	/**
	 * Refreshes an ITopicMap.
	 * 
	 * @param id The Id of the ITopicMap to refresh.
	 * @return The refreshed ITopicMap.
	 */
	public ITopicMap refresh(String id);
	
	/**
	 * Fetches the ITopicMap having {@code id} from the datastore.
	 * 
	 * @param id Id of the ITopicMap to fetch.
	 * @param system The system which is private to the ITopicMap.
	 * @return The ITopicMap having {@code id}, or null if it doesn't exist.
	 */
	public ITopicMap getById(String id, ITopicMapSystem system);

	/**
	 * Fetches the ITopicMap having {@code iri} from the datastore.
	 * 
	 * @param iri IRI of the ITopicMap to fetch.
	 * @param system The system which is private to the ITopicMap.
	 * @return The ITopicMap having {@code iri}, or null if it doesn't exist.
	 */
	public ITopicMap getByIRI(String iri, ITopicMapSystem system);
	
	/**
	 * Deletes a topic map from the datastore identified by {@code tmId}.
	 * 
	 * @param tmId The Id of the topic map to delete.
	 */
	public void delete(String tmId);

}
