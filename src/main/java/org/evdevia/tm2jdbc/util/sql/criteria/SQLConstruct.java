/*
 * Groups several fragments inside one pair of parentheses, putting a comma or a space between the
 * elements depending on the link type. The factories are instance methods, so an existing construct
 * is needed to call them, and the protected constructor limits direct creation to the package and
 * subclasses.
 */
package org.evdevia.tm2jdbc.util.sql.criteria;

import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.util.sql.SQLFragment;

public class SQLConstruct implements SQLFragment {
	private static final long serialVersionUID = -5890504692911862897L;

	protected enum ConstructType {
		PARENTHESIS
	}
	
	protected enum LinkType {
		COMMA, NONE
	}
	
	/**
	 * The caller's array itself, not a copy, so later changes to an array passed in show up in the
	 * rendered text.
	 */
	private SQLFragment[] content;
	private ConstructType type;
	private LinkType link;
	
	protected SQLConstruct(ConstructType type, LinkType link, SQLFragment... contents) {
		this.type = type;
		this.link = link;
		this.content = contents;
	}

	public SQLConstruct parenthesis(SQLFragment... contents) { 
		return new SQLConstruct(ConstructType.PARENTHESIS, LinkType.NONE, contents);
	}

	public SQLConstruct commaParenthesis(SQLFragment... contents) { 
		return new SQLConstruct(ConstructType.PARENTHESIS, LinkType.COMMA, contents);
	}

	
	@Override
	public String toSQL(SQLDialect dialect) {
		StringBuffer result = new StringBuffer();
		switch(type) {
			case PARENTHESIS:
				switch(dialect) {
				default:
					result.append("(");
					// An empty content array renders as "()".
					for(SQLFragment f: content) {
						result.append(f.toSQL(dialect));
						switch(link) {
						case COMMA:
							result.append(", ");
							break;
						case NONE:
							result.append(" ");
							break;
						}
					}
					// No link follows the last element.
					if (content.length > 0)
						result.setLength(result.length() - (link == LinkType.COMMA ? 2 : 1));
					result.append(")");
					return result.toString();
				}
		}
		return result.toString();
	}
}
