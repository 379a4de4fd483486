/*
 * Holds a topic map system's features, properties and its topic maps keyed by locator, and serves
 * as the register that hands out one business object (BO) per kind. Each BO getter creates its BO
 * on first use through that BO's getInstance, passing this register and the single PojoCache that
 * the constructor links back to this register. getDaoProvider chooses an SQL dialect from the
 * dialect property or, if none is set, from the database product name of the configured
 * DataSource, then builds one DAOProvider bound to that DataSource. BOs registered as observers
 * receive a topic map reference whenever notifyOfUpdate is called.
 */
package org.evdevia.tm2jdbc.pojos.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.evdevia.tm2jdbc.core.AbstrBORegisterAware;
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
import org.evdevia.tm2jdbc.dataaccess.bo.register.IBORegisterInternal;
import org.evdevia.tm2jdbc.dataaccess.dao.provider.DAOProvider;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.evdevia.tm2jdbc.pojos.ITopicMapSystem;
import org.evdevia.tm2jdbc.util.cache.PojoCache;
import org.evdevia.tm2jdbc.util.collections.CollectionCloner;
import org.evdevia.tm2jdbc.util.references.WeakPOJOReference;
import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.voc.PropertyKey;

/**
 * Equality and hash code depend only on the features, properties and topic map fields, so the
 * cache, the DAO provider and the BOs never affect them.
 */
public class TopicMapSystemPOJO extends Observable implements ITopicMapSystem, IBORegisterInternal {

	private static final long serialVersionUID = -5687765594089454369L;

	/**
	 * Stays null until getFeatures is first called, and equals treats null and an empty map as
	 * different, so calling only the getter can make two otherwise equal systems unequal.
	 */
	private Map<String, Boolean> features;
	private Map<String, Object> properties;
	/**
	 * Keyed by locator string; getLocators returns the key set after passing it through
	 * CollectionCloner.clone instead of returning the live key view.
	 */
	private TreeMap<String, WeakPOJOReference<ITopicMap>> topicMaps;
	
	/**
	 * Shared by every BO this register creates, so all of them work against the same cached POJOs.
	 */
	private PojoCache cache = new PojoCache();
	
	// the daoProvider used to fetch data objects from the database
	private DAOProvider daoProvider;
	private AssociationBO associationBO;
	private ConstructBO constructBO;
	private DatatypeAwareBO datatypeAwareBO;
	private LocatorBO locatorBO;
	private NameBO nameBO;
	private OccurrenceBO occurrenceBO;
	private ReifiableBO reifiableBO;
	private RoleBO roleBO;
	private ScopedBO scopedBO;
	private TopicBO topicBO;
	private TopicMapBO topicMapBO;
	private TypedBO typedBO;
	private VariantBO variantBO;
	
	public TopicMapSystemPOJO() {
		// Links the cache to this register before any BO getter can pass the cache on.
		cache.setBORegister(this);
	}
	
	@Override
	public Map<String, Boolean> getFeatures() {
		if (features == null)
			features = new HashMap<String, Boolean>(); 
		return features;
	}

	@Override
	public Set<String> getLocators() {
		// Creates the same map that getTopicMaps creates, so either getter can be called first.
		if (topicMaps == null)
			topicMaps = new TreeMap<>();
		return CollectionCloner.clone(topicMaps.keySet());
	}

	@Override
	public Map<String, Object> getProperties() {
		if (properties == null)
			properties = new HashMap<String, Object>();
		return properties;
	}

	@Override
	public Map<String, WeakPOJOReference<ITopicMap>> getTopicMaps() {
		if (topicMaps == null)
			topicMaps = new TreeMap<String, WeakPOJOReference<ITopicMap>>();
		// Returns the live map, so entries callers add here are what getLocators reports later.
		return topicMaps;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((features == null) ? 0 : features.hashCode());
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((topicMaps == null) ? 0 : topicMaps.hashCode());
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
		TopicMapSystemPOJO other = (TopicMapSystemPOJO) obj;
		if (features == null) {
			if (other.features != null)
				return false;
		} else if (!features.equals(other.features))
			return false;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (topicMaps == null) {
			if (other.topicMaps != null)
				return false;
		} else if (!topicMaps.equals(other.topicMaps))
			return false;
		return true;
	}

