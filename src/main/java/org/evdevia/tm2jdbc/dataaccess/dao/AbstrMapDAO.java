/*
 * Generic DAO for two-column link tables, where column 0 holds a left id and column 1 a right id.
 * Each method asks the subclass table info for the table name and columns, builds SQL through the
 * generator, and binds ids to the placeholders in column order. It then runs the statement on the
 * shared connection and closes it in a finally block. Write methods report whether at least one
 * row changed, and read methods return matching ids from the other column.
 */
package org.evdevia.tm2jdbc.dataaccess.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLCondition;
import org.evdevia.tm2jdbc.util.sql.criteria.SQLValue;

public abstract class AbstrMapDAO extends AbstrDAO{

	
	private static final Log log = LogFactory.getLog(AbstrMapDAO.class);


	
	/*
	 * Generic methods for the two-column map tables
	 * Child classes (e.g. ScopeMapDAO) define semantics for in- and output
	 */


	public boolean addMap(String leftId, String rightId)throws SQLException{

		// The insert lists all columns, so placeholder 1 is the left id and 2 is the right id;
		// this relies on the table having exactly these two columns in that order.
		String statement  = this.getSqlGenerator().insert(this.getTableInfo().getTableName(), SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = -1;

		try{
			ps.setString(1, leftId);
			ps.setString(2, rightId);

			rc = ps.executeUpdate();
		}finally{
			ps.close();
		}
		// True only if the driver reports at least one inserted row.
		return rc>0;
	}

	/**
	 * Prepares the insert once and reuses it for each right id, summing update counts; e.g. three
	 * ids that each insert one row give rc 3, so the result is true. An empty array runs nothing
	 * and returns false.
	 */
	protected boolean addAllForLeftId(String leftId, String[] rightIds)throws SQLException{
		
		String statement  = this.getSqlGenerator().insert(this.getTableInfo().getTableName(), SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = 0;

		try{
			for (String rId : rightIds){
				ps.setString(1, leftId);
				ps.setString(2, rId);

				rc += ps.executeUpdate();
			}
		}finally{
			ps.close();
		}
		return rc>0;
	}

	/**
	 * Mirror of addAllForLeftId: the right id stays fixed while each left id is bound to
	 * placeholder 1.
	 */
	protected boolean addAllForRightId(String[] leftIds, String rightId)throws SQLException{
		
		String statement  = this.getSqlGenerator().insert(this.getTableInfo().getTableName(), SQLValue.allColumns(this.getTableInfo()));
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = 0;

		try{
			for (String lId : leftIds){
				ps.setString(1, lId);
				ps.setString(2, rightId);

				rc += ps.executeUpdate();
			}
		}finally{
			ps.close();
		}
		return rc>0;
	}


	public boolean removeMap(String leftId, String rightId)throws SQLException{

		// Deletes only the row matching both columns; placeholders are bound left then right,
		// following the order of the AND terms.
		String statement  = this.getSqlGenerator().delete(this.getTableInfo().getTableName(), 
				SQLCondition.and(
						SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 0), SQLValue.INSERT_VALUE),
						SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 1), SQLValue.INSERT_VALUE)
				)
		);
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = -1;

		try{
			ps.setString(1, leftId);
			ps.setString(2, rightId);

			rc = ps.executeUpdate();
		}finally{
			ps.close();
		}
		return rc>0;
	}

	/**
	 * Removes every link whose left column equals the id; returns false when none existed.
	 */
	protected boolean removeAllForLeftId(String leftId)throws SQLException{
		
		String statement  = this.getSqlGenerator().delete(this.getTableInfo().getTableName(), 
				SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 0), SQLValue.INSERT_VALUE)
		);
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = -1;

		try{
			ps.setString(1, leftId);
			rc = ps.executeUpdate();
		}finally{
			ps.close();
		}
		return rc>0;
	}

	protected boolean removeAllForRightId(String rightId)throws SQLException{
		
		String statement  = this.getSqlGenerator().delete(this.getTableInfo().getTableName(), 
				SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 1), SQLValue.INSERT_VALUE)
		);
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		int rc = 0;

		try{
			ps.setString(1, rightId);
			rc = ps.executeUpdate();
		}finally{
			ps.close();
		}
		return rc>0;
	}


	/**
	 * Reads column 0 of every row whose column 1 matches; no match yields an empty array, not
	 * null.
	 */
	protected String[] getLeftIdsFor(String rightId)throws SQLException{
		
		String statement =  this.getSqlGenerator().select(this.getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(this.getTableInfo(), 0)),
				SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 1), SQLValue.INSERT_VALUE)
		);
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		ArrayList<String> results = new ArrayList<String>();
		try{
			ps.setString(1, rightId);
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				results.add(rs.getString(1));
			}
			
		}finally{
			// Closing the statement also closes the result set opened from it.
			ps.close();
		}
		
		return results.toArray(new String[results.size()]);
	}

	/**
	 * Same lookup in the other direction: selects column 1 filtered on column 0.
	 */
	protected String[] getRightIdsFor(String leftId)throws SQLException{

		String statement =  this.getSqlGenerator().select(this.getTableInfo().getTableName(),
				SQLValue.valueList(SQLValue.tableColumn(this.getTableInfo(), 1)),
				SQLCondition.eq(SQLValue.tableColumn(this.getTableInfo(), 0), SQLValue.INSERT_VALUE)
		);
		if (log.isDebugEnabled())
			log.debug("executing query ["+ statement+"]");

		PreparedStatement ps = this.getConnection().prepareStatement(statement);
		ArrayList<String> results = new ArrayList<String>();
		try{
			ps.setString(1, leftId);
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				results.add(rs.getString(1));
			}
			
		}finally{
			ps.close();
		}
		
		return results.toArray(new String[results.size()]);
	}

}
