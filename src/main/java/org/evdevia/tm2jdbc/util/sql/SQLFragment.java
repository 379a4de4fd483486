/*
 * Any piece of SQL that can render itself as text for a dialect.
 */
package org.evdevia.tm2jdbc.util.sql;

import java.io.Serializable;

public interface SQLFragment extends Serializable {
	public String toSQL(SQLDialect dialect);
}
