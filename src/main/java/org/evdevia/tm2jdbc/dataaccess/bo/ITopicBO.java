package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IScoped;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITyped;

/**
 * Business object for maintaining POJOs of type {@link ITopic}.
 * 
 */
public interface ITopicBO extends Serializable {

	/**
	 * Creates a new ITopic in the datastore.
	 * 
	 * @param topicMapId The id of the associated {@link ITopicMap}.
	 * @param itemIdentifier set to IRI or <code>null</code>.
	 * @param subjectIdentifier set to IRI or <code>null</code>.
	 * @param subjectLocator set to IRI or <code>null</code>.
	 * @return A non-null reference to the newly created ITopic.
	 */
	public ITopic createTopic(String topicMapId, String itemIdentifier,
			String subjectIdentifier, String subjectLocator);

	/**
	 * Fetches the ITopic having {@code subjectIdentifier} as a subject identifier from
	 * the datastore.
	 * 
	 * @param topicMapId The Id of the associated topic map.
	 * @param subjectIdentifier Subject identifier of topic to fetch.
	 * @return The ITopic having {@code subjectIdentifier} as a subject identifier.
	 */
	public ITopic getTopicBySubjectId(String topicMapId, String subjectIdentifier);

	/**
	 * Fetches the ITopic having {@code subjectLocator} as a subject locator from
	 * the datastore.
	 * 
	 * @param topicMapId The Id of the associated topic map.
	 * @param subjectLocator Subject locator of topic to fetch.
	 * @return The ITopic having {@code subjectLocator} as a subject locator.
	 */
	public ITopic getTopicBySubjectLocatorOf(String topicMapId, String subjectLocator);

	/**
	 * Refreshes the ITopic identified by {@code id} from the datastore.
	 * 
	 * @param id The Id of the ITopic to refresh.
	 * @return The refreshed ITopic.
	 */
	public ITopic refresh(String id);

	/**
	 * Adds {@code subjectIdentifier} as a subject identifier to the topic identified by
	 * {@code id}.
	 * 
	 * @param id the id of the topic to add the subject identifier to.
	 * @param subjectIdentifier the subject identifier to add.
	 * @return the enhanced topic.
	 */
	public ITopic addSubjectIdentifierFor(String id, String subjectIdentifier);

	/**
	 * Adds {@code subjectLocator} as a subject locator to the topic identified by
	 * {@code id}.
	 * 
	 * @param id the id of the topic to add the subject locator to.
	 * @param subjectLocator the subject locator to add.
	 * @return the enhanced topic.
	 */
	public ITopic addSubjectLocatorFor(String id, String subjectLocator);

	/**
	 * Adds {@code typeId} to the types of the topic identified by {@code id}.
	 * 
	 * @param id the id of the topic to add the type to.
	 * @param typeId the id of the type to add.
	 * @return the enhanced topic.
	 */
	public ITopic addTypeFor(String id, String typeId);

	/**
	 * Merges the topic {@code otherId} into the topic identified by {@code id}.
	 * 
	 * @param id the if of the topic to enhance.
	 * @param otherId the id of the topic to import.
	 * @return the enhanced topic.
	 */
	public ITopic mergeTopics(String id, String otherId);

	/**
	 * Removes {@code subjectIdentifier} as a subject identifier from the topic
	 * identified by {@code id}.
	 * 
	 * @param id the id of the topic to delete the subject identifier from.
	 * @param subjectIdentifier the subject identifier to delete.
	 * @return the enhanced topic.
	 */
	public ITopic removeSubjectIdentifierFrom(String id, String subjectIdentifier);

	/**
	 * Removes {@code subjectLocator} as a subject locator from the topic
	 * identified by {@code id}.
	 * 
	 * @param id the id of the topic to delete the subject locator from.
	 * @param subjectLocator the subject locator to delete.
	 * @return the enhanced topic.
	 */
	public ITopic removeSubjectLocatorFrom(String id, String subjectLocator);

	/**
	 * Removes a type from the topic identified by {@code id}.
	 * 
	 * @param id The id of the topic to alter.
	 * @param typeId The id of the type to remove.
	 * @return The enhanced topic.
	 */
	public ITopic removeTypeFrom(String id, String typeId);

    /**
     * Returns the distinct list of topics instantiated from construct type {@code type} as themes.
     * 
     * @param type the type of construct.
     * @return the retrieved set of topics.
     */
    public Set<ITopic> getAllThemesForConstructType(Class<? extends IScoped> type);
	
    /**
     * Deletes an existing ITopic from the datastore.
     * 
     * @param id The Id of the ITopic to delete.
     * @param force Whether to force the delete even if the topic is in use.
     */
     public void delete(String id, boolean force);


	/**
	 * Fetches all types of a given construct type in a given topic map.
	 * 
	 * @param type The type of the construct to look for.
	 * @param topicMapId The Id of the {@link ITopicMap} to look in.
	 * @return The retrieved topics.
	 */
	public Set<ITopic> getAllTypesForConstructType(Class<? extends ITyped> type,
                                                  String topicMapId);
	
	/**
	 * Fetches all types which are in fact {@link ITopic} instances.
	 * @param tmId Id of the {@link ITopicMap} to look up.
	 * @return All topics.
	 */
	public Set<ITopic> getAllTopicTypesInTopicMap(String tmId);
	
	
	/**
	 * Fetches typeless topics.
	 * 
	 * @param tmId the id of the owning topic map.
	 * @return the fetched typeless topics.
	 */
	public Set<ITopic> getAllUntypedTopics(String tmId);



    /**
     * Fetches all topics of the given {@code typeId}.
     * 
     * @param typeId the id of the type to look up.
     * @return the fetched objects.
     */
    public Set<ITopic> getAllTopicsOfType(String typeId);


    /**
     * Fetches all {@link ITopic} instances which have some specific constellation of types
     * {@code typeId}.
     * 
     * @param typeId The ids of the types the returned instances must have.
     * @param matchAll Whether to match all or atleast one parameter.
     * @return All {@link ITopic} instances having the types {@code typeId}.
     */
    public Set<ITopic> getAllForTypes(String[] typeId, boolean matchAll);
}
