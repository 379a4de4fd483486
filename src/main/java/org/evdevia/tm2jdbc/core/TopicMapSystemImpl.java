/*
 * Presents an ITopicMapSystem POJO as a TMAPI TopicMapSystem, with features and properties read
 * from that POJO. The POJO keeps a cache from IRI string to weak references to topic map POJOs.
 * createTopicMap fills this cache, getTopicMap reads it and, when an entry is gone, reloads the
 * map by id or by IRI through the topic map business object. When the POJO notifies this wrapper
 * with a String argument, update() removes that key from the cache.
 */
package org.evdevia.tm2jdbc.core;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITopicMapSystem;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.tmapi.core.FeatureNotRecognizedException;
import org.tmapi.core.Locator;
import org.tmapi.core.TopicMap;
import org.tmapi.core.TopicMapExistsException;
import org.tmapi.core.TopicMapSystem;

/**
 * Implementation for the TMAPI Interface TopicMapSystem.
 * 
 * 
 */
public class TopicMapSystemImpl extends
		AbstrBORegisterAware<ITopicMapSystem> implements TopicMapSystem {

	/**
	 * This method does null reference checking. An IllegalArgumentException
	 * is thrown if either pojo or boRegister is null.
	 */
	public static TopicMapSystem createInstance(ITopicMapSystem pojo,
			IBORegister boRegister) {
		// Unlike TopicMapImpl.createInstance, this does not require the POJO to have an id.
		if (pojo != null && boRegister != null) {
			TopicMapSystemImpl instance = new TopicMapSystemImpl(boRegister);
			instance.setPojo(pojo);
			pojo.registerObserver(instance);
			return instance;
		} else {
			throw new IllegalArgumentException(
					"You must pass a valid POJO and BORegister to create");
		}
	}

	private TopicMapSystemImpl(IBORegister boRegister) {
		super(boRegister);
	}

	/**
	 * Only the POJO reference is dropped; no business object is called.
	 */
	public void close() {
		setPojo(null);
	}

	public Locator createLocator(String reference) {
		if (reference == null) {
			throw new IllegalArgumentException(
					"Reference must not be null for createLocator(String)");
		}
		// A null map id means the locator is not tied to any topic map.
		ILocator locator = getBORegister().getLocatorBO().createLocator(null,
				reference);
		return LocatorImpl.createInstance(locator, getBORegister()
				.getLocatorBO());

	}

	public TopicMap createTopicMap(Locator iri)
			throws TopicMapExistsException {
		try {
			// An IRI counts as taken if its reference string is already among the POJO's locators.
			if (getPojo().getLocators().contains(iri.getReference()))
				throw new TopicMapExistsException("The given IRI ["
						+ iri.getReference()
						+ "] is already in use for a nother TopicMap in this System");

			// The system POJO is passed along so that the new map is created within this system.
			ITopicMap topicMap = getBORegister().getTopicMapBO().create(iri.getReference(), getPojo());

			// create the TopicMap the usual way, then reference it from this
			// system
			getPojo().getTopicMaps().put(iri.getReference(),
					new WeakPOJOReference<ITopicMap>(topicMap));
			return TopicMapImpl.createInstance(topicMap, getBORegister());
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException raised in the try, including one from the business
			// object's create, is reported as TopicMapExistsException with the same message.
			throw new TopicMapExistsException(e.getMessage());
		}
	}

	public TopicMap createTopicMap(String iri)
			throws TopicMapExistsException {
		// Stores a locator for the IRI first, then hands over to the Locator overload, which does
		// the duplicate check.
		ILocator locPojo = getBORegister().getLocatorBO().createLocator(
				null, iri);
		Locator locator = LocatorImpl.createInstance(locPojo, getBORegister()
				.getLocatorBO());
		return createTopicMap(locator);
	}

	public boolean getFeature(String featureName)
			throws FeatureNotRecognizedException {
		// Reads the enabled flags that the factory copied in. An unknown name is rejected instead
		// of answered with false.
		if (getPojo().getFeatures().containsKey(featureName)) {
			return getPojo().getFeatures().get(featureName);
		} else {
			throw new FeatureNotRecognizedException("The feature with name '"
					+ featureName + "' is not supported by this Implementation.");
		}
	}

	public Set<Locator> getLocators() {
		Set<Locator> results = new HashSet<Locator>();
		// Each stored IRI string is turned back into a locator POJO through the locator business
		// object.
		for (String iri : getPojo().getLocators()) {
			results.add(LocatorImpl.createInstance(getBORegister()
					.getLocatorBO().getLocator(iri), getBORegister()
					.getLocatorBO()));
		}
		return results;
	}

	/**
	 * An unknown name gives null.
	 */
	public Object getProperty(String propertyName) {
		return getPojo().getProperties().get(propertyName);
	}

	public TopicMap getTopicMap(String iri) {
		// If the locator business object has no locator for this IRI, null is returned without
		// looking at the cache or the topic maps.
		ILocator locPojo = getBORegister().getLocatorBO().getLocator(iri);
		if (locPojo != null) {
			Locator locator = LocatorImpl.createInstance(locPojo,
					getBORegister().getLocatorBO());
			return getTopicMap(locator);
		} else {
			return null;
		}
	}

	public TopicMap getTopicMap(Locator iri) {
		if (iri != null) {
			WeakPOJOReference<ITopicMap> weakReference = getPojo()
					.getTopicMaps().get(iri.getReference());
			ITopicMap topicMap = null;
			// Resolution has three cases. A live cached reference is used directly. A cleared
			// reference is reloaded by the id it kept. If the IRI has no cache entry, the map is
			// looked up by IRI.
			if (weakReference != null) {
				topicMap = weakReference.get();
				if (topicMap == null) {
					topicMap = getBORegister().getTopicMapBO().getById(
							weakReference.getId(), getPojo());
				}
			} else {
				topicMap = getBORegister().getTopicMapBO().getByIRI(iri.getReference(),
						getPojo());
			}
			// Every successful lookup stores a fresh weak reference under the IRI, so the next
			// call can skip the database.
			if (topicMap != null) {
				getPojo().getTopicMaps().put(
						iri.getReference(),
						new WeakPOJOReference<ITopicMap>(topicMap));
			}
			// When no map is found, the result is null.
			return topicMap == null ? null : TopicMapImpl.createInstance(topicMap, getBORegister());
		}
		return null;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only a String argument is acted on, and it is removed from the cache as an IRI key. All
		// other arguments are ignored.
		if (arg instanceof String)
			getPojo().getTopicMaps().remove(arg);
	}
}
