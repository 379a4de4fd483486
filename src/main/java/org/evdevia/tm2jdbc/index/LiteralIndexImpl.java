/*
 * Answers TMAPI literal-index queries: it finds names, occurrences and variants by their string or
 * locator value, optionally restricted to a datatype. Each query rejects null arguments and asks
 * the matching business object from the inherited register for the stored POJOs. It wraps each
 * POJO in its TMAPI core implementation using the same register and returns the results as an
 * unmodifiable collection. Instances come only from createInstance, which validates the topic map
 * and register before the constructor runs.
 */
package org.evdevia.tm2jdbc.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.evdevia.tm2jdbc.core.NameImpl;
import org.evdevia.tm2jdbc.core.OccurrenceImpl;
import org.evdevia.tm2jdbc.core.TopicMapImpl;
import org.evdevia.tm2jdbc.core.VariantImpl;
import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.IName;
import org.evdevia.tm2jdbc.pojos.IOccurrence;
import org.evdevia.tm2jdbc.pojos.IVariant;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.voc.DataType;
import org.tmapi.core.Locator;
import org.tmapi.core.Name;
import org.tmapi.core.Occurrence;
import org.tmapi.core.Variant;
import org.tmapi.index.LiteralIndex;

public class LiteralIndexImpl extends AbstrIndex implements LiteralIndex {

    /**
     * Protected so that outside code goes through createInstance, which validates the arguments
     * first; the constructor itself checks nothing.
     */
    protected LiteralIndexImpl(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        super(theTopicMap, theBoRegister);
    }

