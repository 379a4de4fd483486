/*
 * Holds an association role in memory as four weak references: the association it belongs to, the
 * topic playing it, its type and its reifier. All four start null and change only through the
 * setters or merge. equals compares them null-safely after the superclass check. merge copies them
 * from another RolePOJO under a take-if-missing-or-different rule, and notifyOfReplacement hands a
 * new id to observers.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.pojos.IAssociation;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.pojos.IRole;
import org.evdevia.tm2jdbc.pojos.ITopic;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.util.lifecycle.Cacheable;

public class RolePOJO extends ConstructPOJO implements IRole {
	private static final long serialVersionUID = 1911952949975685402L;

	private static final Log log = LogFactory.getLog(RolePOJO.class);

	private WeakPOJOReference<ITopic> type;
	private WeakPOJOReference<IAssociation> parent;
	private WeakPOJOReference<ITopic> player;
	private WeakPOJOReference<? extends ITopic> reifier;

	public RolePOJO() {
		super();
	}

	@Override
	public WeakPOJOReference<ITopic> getType() {
		return type;
	}

	@Override
	public void setType(WeakPOJOReference<ITopic> type) {
		this.type = type;
	}

	@Override
	public WeakPOJOReference<IAssociation> getParent() {
		return parent;
	}

	@Override
	public void setParent(WeakPOJOReference<IAssociation> parent) {
		this.parent = parent;
	}

	@Override
	public WeakPOJOReference<ITopic> getPlayer() {
		return player;
	}

	@Override
	public void setPlayer(WeakPOJOReference<ITopic> player) {
		this.player = player;
	}

	@Override
	public WeakPOJOReference<? extends ITopic> getReifier() {
		return reifier;
	}

	@Override
	public void setReifier(WeakPOJOReference<? extends ITopic> reifier) {
		this.reifier = reifier;
	}

	/**
	 * Returns the fixed class, not getClass(), so a subclass would still report RolePOJO.
	 */
	@Override
	public Class<? extends IPojo> getImplementationClazz() {
		return RolePOJO.class;
	}
	
	/**
	 * The four references are compared with their own equals, and two nulls count as equal; any
	 * difference in one field makes the whole result false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RolePOJO other = (RolePOJO) obj;
		if (parent == null) {
			if (other.parent != null) {
				return false;
			}
		} else if (!parent.equals(other.parent)) {
			return false;
		}
		if (player == null) {
			if (other.player != null) {
				return false;
			}
		} else if (!player.equals(other.player)) {
			return false;
		}
		if (reifier == null) {
			if (other.reifier != null) {
				return false;
			}
		} else if (!reifier.equals(other.reifier)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}

	@Override
	public void merge(Cacheable<String> object) throws UnsupportedOperationException {
		if (object == null) {
			return;
		}
		// Merging requires the exact same runtime class; anything else, subclasses included,
		// throws below.
		if (getClass().equals(object.getClass())) {
			super.merge(object);
			RolePOJO o = RolePOJO.class.cast(object);

			// Each field takes o's value when ours is null, or when o's is non-null and differs.
			// Our player A with o's player B gives B; our A with o's null keeps A; our null with
			// o's null stays null.
			if (getParent() == null || (o.getParent() != null && !getParent().equals(o.getParent()))) {
				setParent(o.getParent());
			}
			if (getPlayer() == null || (o.getPlayer() != null && !getPlayer().equals(o.getPlayer()))) {
				setPlayer(o.getPlayer());
			}
			if (getReifier() == null || (o.getReifier() != null && !getReifier().equals(o.getReifier()))) {
				setReifier(o.getReifier());
			}
			if (getType() == null || (o.getType() != null && !getType().equals(o.getType()))) {
				setType(o.getType());
			}
		} else {
			throw new UnsupportedOperationException("Unable to merge object of class " + object.getClass() + " with "
					+ getClass());
		}
	}

	/**
	 * Logs only at debug level, then marks this object changed and passes newId to
	 * notifyObservers.
	 */
	@Override
	public void notifyOfReplacement(String newId) {
		if (log.isDebugEnabled()) {
			log.debug(this + " notifying observers of replacement with id=[" + newId + "]");
		}
		setChanged();
		notifyObservers(newId);
	}
}
