/*
 * Leaf fragments of the SQL builder: a table-qualified column name or a literal placeholder. A
 * TABLE_COLUMN keeps the table name and the column name in values and renders them as
 * "table.column"; a PLACEHOLDER keeps its literal text. The static helpers build one column or
 * arrays of columns for SQLStatementGenerator, either from plain names or from a TableRegister's
 * table name and column names.
 */
package org.evdevia.tm2jdbc.util.sql.criteria;

import org.evdevia.tm2jdbc.jdbc.schema.TableRegister;
import org.evdevia.tm2jdbc.util.sql.SQLDialect;
import org.evdevia.tm2jdbc.util.sql.SQLFragment;

public class SQLValue implements SQLFragment {
    private static final long serialVersionUID = -7768523896059257899L;

    public enum ValueType {
        TABLE_COLUMN,
        PLACEHOLDER
    }

    /**
     * A shared "?" instance that SQLStatementGenerator renders for every bound parameter.
     */
    public final static SQLValue INSERT_VALUE = new SQLValue(ValueType.PLACEHOLDER, "?");

    /**
     * Holds table then column for TABLE_COLUMN, and only the literal text for PLACEHOLDER.
     */
    private String[] values;
    private ValueType type;

    protected SQLValue(ValueType type, String... values) {
        this.type = type;
        this.values = values;
    }

    public static SQLValue tableColumn(String tableName, String columnName) {
        return new SQLValue(ValueType.TABLE_COLUMN, tableName, columnName);
    }

    /**
     * column is an index into getColumnNames(), so an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SQLValue tableColumn(TableRegister tableInfo, int column) {
        return new SQLValue(ValueType.TABLE_COLUMN, tableInfo.getTableName(), tableInfo.getColumnNames()[column]);
    }

    /**
     * Returns the varargs array itself, letting callers write a column argument for the generator
     * inline.
     */
    public static SQLValue[] valueList(SQLValue... values) {
        return values;
    }

    /**
     * columnList("topic", "id", "name") gives two values rendering "topic.id" and "topic.name"; no
     * column names give an empty array, which the generator renders as "*".
     */
    public static SQLValue[] columnList(String tableName, String... columnNames) {
        SQLValue[] results = new SQLValue[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            results[i] = new SQLValue(ValueType.TABLE_COLUMN, tableName, columnNames[i]);
        }
        return results;
    }

    public static SQLValue[] allColumns(TableRegister tableInfo) {
        return columnList(tableInfo.getTableName(), tableInfo.getColumnNames());
    }

    @Override
    public String toSQL(SQLDialect dialect) {
        switch (type) {
            case TABLE_COLUMN:
                switch (dialect) {
                    case MSSQL:
                    case ISO:
                    case DERBY:
                    case MYSQL:
                    case ORACLE:
                    default:
                        // For example tableColumn("topic", "id") renders "topic.id".
                        return this.values[0] + "." + this.values[1];
                }
            case PLACEHOLDER:
                switch (dialect) {
                    case MSSQL:
                    case ISO:
                    case DERBY:
                    case MYSQL:
                    case ORACLE:
                    default:
                        return this.values[0];
                }
        }

        // No ValueType constant reaches this line, since both cases above return.
        return null;
    }
}