    /**
     * Rejects a null or closed topic map and a null register up front, so a fresh instance always
     * starts with usable references. It still needs open() before isOpen reports true.
     */
    public static LiteralIndex createInstance(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        if (theTopicMap == null || theTopicMap.isClosed() || theBoRegister == null) {
            throw new IllegalArgumentException("The TopicMap to index and BORegister must be valid and not-null");
        }

        return new LiteralIndexImpl(theTopicMap, theBoRegister);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.LiteralIndex#getNames(java.lang.String)
     */
    public Collection<Name> getNames(String theValue) {
        // The literal-index queries throw IllegalArgumentException on null rather than treating
        // null as match-nothing.
        if (theValue == null) {
            throw new IllegalArgumentException("The value passed for getNames(String) must not be null");
        }
        Collection<Name> result = new ArrayList<Name>();
        // Only names whose value equals theValue are returned; matching is done by the name
        // business object.
        Set<IName> pojos = getBoRegister().getNameBO().getNamesByValue(theValue);
        for (IName pojo : pojos) {
            // The business objects search every topic map in the database; only this index's own
            // constructs are kept.
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                // Each POJO gets a fresh wrapper bound to the same register, so the returned Name
                // reads and writes through that register.
                result.add(NameImpl.createInstance(pojo, getBoRegister()));
            }
        }

        // The view is unmodifiable and wraps a new list, so callers cannot change the index's
        // state. An empty POJO set yields an empty collection, not null.
        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.LiteralIndex#getOccurrences(java.lang.String)
     */
    public Collection<Occurrence> getOccurrences(String theValue) {
        if (theValue == null) {
            throw new IllegalArgumentException("The value passed for getOccurrences(String) must not be null");
        }
        Collection<Occurrence> result = new ArrayList<Occurrence>();
        // Only occurrences stored with a String value are searched; locator-valued ones are found
        // by the Locator overload below.
        Set<IOccurrence<String>> pojos = getBoRegister().getOccurrenceBO().getStringOccurrencesByValue(theValue);
        for (IOccurrence<String> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(OccurrenceImpl.createInstance(pojo, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.tmapi.index.LiteralIndex#getOccurrences(org.tmapi.core.Locator)
     */
    public Collection<Occurrence> getOccurrences(Locator theValue) {
        if (theValue == null) {
            throw new IllegalArgumentException("The value passed for getOccurrences(Locator) must not be null");
        }
        Collection<Occurrence> result = new ArrayList<Occurrence>();
        // The locator is reduced to its reference string, and the query searches occurrences whose
        // value is held as a locator reference, so string-valued occurrences with the same text
        // are not matched.
        Set<IOccurrence<WeakPOJOReference<ILocator>>> pojos = getBoRegister().getOccurrenceBO()
                .getLocatorOccurrencesByValue(theValue.getReference());

        for (IOccurrence<WeakPOJOReference<ILocator>> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(OccurrenceImpl.createInstance(pojo, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.tmapi.index.LiteralIndex#getOccurrences(java.lang.String, org.tmapi
     * .core.Locator)
     */
    public Collection<Occurrence> getOccurrences(String theValue, Locator theDatatype) {
        // Both the value and the datatype are required; there is no fallback to an untyped search
        // when the datatype is null.
        if (theValue == null || theDatatype == null) {
            throw new IllegalArgumentException(
                    "The value and datatype passed for getOccurrences(String, Locator) must not be null");
        }

        Collection<Occurrence> result = new ArrayList<Occurrence>();
        // DataType.byLocator maps the TMAPI datatype locator to the internal datatype, so the
        // search matches both the literal value and that datatype. The unchecked cast narrows the
        // result to wildcard occurrences of any value type.
        Set<IOccurrence<?>> pojos = (Set<IOccurrence<?>>) getBoRegister().getOccurrenceBO()
                .getTypedOccurrencesByValue(theValue, DataType.byLocator(theDatatype));

        for (IOccurrence<?> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(OccurrenceImpl.createInstance(pojo, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.LiteralIndex#getVariants(java.lang.String)
     */
    public Collection<Variant> getVariants(String theValue) {
        if (theValue == null) {
            throw new IllegalArgumentException("The value passed for getVariants(String) must not be null");
        }

        Collection<Variant> result = new ArrayList<Variant>();
        // This mirrors getOccurrences(String) but asks the variant business object, so only
        // String-valued variants are returned.
        Set<IVariant<String>> pojos = getBoRegister().getVariantBO().getStringVariantsByValue(theValue);

        for (IVariant<String> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(VariantImpl.createInstance(pojo, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.tmapi.index.LiteralIndex#getVariants(org.tmapi.core.Locator)
     */
    public Collection<Variant> getVariants(Locator theValue) {
        if (theValue == null) {
            throw new IllegalArgumentException("The value passed for getVariants(Locator) must not be null");
        }
        Collection<Variant> result = new ArrayList<Variant>();
        // As with occurrences, only variants whose value is stored as a locator reference are
        // matched against the locator's reference string.
        Set<IVariant<WeakPOJOReference<ILocator>>> pojos = getBoRegister().getVariantBO().getLocatorVariantsByValue(
                theValue.getReference());

        for (IVariant<WeakPOJOReference<ILocator>> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(VariantImpl.createInstance(pojo, getBoRegister()));
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.tmapi.index.LiteralIndex#getVariants(java.lang.String, org.tmapi.
     * core.Locator)
     */
    public Collection<Variant> getVariants(String theValue, Locator theDatatype) {
        if (theValue == null || theDatatype == null) {
            throw new IllegalArgumentException(
                    "The value and datatype passed for getVariants(String, Locator) must not be null");
        }

        Collection<Variant> result = new ArrayList<Variant>();
        // The datatype is converted with DataType.byLocator, just as in getOccurrences(String,
        // Locator), and the same unchecked narrowing cast is applied.
        Set<IVariant<?>> pojos = (Set<IVariant<?>>) getBoRegister().getVariantBO()
                .getTypedVariantsByValue(theValue, DataType.byLocator(theDatatype));

        for (IVariant<?> pojo : pojos) {
            if (pojo.getTopicMap().getId().equals(getTopicMapPOJO().getId())) {
                result.add(VariantImpl.createInstance(pojo, getBoRegister()));
            }
        }

        // The return is unmodifiable like every other query here, and empty when nothing matched.
        return Collections.unmodifiableCollection(result);
    }

}
