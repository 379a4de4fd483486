/*
 * Extends IBORegister with one getter for each concrete business object. Each getter returns the
 * implementation class rather than an interface, so callers can use that class's public methods
 * directly, such as TypedBO's internal operations.
 */
package org.evdevia.tm2jdbc.dataaccess.bo.register;

import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.AssociationBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.ConstructBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.DatatypeAwareBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.LocatorBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.NameBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.OccurrenceBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.ReifiableBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.RoleBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.ScopedBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.TopicBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.TopicMapBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.TypedBO;
import org.evdevia.tm2jdbc.dataaccess.bo.impl.VariantBO;

public interface IBORegisterInternal extends IBORegister {
	public AssociationBO getAssociationBO();

	public ConstructBO getConstructBO();

	public DatatypeAwareBO getDatatypeAwareBO();

	public LocatorBO getLocatorBO();

	public NameBO getNameBO();

	public OccurrenceBO getOccurrenceBO();

	public ReifiableBO getReifiableBO();

	public RoleBO getRoleBO();

	public ScopedBO getScopedBO();

	public TopicBO getTopicBO();

	public TopicMapBO getTopicMapBO();

	/**
	 * Returns the TypedBO, which keeps each type topic's typed-by set in step with the constructs'
	 * types.
	 */
	public TypedBO getTypedBO();

	public VariantBO getVariantBO();
}
