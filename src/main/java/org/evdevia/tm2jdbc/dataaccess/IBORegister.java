package org.evdevia.tm2jdbc.dataaccess;

import java.io.Serializable;

import org.evdevia.tm2jdbc.dataaccess.bo.IAssociationBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IConstructBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IDatatypeAwareBO;
import org.evdevia.tm2jdbc.dataaccess.bo.ILocatorBO;
import org.evdevia.tm2jdbc.dataaccess.bo.INameBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IOccurrenceBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IReifiableBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IRoleBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IScopedBO;
import org.evdevia.tm2jdbc.dataaccess.bo.ITopicBO;
import org.evdevia.tm2jdbc.dataaccess.bo.ITopicMapBO;
import org.evdevia.tm2jdbc.dataaccess.bo.ITypedBO;
import org.evdevia.tm2jdbc.dataaccess.bo.IVariantBO;

/**
 * Single access point to every business object for the topic-map constructs. It extends
 * Serializable, so every getter's result type extends Serializable too, and an implementation
 * holding these objects in fields can be serialized along with them.
 */
public interface IBORegister extends Serializable {

	/**
	 * @return the associationBO
	 */
	IAssociationBO getAssociationBO();

	/**
	 * @return the constructBO
	 */
	IConstructBO getConstructBO();

	/**
	 * @return the datatypeAwareBO
	 */
	IDatatypeAwareBO getDatatypeAwareBO();

	/**
	 * @return the locatorBO
	 */
	ILocatorBO getLocatorBO();

	/**
	 * @return the nameBO
	 */
	INameBO getNameBO();

	/**
	 * @return the occurrenceBO
	 */
	IOccurrenceBO getOccurrenceBO();

	/**
	 * @return the reifiableBO
	 */
	IReifiableBO getReifiableBO();

	/**
	 * @return the roleBO
	 */
	IRoleBO getRoleBO();

	/**
	 * @return the scopedBO
	 */
	IScopedBO getScopedBO();
	
	/**
	 * @return the topicBO
	 */
	ITopicBO getTopicBO();

	/**
	 * @return the topicMapBO
	 */
	ITopicMapBO getTopicMapBO();

	/**
	 * @return the typedBO
	 */
	ITypedBO getTypedBO();

	/**
	 * @return the variantBO
	 */
	IVariantBO getVariantBO();
}
