/*
 * Wraps a stored locator record as a TMAPI Locator. It reads the record's IRI to produce the
 * reference and external forms, and uses the locator business object to find or create locators
 * for resolved references. Instances come only from createInstance, which rejects a null record,
 * an id-less record or a missing business object. Equality and hashing depend solely on the
 * wrapped record.
 */
package org.evdevia.tm2jdbc.core;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.evdevia.tm2jdbc.dataaccess.IPojoAware;
import org.evdevia.tm2jdbc.dataaccess.bo.ILocatorBO;
import org.evdevia.tm2jdbc.pojos.ILocator;
import org.tmapi.core.Locator;
import org.tmapi.core.MalformedIRIException;

public class LocatorImpl implements Locator, IPojoAware<ILocator> {
	private ILocator     pojo;

	private ILocatorBO   locatorBO;
	
	/**
	 * Fails fast before construction, so every wrapper holds a record with an id and a business
	 * object to resolve against.
	 */
	public static Locator createInstance(ILocator pojo, ILocatorBO locatorBO) {
		if (pojo == null || pojo.getId() == null || locatorBO == null) {
			throw new IllegalArgumentException("POJO must be not-null and initialized for creation");
		}
		LocatorImpl instance = new LocatorImpl(locatorBO);
		instance.setPojo(pojo);
		return instance;
	}

	private LocatorImpl(ILocatorBO locatorBO) {
		super();
		this.locatorBO = locatorBO;
	}

	public String getReference() {
		try {
			// The stored IRI is percent-decoded as UTF-8, so a stored "a%20b" is returned as "a
			// b"; URLDecoder also turns "+" into a space.
			return URLDecoder.decode(pojo.getIRI(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Something has gone very wrong:", e);
		}
	}

	public Locator resolve(String reference) {
		if (reference == null)
			throw new IllegalArgumentException("The reference must not be null for resolve(String)");

		try {
			URI newUri = new URI(pojo.getIRI()).resolve(reference);

			// An existing locator with the resolved IRI is reused, and a new one is created only
			// when the lookup returns null.
			ILocator locator = locatorBO.getLocator(newUri.toString());
			if (locator == null)
				locator = locatorBO.createLocator(null, newUri.toString());

			return LocatorImpl.createInstance(locator, locatorBO);

		} catch (URISyntaxException e) {
			throw new MalformedIRIException("The reference " + reference + " could not be resolved to the URI " + pojo.getIRI());
		}
	}

	public String toExternalForm() {
		try {
			// Spaces left by decoding are turned back into %20 so the URI parses, and
			// toASCIIString then escapes any non-ASCII characters.
			String ref = URLDecoder.decode(pojo.getIRI(), "utf-8").replace(" ", "%20");
			URI uri = new URI(ref);
			return uri.toASCIIString();
		} catch (URISyntaxException e) {
			throw new RuntimeException("Something has gone very wrong:", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Something has gone very wrong:", e);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With one field this gives 31 plus the record's hash, or 31 when the record is null.
		result = prime * result + ((pojo == null) ? 0 : pojo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocatorImpl other = (LocatorImpl) obj;
		if (pojo == null) {
			if (other.pojo != null)
				return false;
		} else if (!pojo.equals(other.pojo))
			return false;
		return true;
	}

	@Override
	public ILocator getPojo() {
		return pojo;
	}

	@Override
	public void setPojo(ILocator pojo) {
		this.pojo = pojo;
	}
}
