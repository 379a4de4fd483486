/*
 * Root of all POJOs: holds the id, which is also the key the POJO cache files it under, and lets
 * business-object wrappers observe it. Two POJOs are equal at this level when they are of the same
 * class and have the same id; subclasses add their own fields to that.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import org.evdevia.tm2jdbc.core.AbstrBORegisterAware;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.util.lifecycle.Cacheable;

public abstract class AbstrPOJO extends Observable implements IPojo, Cacheable<String> {

	private static final long serialVersionUID = 4713270212339186530L;

	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		return getId();
	}

	/**
	 * Every wrapper that registers, held weakly; Observable.addObserver would keep only the first
	 * of several equal wrappers.
	 */
	private final transient List<WeakReference<AbstrBORegisterAware<?>>> observers = new ArrayList<>();

	/**
	 * The wrapper hears of this POJO's replacement through notifyObservers.
	 */
	@Override
	public synchronized void registerObserver(AbstrBORegisterAware<?> bo) {
		observers.removeIf(o -> o.get() == null || o.get() == bo);
		observers.add(new WeakReference<AbstrBORegisterAware<?>>(bo));
	}

	@Override
	public void notifyObservers(Object arg) {
		if (!hasChanged())
			return;
		clearChanged();
		List<WeakReference<AbstrBORegisterAware<?>>> registered;
		synchronized (this) {
			registered = new ArrayList<>(observers);
		}
		for (WeakReference<AbstrBORegisterAware<?>> o : registered) {
			AbstrBORegisterAware<?> bo = o.get();
			if (bo != null)
				bo.update(this, arg);
		}
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
		if (object == null)
			return;
		if (!this.getClass().isInstance(object))
			throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with " + this.getClass());
		AbstrPOJO o = AbstrPOJO.class.cast(object);
		if (this.getId() == null || (o.getId() != null && !this.getId().equals(o.getId())))
			this.setId(o.getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(id, ((AbstrPOJO) obj).id);
	}
}
