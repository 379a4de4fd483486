/*
 * Base DAO state: it holds the JDBC connection and SQL generator that subclasses use to build and
 * run statements. It also stores a recycler and a key so that recycle() can return the instance to
 * the pool it came from. Subclasses supply table metadata through getTableInfo().
 */
package org.evdevia.tm2jdbc.dataaccess.dao;

import java.sql.Connection;

import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.util.sql.SQLStatementGenerator;
import org.evdevia.util.lifecycle.ObjectCreatable;
import org.evdevia.util.lifecycle.ObjectFactory;
import org.evdevia.util.lifecycle.Recyclable;
import org.evdevia.util.lifecycle.impl.ReflectionRecycler;

public abstract class AbstrDAO implements  IConnectionAware, ObjectCreatable<String>, Recyclable<String>{
	
	private Connection conn;
	private SQLStatementGenerator generator;
	private ReflectionRecycler factory;
	private String key;


	protected Connection getConnection() {
		return this.conn;
	}
	
	/* (non-Javadoc)
	 * @see org.evdevia.tm2jdbc.dataaccess.dao.IConnectionAware#setConnection(java.sql.Connection)
	 */
	@Override
	public void setConnection(Connection conn) {
		this.conn = conn;
	}
	
	
	/* (non-Javadoc)
	 * @see org.evdevia.tm2jdbc.dataaccess.dao.IConnectionAware#getSqlGenerator()
	 */
	@Override
	public SQLStatementGenerator getSqlGenerator() {
		return this.generator;
	}

	/* (non-Javadoc)
	 * @see org.evdevia.tm2jdbc.dataaccess.dao.IConnectionAware#setSqlGenerator(org.evdevia.tm2jdbc.util.sql.SQLStatementGenerator)
	 */
	@Override
	public void setSqlGenerator(SQLStatementGenerator sqlGenerator) {
		this.generator = sqlGenerator;
	}
	
	/**
	 * The cast means that only a ReflectionRecycler is accepted; any other ObjectFactory throws
	 * ClassCastException here.
	 */
	public void setObjectFactory(ObjectFactory<String> factory) {
		this.factory = (ReflectionRecycler) factory;
	}

	/**
	 * Requires setObjectFactory and setKey to have been called first, since the instance is pushed
	 * back under the stored key.
	 */
	public void recycle() {
		 this.factory.pushBack(this.key, this);
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}


	/*
	 * Needed for generic queries
	 * e.g. INSERT, UPDATE 
	 */
	protected abstract TableRegister getTableInfo();

	
	
	
}
