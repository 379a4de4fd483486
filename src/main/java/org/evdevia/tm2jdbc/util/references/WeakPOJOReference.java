/*
 * A weak reference to a POJO that remembers the POJO's id, so that a reference whose POJO has been
 * collected can be reloaded by id through the POJO cache. A reference made with the no-arg
 * constructor and setId holds the id only. Two references are equal when they name the same id.
 */
package org.evdevia.tm2jdbc.util.references;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.evdevia.tm2jdbc.pojos.IPojo;

public class WeakPOJOReference<T extends IPojo> implements Serializable {

	private static final long serialVersionUID = -3095738412880651713L;

	private transient WeakReference<T> reference;
	private String id;

	public WeakPOJOReference() {
	}

	/**
	 * @param pojo the POJO to refer to; null gives a reference to nothing
	 */
	public WeakPOJOReference(T pojo) {
		if (pojo != null) {
			this.reference = new WeakReference<T>(pojo);
			this.id = pojo.getId();
		}
	}

	/**
	 * @return the POJO, or null once it has been collected or if only the id is known
	 */
	public T get() {
		return reference == null ? null : reference.get();
	}

	/**
	 * @return the id of the live POJO, or else the remembered one
	 */
	public String getId() {
		T pojo = get();
		return pojo != null && pojo.getId() != null ? pojo.getId() : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(getId(), ((WeakPOJOReference<?>) obj).getId());
	}
}
