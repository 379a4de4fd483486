/*
 * Represents a WHERE or ON condition as an immutable binary tree in which each node holds an
 * operator and up to two SQLFragment operands, which may be values, constructs or nested
 * conditions. Static factories build the nodes and toSQL renders them recursively, left operand
 * first, with the operator between. Only OR wraps itself in parentheses, so an OR nested inside an
 * AND keeps its grouping while AND chains render flat.
 */
package org.evdevia.tm2jdbc.util.sql.criteria;

import java.util.Arrays;

import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.util.sql.SQLFragment;

public class SQLCondition implements SQLFragment {
	private static final long serialVersionUID = 7213686119989723324L;
	
	/**
	 * NOOP wraps a single operand and renders it unchanged; IS_NULL and NOT_NULL use only the left
	 * operand.
	 */
	private enum OperationType {
		AND, OR, LIKE, NOT_LIKE, IN, EQ, NOT_EQ, GT_EQ, GT, LT_EQ, LT, IS_NULL, NOT_NULL, NOOP
	}
	
	private final SQLFragment left;
	/**
	 * Null for the unary operators and for NOOP, which never read it.
	 */
	private final SQLFragment right;
	private final OperationType opType;
	
	protected SQLCondition(OperationType op, SQLFragment left, SQLFragment right) {
		this.left = left;
		this.right = right;
		this.opType = op;
	}

	protected static SQLCondition and(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.AND, operand1, operand2);
	}
	
	/**
	 * Zero operands give null, one gives a NOOP wrapper, and more nest to the right: and(a, b, c)
	 * becomes and(a, and(b, c)) and renders "a AND b AND c".
	 */
	public static SQLCondition and(SQLFragment... operands) {
		if(operands.length == 0) return null;
		if(operands.length == 1) return new SQLCondition(OperationType.NOOP, operands[0], null);
		if(operands.length == 2) return and(operands[0], operands[1]);
		// Drops the first operand and recurses on the rest, so the recursion depth grows with the
		// operand count.
		return and(operands[0], and(Arrays.copyOfRange(operands, 1, operands.length)));
	}
	
	protected static SQLCondition or(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.OR, operand1, operand2);
	}
	
	/**
	 * Nests the same way as and, but each level adds parentheses: or(a, b, c) renders "(a OR (b OR
	 * c))".
	 */
	public static SQLCondition or(SQLFragment... operands) {
		if(operands.length == 0) return null;
		if(operands.length == 1) return new SQLCondition(OperationType.NOOP, operands[0], null);
		if(operands.length == 2) return or(operands[0], operands[1]);
		return or(operands[0], or(Arrays.copyOfRange(operands, 1, operands.length)));
	}
	
	/**
	 * Operands are not checked here; a null one fails only when toSQL renders it.
	 */
	public static SQLCondition eq(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.EQ, operand1, operand2);
	}
	
	public static SQLCondition notEq(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.NOT_EQ, operand1, operand2);
	}

    public static SQLCondition gt(SQLFragment operand1, SQLFragment operand2) {
		   return new SQLCondition(OperationType.GT, operand1, operand2);
	   }
	
	public static SQLCondition gtEquals(SQLFragment operand1, SQLFragment operand2) {
   		return new SQLCondition(OperationType.GT_EQ, operand1, operand2);
   }
	
	public static SQLCondition lt(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.LT, operand1, operand2);
	}
	 
	public static SQLCondition ltEquals(SQLFragment operand1, SQLFragment operand2) {
		   return new SQLCondition(OperationType.LT_EQ, operand1, operand2);
	   }
	
	public static SQLCondition isNull(SQLFragment operand1) {
		return new SQLCondition(OperationType.IS_NULL, operand1, null);
	}
	
	public static SQLCondition notNull(SQLFragment operand1) {
		return new SQLCondition(OperationType.NOT_NULL, operand1, null);
	}
	
	public static SQLCondition like(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.LIKE, operand1, operand2);
	}
	
	/**
	 * IN adds no parentheses of its own, so the right operand has to render them itself.
	 */
	public static SQLCondition in(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.IN, operand1, operand2);
	}
	
	public static SQLCondition notLike(SQLFragment operand1, SQLFragment operand2) {
		return new SQLCondition(OperationType.NOT_LIKE, operand1, operand2);
	}
	
	@Override
	public String toSQL(SQLDialect dialect) {
		StringBuffer result = new StringBuffer();
		
		switch(opType) {
		case GT:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(">");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case GT_EQ:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(">=");
				result.append(right.toSQL(dialect));
				break;
			}
			break;	
		case LT:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append("<");
				result.append(right.toSQL(dialect));
				break;
			}
			break;		
		case LT_EQ:
			switch(dialect) { 
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append("<=");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case EQ:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append("=");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case NOT_EQ: 
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append("<>");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case IS_NULL:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" IS NULL");
				break;
			}
			break;
		case NOT_NULL:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" IS NOT NULL");
				break;
			}
			break;
		case AND:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" AND ");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case OR:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				// These parentheses keep a nested OR intact when it appears as an operand of AND.
				result.append("(");
				result.append(left.toSQL(dialect));
				result.append(" OR ");
				result.append(right.toSQL(dialect));
				result.append(")");
				break;
			}
			break;
		case LIKE:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" LIKE ");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case NOT_LIKE:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" NOT LIKE ");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case IN:
			switch(dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				result.append(left.toSQL(dialect));
				result.append(" IN ");
				result.append(right.toSQL(dialect));
				break;
			}
			break;
		case NOOP:
			switch (dialect) {
			case MSSQL:
			case ISO:
			case DERBY:
			case MYSQL:
			case ORACLE:
			default:
				// Lets a one-element and or or still yield a condition that renders just that
				// element.
				result.append(left.toSQL(dialect));
				break;
			}
			break;
		}
		return result.toString();
	}
}
