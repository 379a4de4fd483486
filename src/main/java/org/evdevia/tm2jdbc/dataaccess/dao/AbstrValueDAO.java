/*
 * Resolves a stored value construct into an empty typed POJO. It reads the numeric construct type
 * of the id from the construct table. Types above the variant base and below the occurrence base
 * select a variant POJO, and types above the occurrence base select an occurrence POJO. The offset
 * from the base is the index passed to the matching factory, and the id is then set on the result.
 * Subclasses add lookups from a value to the variant or occurrence ids holding it.
 */
package org.evdevia.tm2jdbc.dataaccess.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IDatatypeAware;
import org.evdevia.tm2jdbc.pojos.impl.GenericOccurrencePOJO;
import org.evdevia.tm2jdbc.pojos.impl.GenericVariantPOJO;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public abstract class AbstrValueDAO<T> extends AbstrPojoDAO<IDatatypeAware<T>> {


	private static final Log log = LogFactory.getLog(AbstrValueDAO.class);
	
	
	@SuppressWarnings("unchecked")
	protected IDatatypeAware<T> getPojo(String id) throws SQLException{
		
		String statement =  this.getSqlGenerator().select(TableRegister.CONSTRUCT.getTableName(), 
				SQLValue.valueList(SQLValue.tableColumn(TableRegister.CONSTRUCT, 2)),
				SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0), SQLValue.INSERT_VALUE));

		
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");
		
		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		try {
			ps.setString(1, id);

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;

			// Column 1 of the result is construct table column 2, the type number.
			int type = rs.getInt(1);
			IDatatypeAware<T> result = null; 
			// With variant base V, a type of V+2 gives index 2; the bases themselves, and any type
			// at or below V, fall through to null.
			if (type>TableRegister.VARIANT.getConstructType().intValue()&&
					type<TableRegister.OCCURRENCE.getConstructType().intValue()){
				int vtype = type-TableRegister.VARIANT.getConstructType();
				result = (IDatatypeAware<T>) GenericVariantPOJO.getInstanceByIndex(vtype);
			}
			else if (type>TableRegister.OCCURRENCE.getConstructType().intValue()){
				int otype = type-TableRegister.OCCURRENCE.getConstructType();
				result = (IDatatypeAware<T>) GenericOccurrencePOJO.getInstanceByIndex(otype);

			}else{
				return null;
			}
			result.setId(id);
			return result;
		}

		finally {
			ps.close();
		} 
	}
	
	public abstract String[] getOccurrenceIdsForValue(T value) throws SQLException;
	
	public abstract String[] getVariantIdsForValue(T value) throws SQLException;
	
}
