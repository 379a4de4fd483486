/*
 * Answers TMAPI type-instance-index queries: it finds topics by one type or by several types, the
 * untyped topics of this topic map for a null type, and the topics used as topic types; and it
 * finds associations, roles, occurrences and names by their type, together with the types each
 * kind uses in this topic map. Topic queries go to the topic business object, construct queries
 * to the typed business object. Every result is made of fresh core wrappers over the returned
 * POJOs, bound to the same register, and is handed back as an unmodifiable collection.
 */
package org.evdevia.tm2jdbc.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.evdevia.tm2jdbc.core.AssociationImpl;
import org.evdevia.tm2jdbc.core.NameImpl;
import org.evdevia.tm2jdbc.core.OccurrenceImpl;
import org.evdevia.tm2jdbc.core.RoleImpl;
import org.evdevia.tm2jdbc.core.TopicImpl;
import org.evdevia.tm2jdbc.core.TopicMapImpl;
import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.ITyped;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Role;
import org.tmapi.core.Topic;
import org.tmapi.index.TypeInstanceIndex;

public class TypeInstanceIndexImpl extends AbstrIndex implements TypeInstanceIndex {

    protected TypeInstanceIndexImpl(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        super(theTopicMap, theBoRegister);
    }

    /**
     * Applies the same validation as the other index factories: a null or closed topic map, or a
     * null register, fails with IllegalArgumentException.
     */
    public static TypeInstanceIndex createInstance(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        if (theTopicMap == null || theTopicMap.isClosed() || theBoRegister == null) {
            throw new IllegalArgumentException("The TopicMap to index and BORegister must be valid and not-null");
        }

        return new TypeInstanceIndexImpl(theTopicMap, theBoRegister);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getTopics(org.tmapi.core.Topic)
     */
    public Collection<Topic> getTopics(Topic theType) {
        Set<ITopic> topics = null;
        // A null type selects the topics of this topic map that have no type at all.
        if (theType == null) {
            topics = getBoRegister().getTopicBO().getAllUntypedTopics(getTopicMapPOJO().getId());
        } else {
            topics = getBoRegister().getTopicBO().getAllTopicsOfType(theType.getId());
        }

        return wrapTopics(topics);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getTopics(org.tmapi.core.Topic[],
     * boolean)
     */
    public Collection<Topic> getTopics(Topic[] theTypes, boolean theMatchAll) {
        if (theTypes == null || theTypes.length == 0) {
            throw new IllegalArgumentException(
                    "The Topic Array for getTopics(Topic[], boolean) must not be null and contain at least one element");
        }

        String[] typeIds = new String[theTypes.length];
        for (int i = 0; i < theTypes.length; i++) {
            typeIds[i] = theTypes[i].getId();
        }

        // theMatchAll is passed through unchanged: true keeps topics having every given type,
        // false those having at least one of them.
        return wrapTopics(getBoRegister().getTopicBO().getAllForTypes(typeIds, theMatchAll));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getTopicTypes()
     */
    public Collection<Topic> getTopicTypes() {
        return wrapTopics(getBoRegister().getTopicBO().getAllTopicTypesInTopicMap(getTopicMapPOJO().getId()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getAssociations(org.tmapi.core.Topic)
     */
    public Collection<Association> getAssociations(Topic theType) {
        Set<IAssociation> associations = getBoRegister().getTypedBO().getTypedConstructsForTypeId(IAssociation.class,
                getTypeId(theType));

        Collection<Association> result = new ArrayList<Association>();
        for (IAssociation assoc : associations) {
            result.add(AssociationImpl.createInstance(assoc, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getAssociationTypes()
     */
    public Collection<Topic> getAssociationTypes() {
        return getTypes(IAssociation.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getRoles(org.tmapi.core.Topic)
     */
    public Collection<Role> getRoles(Topic theType) {
        Set<IRole> roles = getBoRegister().getTypedBO().getTypedConstructsForTypeId(IRole.class, getTypeId(theType));

        Collection<Role> result = new ArrayList<Role>();
        for (IRole role : roles) {
            result.add(RoleImpl.createInstance(role, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getRoleTypes()
     */
    public Collection<Topic> getRoleTypes() {
        return getTypes(IRole.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getOccurrences(org.tmapi.core.Topic)
     */
    public Collection<Occurrence> getOccurrences(Topic theType) {
        // The set is raw-typed because the business object is keyed by the raw IOccurrence class,
        // as in the scoped index.
        Set<IOccurrence> occurrences = getBoRegister().getTypedBO().getTypedConstructsForTypeId(IOccurrence.class,
                getTypeId(theType));

        Collection<Occurrence> result = new ArrayList<Occurrence>();
        for (IOccurrence<?> occ : occurrences) {
            result.add(OccurrenceImpl.createInstance(occ, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getOccurrenceTypes()
     */
    public Collection<Topic> getOccurrenceTypes() {
        return getTypes(IOccurrence.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getNames(org.tmapi.core.Topic)
     */
    public Collection<Name> getNames(Topic theType) {
        Set<IName> names = getBoRegister().getTypedBO().getTypedConstructsForTypeId(IName.class, getTypeId(theType));

        Collection<Name> result = new ArrayList<Name>();
        for (IName name : names) {
            result.add(NameImpl.createInstance(name, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.TypeInstanceIndex#getNameTypes()
     */
    public Collection<Topic> getNameTypes() {
        return getTypes(IName.class);
    }

    /**
     * A null type is passed on as a null id, which asks for the untyped constructs. The core gives
     * every association, role, occurrence and name a type, so none are found.
     */
    private String getTypeId(Topic theType) {
        return theType == null ? null : theType.getId();
    }

    /**
     * The types used by the given kind of typed construct in this topic map.
     */
    private Collection<Topic> getTypes(Class<? extends ITyped> theClazz) {
        return wrapTopics(getBoRegister().getTopicBO().getAllTypesForConstructType(theClazz, getTopicMapPOJO().getId()));
    }

    private Collection<Topic> wrapTopics(Set<ITopic> theTopics) {
        Collection<Topic> result = new ArrayList<Topic>();
        for (ITopic topic : theTopics) {
            result.add(TopicImpl.createInstance(topic, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

}
