package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.ITyped;

/**
 * Business object for a construct's type. getTypedConstructsForTypeId narrows its result by the
 * Class given, so the same typeId can return names, occurrences or associations depending on that
 * argument.
 */
public interface ITypedBO extends Serializable {
	/**
	 * @param id the id of the typed construct to alter the type of.
	 * @param typeId the id of the typed's new type.
	 * @return the enhanced typed construct.
	 */
	public ITyped setTypeOf(String id, String typeId);

	/**
	 * Returns all typed constructs of a certain type {@code type}
	 * and {@code typeId} type id value.
	 * 
	 * @param type The {@link Class} to look for.
	 * @param typeId The Id of the type which is the type of the typed constructs to find.
	 * @return All typed constructs fulfilling the above.
	 */
	public <T extends ITyped> Set<T> getTypedConstructsForTypeId(Class<T> type, String typeId);
}
