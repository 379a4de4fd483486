/*
 * Base DAO for entities stored one row per id, with the id in column 0 of the subclass table.
 * Subclasses implement save, update and get, while delete and getStatement build id-based SQL
 * through the shared generator. generateUniqueID draws random UUIDs until one is found in neither
 * the construct nor the locator id column, so new rows get an id unused in either table.
 */
package org.evdevia.tm2jdbc.dataaccess.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.pojos.IPojo;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public abstract class AbstrPojoDAO<T extends IPojo> extends AbstrDAO {


	private static final Log log = LogFactory.getLog(AbstrPojoDAO.class);

	public abstract T save(T pojo) throws SQLException;

	public abstract T update(T pojo) throws SQLException;




	public abstract T get(String id) throws SQLException;


	/**
	 * Deletes the row whose column 0 equals the id; a missing id is not reported.
	 */
	public void delete(String id) throws SQLException{
		 

		String statement  = this.getSqlGenerator().delete(this.getTableInfo().getTableName(), 
				SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 0), SQLValue.INSERT_VALUE));

		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		try {
			ps.setString(1, id);
			ps.execute();
		}finally {
			ps.close();
		} 
	}


	/**
	 * Returns an open statement with the id already bound, without executing it; the caller must
	 * execute and close it.
	 */
	protected PreparedStatement getStatement(String id)throws SQLException{

		String statement =  this.getSqlGenerator().select(this.getTableInfo().getTableName(), 
															null,
															SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 0), SQLValue.INSERT_VALUE));
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");
		
		PreparedStatement ps = this.getConnection().prepareStatement(statement);

		ps.setString(1, id);
		return ps;
	}



	protected String generateUniqueID()throws SQLException{
		// make sure the ID has not been used yet

		String tables = TableRegister.CONSTRUCT.getTableName()+", "+TableRegister.LOCATOR.getTableName();
		// One query checks the candidate against the id columns of both tables; both placeholders
		// get the same UUID.
		String fetchStatement = this.getSqlGenerator().select(tables,
				SQLValue.valueList(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0), SQLValue.tableColumn(TableRegister.LOCATOR, 0)),
				SQLCondition.or(
						SQLCondition.eq(SQLValue.tableColumn(TableRegister.CONSTRUCT, 0), SQLValue.INSERT_VALUE), 
						SQLCondition.eq(SQLValue.tableColumn(TableRegister.LOCATOR, 0), SQLValue.INSERT_VALUE)
				));
		if (log.isDebugEnabled())
			log.debug("executing query ["+ fetchStatement+"]");

		String uid = null;
		ResultSet rsFetch = null;
		PreparedStatement psFetch = this.getConnection().prepareStatement(fetchStatement);
		try {
			do{
				uid = UUID.randomUUID().toString();
				
				psFetch.setString(1, uid);
				psFetch.setString(2, uid);
				
				rsFetch = psFetch.executeQuery();
				// A returned row means the UUID is already used, so its result set is closed and
				// the loop draws again; no row ends the loop.
				if(rsFetch.next())
					rsFetch.close();
				else
					break;
			}while(true);
		} finally {
			// Closed on every path, also when the loop throws; this closes the last result set too.
			psFetch.close();
		}
		
		return uid;
	}
	
}
