/*
 * Association contract: a scoped, typed, reifiable construct holding its set of roles.
 */
package org.evdevia.tm2jdbc.pojos;

import java.util.Set;

public interface IAssociation extends IScoped, ITyped, IReifiable {

	public Set<IRole> getRoles();

	public void setRoles(Set<IRole> roles);

}
