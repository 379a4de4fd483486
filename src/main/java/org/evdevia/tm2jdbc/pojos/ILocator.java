/*
 * Persisted locator that holds only an IRI string.
 */
package org.evdevia.tm2jdbc.pojos;

public interface ILocator extends IPojo {

	public String getIRI();

	public void setIRI(String iri);
}