	/**
	 * Expects the properties map to exist, because it is read through the field rather than
	 * through getProperties. The provider is built once; later changes to the dialect or
	 * datasource properties do not affect it.
	 */
	public DAOProvider getDaoProvider() {
		if (daoProvider == null) {
			SQLDialect dialect;

			// An explicit dialect property takes precedence and must match exactly after
			// lower-casing, so "MySQL" gives MYSQL, while "postgres" or "mysql5" falls through to
			// ISO.
			String prop = (String) properties.get(PropertyKey.DATABASE_DIALECT.getURI());
			if (prop != null) {
				if (prop.toLowerCase().equals("mysql"))
					dialect = SQLDialect.MYSQL;
				else if (prop.toLowerCase().equals("mssql"))
					dialect = SQLDialect.MSSQL;
				else if (prop.toLowerCase().equals("derby"))
					dialect = SQLDialect.DERBY;
				else if (prop.toLowerCase().equals("oracle"))
					dialect = SQLDialect.ORACLE;
				else
					dialect = SQLDialect.ISO;
			} else {
				// Without the property, a connection is opened only to read the product name,
				// which is matched by substring. For example, "Apache Derby" lower-cased contains
				// "derby" and gives DERBY.
				Connection con = null;
				try { 
					DataSource datasource = (DataSource) properties.get(PropertyKey.CONNECTION_DATASOURCE.getURI());
					con = datasource.getConnection();
					String dbName = con.getMetaData().getDatabaseProductName().toLowerCase();
					if (dbName.contains("mysql")) 
						dialect = SQLDialect.MYSQL;
					else if (dbName.contains("mssql")) 
						dialect = SQLDialect.MSSQL;
					else if (dbName.contains("derby")) 
						dialect = SQLDialect.DERBY;
					else if (dbName.contains("oracle")) 
						dialect = SQLDialect.ORACLE;
					else
						dialect = SQLDialect.ISO;
				} catch (SQLException x) {
					// Any SQLException while connecting or reading metadata falls back to ISO
					// rather than failing.
					dialect = SQLDialect.ISO;
				} finally {
					try {
						// The probe connection is always closed, and any error while closing it is
						// ignored so that the chosen dialect still stands.
						if (con != null) con.close();
					} catch (SQLException y) {
					}
				}
			}

			daoProvider = new DAOProvider(dialect);
			// The provider receives the same DataSource that was used for detection.
			daoProvider.setDatasource((DataSource) properties.get(PropertyKey.CONNECTION_DATASOURCE.getURI()));
		}
		return daoProvider;
	}

	@Override
	public AssociationBO getAssociationBO() {
		// Each BO getter follows this pattern: create the BO on the first call with this register
		// and the shared cache, then return that same instance.
		if (associationBO == null)
			associationBO = AssociationBO.getInstance(this, this.cache);
		return associationBO;
	}

	@Override
	public ConstructBO getConstructBO() {
		if (constructBO == null)
			constructBO = ConstructBO.getInstance(this, this.cache);
		return constructBO;
	}

	@Override
	public DatatypeAwareBO getDatatypeAwareBO() {
		if (datatypeAwareBO == null)
			datatypeAwareBO = DatatypeAwareBO.getInstance(this, this.cache);
		return datatypeAwareBO;
	}

	@Override
	public LocatorBO getLocatorBO() {
		if (locatorBO == null)
			locatorBO = LocatorBO.getInstance(this, this.cache);
		return locatorBO;
	}

	@Override
	public NameBO getNameBO() {
		if (nameBO == null)
			nameBO = NameBO.getInstance(this, this.cache);
		return nameBO;
	}

	@Override
	public OccurrenceBO getOccurrenceBO() {
		if (occurrenceBO == null)
			occurrenceBO = OccurrenceBO.getInstance(this, this.cache);
		return occurrenceBO;
	}

	@Override
	public ReifiableBO getReifiableBO() {
		if (reifiableBO == null)
			reifiableBO = ReifiableBO.getInstance(this, this.cache);
		return reifiableBO;
	}

	@Override
	public RoleBO getRoleBO() {
		if (roleBO == null)
			roleBO = RoleBO.getInstance(this, this.cache);
		return roleBO;
	}

	@Override
	public ScopedBO getScopedBO() {
		if (scopedBO == null)
			scopedBO = ScopedBO.getInstance(this, this.cache);
		return scopedBO;
	}

	@Override
	public TopicBO getTopicBO() {
		if (topicBO == null)
			topicBO = TopicBO.getInstance(this, this.cache);
		return topicBO;
	}

	@Override
	public TopicMapBO getTopicMapBO() {
		if (topicMapBO == null)
			topicMapBO = TopicMapBO.getInstance(this, this.cache);
		return topicMapBO;
	}

	@Override
	public TypedBO getTypedBO() {
		if (typedBO == null)
			typedBO = TypedBO.getInstance(this, this.cache);
		return typedBO;
	}

	@Override
	public VariantBO getVariantBO() {
		if (variantBO == null)
			variantBO = VariantBO.getInstance(this, this.cache);
		return variantBO;
	}

	@Override
	public void registerObserver(AbstrBORegisterAware<?> observer) {
		// Observers go into this Observable's list and are called back from notifyOfUpdate.
		this.addObserver(observer);
	}

	@Override
	public void notifyOfUpdate(String topicMapReference) {
		// Observable delivers notifications only after setChanged, so without this line
		// notifyObservers would do nothing. Observers receive the topic map reference as the
		// argument.
		setChanged();
		notifyObservers(topicMapReference);
	}

}
