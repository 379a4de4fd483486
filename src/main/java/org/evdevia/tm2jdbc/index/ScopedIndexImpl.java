/*
 * Answers TMAPI scoped-index queries: it lists the topics used as themes by each kind of scoped
 * construct and finds associations, names, occurrences and variants by a single theme or by a set
 * of themes. Lookups by theme go to the scoped business object. For associations, names and
 * occurrences, a null theme selects constructs in the unconstrained scope of this topic map.
 * Scope-array queries turn the topics into ids with getScopeIds and pass the match-all flag
 * through unchanged. Every result is made of fresh core wrappers over the returned POJOs, bound to
 * the same register, and is handed back as an unmodifiable collection.
 */
package org.evdevia.tm2jdbc.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.evdevia.tm2jdbc.core.AssociationImpl;
import org.evdevia.tm2jdbc.core.NameImpl;
import org.evdevia.tm2jdbc.core.OccurrenceImpl;
import org.evdevia.tm2jdbc.core.TopicImpl;
import org.evdevia.tm2jdbc.core.TopicMapImpl;
import org.evdevia.tm2jdbc.core.VariantImpl;
import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.tmapi.core.Association;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Topic;
import org.tmapi.core.Variant;
import org.tmapi.index.ScopedIndex;

public class ScopedIndexImpl extends AbstrIndex implements ScopedIndex {

    protected ScopedIndexImpl(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        super(theTopicMap, theBoRegister);
    }

