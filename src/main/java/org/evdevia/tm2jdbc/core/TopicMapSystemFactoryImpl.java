/*
 * Builds TopicMapSystemImpl instances from two tables held by each factory. The constructor fills
 * the property table with every PropertyKey URI mapped to null, and fills the feature table with
 * each FeatureString's read-only and supported flags. setFeature and setProperty change these
 * tables. newTopicMapSystem copies each feature's enabled flag and each property value into a new
 * TopicMapSystemPOJO, and it refuses if a required property is still null.
 */
package org.evdevia.tm2jdbc.core;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.tm2jdbc.pojos.impl.TopicMapSystemPOJO;
import org.evdevia.tm2jdbc.voc.FeatureString;
import org.evdevia.tm2jdbc.voc.PropertyKey;
import org.evdevia.util.lang.Pair;
import org.tmapi.core.FeatureNotRecognizedException;
import org.tmapi.core.FeatureNotSupportedException;
import org.tmapi.core.TMAPIException;
import org.tmapi.core.TopicMapSystem;
import org.tmapi.core.TopicMapSystemFactory;

/**
 * This implementation is about the factory, which can create a
 * TopicMapSystemImpl.
 * 
 * 
 */
@SuppressWarnings("javadoc")
public class TopicMapSystemFactoryImpl extends TopicMapSystemFactory {

	// feature uri -> <read only?, enabled?>
	private Map<String, Pair<Boolean, Boolean>> features = new HashMap<String, Pair<Boolean, Boolean>>();

	/**
	 * The keys are every PropertyKey URI plus any other name passed to setProperty. Each value
	 * stays null until it is set.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	public TopicMapSystemFactoryImpl() {
		loadProperties();
		loadFeatures();

	}

	private void loadProperties() {
		for (PropertyKey p : PropertyKey.values()) {
			properties.put(p.getURI(), null);
		}

	}

	private void loadFeatures() {
		for (FeatureString f : FeatureString.values()) {
			features.put(f.getURI(),
					new Pair<Boolean, Boolean>(f.isReadOnly(), f.isSupported()));
		}
	}

	public boolean getFeature(String featureName)
			throws FeatureNotRecognizedException {
		if (!features.containsKey(featureName)) {
			throw new FeatureNotRecognizedException("The feature '"
					+ featureName
					+ "' is not recognized by this implementation");
		}
		// Returns the enabled flag, which is the second element, not the read-only flag.
		return features.get(featureName).getSecond();

	}

	@Override
	public Object getProperty(String propertyName) {
		// An unknown name and a known but unset name both give null.
		return properties.get(propertyName);
	}

	public boolean hasFeature(String featureName) {
		return features.containsKey(featureName);
	}

	public TopicMapSystem newTopicMapSystem() throws TMAPIException {
		TopicMapSystemPOJO pojo = new TopicMapSystemPOJO();
		// Only the enabled flag of each feature goes to the system POJO. The read-only flag stays
		// with the factory.
		for (String feature : features.keySet()) {
			pojo.getFeatures().put(feature, features.get(feature).getSecond());
		}

		for (String property : properties.keySet()) {
			// The check runs during the copy, so one missing required property throws
			// IllegalStateException and no system is returned.
			if (PropertyKey.isRequired(property)
					&& properties.get(property) == null) {
				throw new IllegalStateException(
						"The property "
								+ property
								+ " must not be null on creation of a new TopicMapSystem");
			}
			pojo.getProperties().put(property, properties.get(property));
		}

		// The same POJO is passed as both the system POJO and the IBORegister, so it also supplies
		// the business objects.
		return TopicMapSystemImpl.createInstance(pojo, pojo);
	}

	public void setFeature(String featureName, boolean enable)
			throws FeatureNotSupportedException,
			FeatureNotRecognizedException {
		if (features.containsKey(featureName)) {
			// A writable feature accepts one change and is then marked read-only. For example,
			// (false, false) becomes (true, true) after setFeature(x, true). After that,
			// setFeature(x, false) throws FeatureNotSupportedException, while setFeature(x, true)
			// does nothing.
			if (!features.get(featureName).getFirst()) {
				features.put(featureName, new Pair<Boolean, Boolean>(true,
						enable));
			} else if (features.get(featureName).getSecond() != enable) {
				throw new FeatureNotSupportedException(
						"Changing the value for feature '" + featureName
								+ "' is not supported");
			}
		} else {
			throw new FeatureNotRecognizedException("The feature '"
					+ featureName
					+ "' is not recognized by this implementation");
		}
	}

	public void setProperty(String propertyName, Object value) {
		// With no expected class, any value is stored, including null. With an expected class,
		// null is refused because isInstance(null) is false.
		Class<?> expected = PropertyKey.getExpectedClazz(propertyName);
		if (expected != null) {
			if (!expected.isInstance(value)) {
				throw new IllegalArgumentException(
						"The value for property " + propertyName
								+ " must be an Instance of " + expected);
			}
		}

		properties.put(propertyName, value);

	}

}
