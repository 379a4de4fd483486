package org.evdevia.tm2jdbc.dataaccess.bo;

import java.io.Serializable;
import java.util.Set;

import org.evdevia.tm2jdbc.pojos.IScoped;

/**
 * Business object for maintaining POJOs of type {@link IScoped}.
 * 
 */
public interface IScopedBO extends Serializable {
	/**
	 * Removes a theme from the scope of the IScoped identified by {@code ID}.
	 * 
	 * @param id The ID of the IScoped which to delete the theme from.
	 * @param themeId The ID of the theme
	 * @return The modified IScoped.
	 */
	public IScoped removeTheme(String id, String themeId);
	
	/**
	 * Adds a theme to the scope of the IScoped identified by {@code ID}.
	 * 
	 * @param id The ID of the IScoped which to add the theme to.
	 * @param themeId The ID of the theme
	 * @return The modified IScoped.
	 */
	public IScoped addTheme(String id, String themeId);
	
	/**
	 * Fetches all {@link IScoped} instances of type {@code type} in the topic map
	 * {@code topicMapId} that have the unconstrained scope.
	 * 
	 * @param <T> A class extending from {@link IScoped}.
	 * @param type The type to look for, e.g. IName instances.
	 * @param topicMapId The Id of the topic map to look in.
	 * @return All instances of type {@code type} in the topic map {@code topicMapId} that have
	 *         the unconstrained scope.
	 */
	public <T extends IScoped> Set<T> getAllInUnconstrainedScope(Class<T> type,
			String topicMapId);
	
	/**
	 * Fetches all {@link IScoped} instances of type {@code type} which are in the scope of certain
	 * THEMES specified by {@code themeIds}.
	 * 
	 * @param <T> A class extending from {@link IScoped}.
	 * @param type The type to look for, e.g. IName instances.
	 * @param themeIds The themes to look for.
	 * @param matchAll Whether to match all or atleast one parameter.
	 * @return All instances of type {@code type} which are in the scope of certain THEMES specified
	 *         by {@code themeIds}.
	 */
	public <T extends IScoped> Set<T> getAllForScope(Class<T> type,
			String[] themeIds, boolean matchAll);

	/**
	 * Fetches all {@link IScoped} items which have theme {@code themeId} as a part of their scope.
	 * 
	 * @param <T> A class extending from {@link IScoped}.
	 * @param type The type of scoped item.
	 * @param themeId The id of the theme to look up in the scope.
	 * @return The retrieved scoped items.
	 */
	public <T extends IScoped> Set<T> getAllForTheme(Class<T> type,
			String themeId);
}