    /**
     * Applies the same validation as the literal index factory: a null or closed topic map, or a
     * null register, fails with IllegalArgumentException.
     */
    public static ScopedIndex createInstance(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        if (theTopicMap == null || theTopicMap.isClosed() || theBoRegister == null) {
            throw new IllegalArgumentException("The TopicMap to index and BORegister must be valid and not-null");
        }

        return new ScopedIndexImpl(theTopicMap, theBoRegister);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getAssociationThemes()
     */
    public Collection<Topic> getAssociationThemes() {
        // The construct interface class selects which kind of scoped object to collect themes for;
        // the four theme methods differ only in the class passed here.
        Set<ITopic> themes = getBoRegister().getTopicBO().getAllThemesForConstructType(IAssociation.class);
        Collection<Topic> result = new ArrayList<Topic>();
        for (ITopic topic : themes) {
            // The business object collects the themes of every topic map in the database; only
            // this index's own are kept.
            if (topic.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(TopicImpl.createInstance(topic, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getAssociations(org.tmapi.core.Topic )
     */
    public Collection<Association> getAssociations(Topic theTheme) {
        Set<IAssociation> allForTheme = null;
        // A null theme is not rejected here. It is taken to mean the unconstrained scope, and the
        // query is bounded to this index's topic map by its id.
        if (theTheme == null) {
            allForTheme = getBoRegister().getScopedBO().getAllInUnconstrainedScope(IAssociation.class, getTopicMapPOJO().getId());
        } else {
            // Only the theme's id is passed, so the business object looks constructs up by id
            // rather than by the TMAPI object.
            allForTheme = getBoRegister().getScopedBO().getAllForTheme(IAssociation.class, theTheme.getId());
        }

        Collection<Association> result = new ArrayList<Association>();
        for (IAssociation assoc : allForTheme) {
            result.add(AssociationImpl.createInstance(assoc, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getAssociations(org.tmapi.core.Topic[],
     * boolean)
     */
    public Collection<Association> getAssociations(Topic[] theScope, boolean theMatchAll) {
        // A null or empty array fails at once. This also means the loop in getScopeIds never runs
        // with zero elements.
        if (theScope == null || theScope.length == 0) {
            throw new IllegalArgumentException(
                    "The Topic Array for getAssociations(Topic[], boolean) must not be null and contain at least one element");
        }

        // The topics become ids in array order; theMatchAll is passed through unchanged to
        // getAllForScope, which decides any-versus-all matching.
        Set<IAssociation> allForScope = getBoRegister().getScopedBO().getAllForScope(IAssociation.class, getScopeIds(theScope),
                theMatchAll);

        Collection<Association> result = new ArrayList<Association>();
        for (IAssociation assoc : allForScope) {
            result.add(AssociationImpl.createInstance(assoc, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getNameThemes()
     */
    public Collection<Topic> getNameThemes() {
        // The same query as getAssociationThemes, but restricted to themes that appear in name
        // scopes.
        Set<ITopic> themes = getBoRegister().getTopicBO().getAllThemesForConstructType(IName.class);
        Collection<Topic> result = new ArrayList<Topic>();
        for (ITopic topic : themes) {
            if (topic.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(TopicImpl.createInstance(topic, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getNames(org.tmapi.core.Topic)
     */
    public Collection<Name> getNames(Topic theTheme) {
        Set<IName> allForTheme = null;

        // Follows the association pattern: a null theme selects names in the unconstrained scope
        // of this topic map.
        if (theTheme == null) {
            allForTheme = getBoRegister().getScopedBO().getAllInUnconstrainedScope(IName.class, getTopicMapPOJO().getId());
        } else {
            allForTheme = getBoRegister().getScopedBO().getAllForTheme(IName.class, theTheme.getId());
        }

        Collection<Name> result = new ArrayList<Name>();
        for (IName name : allForTheme) {
            result.add(NameImpl.createInstance(name, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getNames(org.tmapi.core.Topic[],
     * boolean)
     */
    public Collection<Name> getNames(Topic[] theScope, boolean theMatchAll) {
        if (theScope == null || theScope.length == 0) {
            throw new IllegalArgumentException(
                    "The Topic Array for getNames(Topic[], boolean) must not be null and contain at least one element");
        }

        // The scope ids and match flag go straight to the business object; no further filtering is
        // done here.
        Set<IName> allForScope = getBoRegister().getScopedBO().getAllForScope(IName.class, getScopeIds(theScope), theMatchAll);

        Collection<Name> result = new ArrayList<Name>();
        for (IName name : allForScope) {
            result.add(NameImpl.createInstance(name, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getOccurrenceThemes()
     */
    public Collection<Topic> getOccurrenceThemes() {
        // The raw IOccurrence class is used as the construct key, so themes from occurrences of
        // every value type are collected.
        Set<ITopic> themes = getBoRegister().getTopicBO().getAllThemesForConstructType(IOccurrence.class);
        Collection<Topic> result = new ArrayList<Topic>();
        for (ITopic topic : themes) {
            if (topic.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(TopicImpl.createInstance(topic, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getOccurrences(org.tmapi.core.Topic)
     */
    public Collection<Occurrence> getOccurrences(Topic theTheme) {
        // The set is raw-typed because the business object is keyed by the raw IOccurrence class;
        // the loop below reads it as wildcard occurrences.
        Set<IOccurrence> allForTheme = null;

        if (theTheme == null) {
            allForTheme = getBoRegister().getScopedBO().getAllInUnconstrainedScope(IOccurrence.class, getTopicMapPOJO().getId());
        } else {
            allForTheme = getBoRegister().getScopedBO().getAllForTheme(IOccurrence.class, theTheme.getId());
        }

        Collection<Occurrence> result = new ArrayList<Occurrence>();
        for (IOccurrence<?> occurrence : allForTheme) {
            result.add(OccurrenceImpl.createInstance(occurrence, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getOccurrences(org.tmapi.core.Topic[],
     * boolean)
     */
    public Collection<Occurrence> getOccurrences(Topic[] theScope, boolean theMatchAll) {
        if (theScope == null || theScope.length == 0) {
            throw new IllegalArgumentException(
                    "The Topic Array for getOccurrences(Topic[], boolean) must not be null and contain at least one element");
        }

        Set<IOccurrence> allForScope = getBoRegister().getScopedBO().getAllForScope(IOccurrence.class, getScopeIds(theScope),
                theMatchAll);

        Collection<Occurrence> result = new ArrayList<Occurrence>();
        for (IOccurrence<?> occ : allForScope) {
            result.add(OccurrenceImpl.createInstance(occ, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getVariantThemes()
     */
    public Collection<Topic> getVariantThemes() {
        Set<ITopic> themes = getBoRegister().getTopicBO().getAllThemesForConstructType(IVariant.class);
        Collection<Topic> result = new ArrayList<Topic>();
        for (ITopic topic : themes) {
            if (topic.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(TopicImpl.createInstance(topic, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getVariants(org.tmapi.core.Topic)
     */
    public Collection<Variant> getVariants(Topic theTheme) {
        // Unlike the other single-theme queries, variants have no unconstrained-scope path, so a
        // null theme throws instead.
        if (theTheme == null) {
            throw new IllegalArgumentException("Theme for getVariants(Topic) must not be null");
        }

        // The result combines variants found directly for the theme with every variant of a name
        // that has the theme in its scope.
        Set<IVariant> allForTheme = getBoRegister().getScopedBO().getAllForTheme(IVariant.class, theTheme.getId());
        Set<IName> namesForTheme = getBoRegister().getScopedBO().getAllForTheme(IName.class, theTheme.getId());
        for (IName n : namesForTheme) {
            // The variants are merged into the Set returned by the business object, so a variant
            // reached both ways is kept once under its equals.
            allForTheme.addAll(n.getVariants());
        }

        Collection<Variant> result = new ArrayList<Variant>();
        for (IVariant<?> variant : allForTheme) {
            result.add(VariantImpl.createInstance(variant, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.ScopedIndex#getVariants(org.tmapi.core.Topic[],
     * boolean)
     */
    public Collection<Variant> getVariants(Topic[] theScope, boolean theMatchAll) {
        if (theScope == null || theScope.length == 0) {
            throw new IllegalArgumentException(
                    "The Topic Array for getVariants(Topic[], boolean) must not be null and contain at least one element");
        }
        // The scoped business object matches each variant's scope together with its name's, so
        // variants of names in the given scope are found here too.
        Set<IVariant> allForScope = getBoRegister().getScopedBO().getAllForScope(IVariant.class, getScopeIds(theScope), theMatchAll);

        Collection<Variant> result = new ArrayList<Variant>();
        for (IVariant<?> variant : allForScope) {
            result.add(VariantImpl.createInstance(variant, getBoRegister()));
        }

        return Collections.unmodifiableCollection(result);
    }

    /**
     * Maps each topic to its id, keeping positions. For example, topics with ids "t1" and "t2"
     * give {"t1", "t2"}. A null element makes getId throw NullPointerException.
     */
    private String[] getScopeIds(Topic[] theScope) {
        String[] result = new String[theScope.length];
        for (int i = 0; i < theScope.length; i++) {
            result[i] = theScope[i].getId();
        }

        return result;
    }

}
