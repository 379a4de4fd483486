/*
 * Topic contract: a construct identified by sets of subject identifier and subject locator
 * locators, owning its names and occurrences in plain sets. Links to other POJOs are held as weak
 * references or WeakPOJOMap entries and navigated through those reference classes. These links are
 * its types, the construct it reifies, the roles it plays and the constructs it types.
 */
package org.evdevia.tm2jdbc.pojos;

import java.util.Set;

import org.evdevia.tm2jdbc.util.references.WeakPOJOMap;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;

public interface ITopic extends IConstruct {

	public Set<ILocator> getSubjectIdentifiers();

	public void setSubjectIdentifiers(Set<ILocator> subjectIdentifiers);

	public Set<ILocator> getSubjectLocators();

	public void setSubjectLocators(Set<ILocator> subjectLocators);

	public WeakPOJOMap<ITopic> getTypes();

	public void setTypes(WeakPOJOMap<ITopic> types);

	public Set<IName> getNames();

	public void setNames(Set<IName> names);

	public Set<IOccurrence<?>> getOccurrences();

	public void setOccurrences(Set<IOccurrence<?>> occurrences);

	public WeakPOJOReference<IReifiable> getReified();

	public void setReified(WeakPOJOReference<IReifiable> reified);

	public WeakPOJOMap<IRole> getPlayedRoles();

	public void setPlayedRoles(WeakPOJOMap<IRole> playedRoles);

	public WeakPOJOMap<ITyped> getTypedByThis();

	public void setTypedByThis(WeakPOJOMap<ITyped> typedByThis);
}
