/*
 * Defines the fixed relational schema as one enum constant per table, each holding the table name,
 * an optional construct-type number, primary key, columns, foreign keys and indices. The
 * constructor derives the column-name and primary-key-name arrays once, and the getters hand these
 * and the given metadata out for building the schema. Foreign keys name their target table and
 * column by calling getTableName() and getPKColumnNames()[0] on constants declared earlier, so
 * declaration order matters: a constant may only point at tables listed above it.
 */
package org.evdevia.tm2jdbc.jdbc.schema;

import java.sql.Types;

import org.evdevia.jdbc2xml.schema.ColumnInfo;
import org.evdevia.jdbc2xml.schema.ForeignKeyInfo;
import org.evdevia.jdbc2xml.schema.IndexInfo;
import org.evdevia.jdbc2xml.schema.PrimaryKeyInfo;

/**
 * Java allows a constant's arguments to use only constants already initialised above it, so a
 * table must stay below every table its foreign keys target; moving one higher breaks compilation.
 */
public enum TableRegister {
	/**
	 * Passes null as foreign keys, so getForeignKeyInfos() returns null for this table, and passes
	 * one trailing IndexInfo, which lands in the varargs indices array.
	 */
	LOCATOR("LOCATOR", null/* type */, new PrimaryKeyInfo(null, "ID") /* pk*/,
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("IRI", Types.VARCHAR, 192, null, false, null)
			}, null /* fkeys */, 
		/* indices */ new IndexInfo("IX_LOCATOR_01", "IRI", true, null)
		), 
	/**
	 * The foreign key resolves to target table "LOCATOR" and column "ID", because LOCATOR's only
	 * primary key column is "ID".
	 */
	TOPICMAP("TOPICMAP", 1, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null) 
		},	new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_TOPICMAP_LOCATOR", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 
	/**
	 * The construct type is null here, while the table itself stores a CONSTRUCT_TYPE integer
	 * column.
	 */
	CONSTRUCT("CONSTRUCT", null, new PrimaryKeyInfo(null, "UUID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("UUID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TOPICMAP_ID", Types.VARCHAR, 36, null, true, null), 
				new ColumnInfo("CONSTRUCT_TYPE", Types.INTEGER, 1, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_CONSTRUCT_TOPICMAP", "TOPICMAP_ID", TOPICMAP.getTableName(), TOPICMAP.getPKColumnNames()[0]) 
		}), 
	/**
	 * REIFIED_ID points at CONSTRUCT.getPKColumnNames()[0], which is "UUID", not "ID", since
	 * CONSTRUCT's key column is named differently from the other tables.
	 */
	TOPIC("TOPIC", 2, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("REIFIED_ID", Types.VARCHAR, 36, null, true, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_TOPIC_CONSTRUCT", "REIFIED_ID", CONSTRUCT.getTableName(), CONSTRUCT.getPKColumnNames()[0]) 
		}, new IndexInfo("IX_TOPIC_01", "REIFIED_ID", true, null) 
		), 
	/**
	 * No index arguments follow the foreign keys, so indices becomes an empty array rather than
	 * null.
	 */
	ASSOCIATION("ASSOCIATION", 3, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TYPE_ID", Types.VARCHAR, 36, null, true, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_ASSOCIATION_TOPIC", "TYPE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]) 
		}), 
	/**
	 * Both foreign keys target TOPIC's "ID", one from TYPE_ID and one from PARENT_ID, and they are
	 * told apart only by their constraint names.
	 */
	NAME("NAME", 4, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TYPE_ID", Types.VARCHAR, 36, null, true, null), 
				new ColumnInfo("PARENT_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("NAME", Types.VARCHAR, 1024, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_NAME_TOPIC_01", "TYPE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_NAME_TOPIC_02", "PARENT_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]) 
		}), 
	/**
	 * Holds three foreign keys, two to TOPIC and one to LOCATOR, so both targets must be declared
	 * above this constant.
	 */
	OCCURRENCE("OCCURRENCE", 40, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TYPE_ID", Types.VARCHAR, 36, null, true, null), 
				new ColumnInfo("PARENT_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("DATATYPE", Types.INTEGER, 2, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null)
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_OCCURRENCE_TOPIC_01", "TYPE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_OCCURRENCE_TOPIC_02", "PARENT_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_OCCURRENCE_LOCATOR", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0])
		}), 
	/**
	 * The single IndexInfo after the foreign-key array is collected into indices as a one-element
	 * array.
	 */
	ROLE("ROLE",	6, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TYPE_ID", Types.VARCHAR, 36, null, true, null),
				new ColumnInfo("PARENT_ID", Types.VARCHAR, 36, null, false, null),
				new ColumnInfo("PLAYER_ID", Types.VARCHAR, 36, null, false, null) },
		new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_ROLE_ASSOCIATION", "PARENT_ID", ASSOCIATION.getTableName(), ASSOCIATION.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_ROLE_TOPIC_01", "TYPE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_ROLE_TOPIC_02", "PLAYER_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]) 
		}, new IndexInfo("IX_ROLE_01", "PLAYER_ID", false, null) ), 
	/**
	 * PLAYER_ID is resolved through NAME, so this foreign key targets table "NAME" and column
	 * "ID".
	 */
	VARIANT("VARIANT", 20, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("PLAYER_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("DATATYPE", Types.INTEGER, 2, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_VARIANT_TOPIC", "PLAYER_ID", NAME.getTableName(), NAME.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_VARIANT_LOCATOR", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 

	/**
	 * The composite key is given as one comma-separated string. Whatever split PrimaryKeyInfo
	 * applies decides how many entries pkColumnNames holds for this table.
	 */
	ITEM_IDENTIFIER_MAP("ITEM_IDENTIFIER_MAP", null, new PrimaryKeyInfo(null, "CONSTRUCT_ID, LOCATOR_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("CONSTRUCT_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_IIDMAP_01", "CONSTRUCT_ID", CONSTRUCT.getTableName(), CONSTRUCT.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_IIDMAP_02", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 
	/**
	 * The table name string passed here differs from the constant name, so lookups by
	 * getTableName() and by valueOf() use different spellings.
	 */
	SUBJECT_IDENTIFIER_MAP("SUBJECT_INDENTIFIER_MAP", null, new PrimaryKeyInfo(null, "TOPIC_ID, LOCATOR_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("TOPIC_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null)
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_SIDMAP_01", "TOPIC_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_SIDMAP_02", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 
	/**
	 * Same two-column layout as the previous map table, with both foreign keys targeting TOPIC and
	 * LOCATOR.
	 */
	SUBJECT_LOCATOR_MAP("SUBJECT_LOCATOR_MAP", null, new PrimaryKeyInfo(null, "TOPIC_ID, LOCATOR_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("TOPIC_ID", Types.VARCHAR, 36, null, false, null),
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_SLOCMAP_01", "TOPIC_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_SLOCMAP_02", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 
	/**
	 * SCOPED_ID targets CONSTRUCT, so it resolves to column "UUID" there, while TOPIC_ID resolves
	 * to TOPIC's "ID".
	 */
	SCOPE_MAP("SCOPE_MAP", null, new PrimaryKeyInfo(null, "SCOPED_ID, TOPIC_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */ 
				new ColumnInfo("SCOPED_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TOPIC_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_SCOPEMAP_01", "SCOPED_ID", CONSTRUCT.getTableName(), CONSTRUCT.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_SCOPEMAP_02", "TOPIC_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]) 
		}), 
	/**
	 * The key string lists LOCATOR_ID first, which is the reverse of the order in TOPICMAP's own
	 * columns.
	 */
	TOPICMAP_LOCATOR_MAP("TOPICMAP_LOCATOR_MAP", null, new PrimaryKeyInfo(null, "LOCATOR_ID, TOPICMAP_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("TOPICMAP_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_TOPICMAPLOCATORMAP_01", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_TOPICMAPLOCATORMAP_02", "TOPICMAP_ID", TOPICMAP.getTableName(), TOPICMAP.getPKColumnNames()[0])
		}),                                                                                                              
	/**
	 * Both foreign keys target TOPIC.ID, linking one topic row as type and another as instance.
	 */
	TOPIC_TYPE_MAP("TOPIC_TYPE_MAP", null, new PrimaryKeyInfo(null, "TYPE_ID, INSTANCE_ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("TYPE_ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("INSTANCE_ID", Types.VARCHAR, 36, null, false, null) 
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_TOPICTYPEMAP_01", "TYPE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]), 
				new ForeignKeyInfo("FK_TOPICTYPEMAP_02", "INSTANCE_ID", TOPIC.getTableName(), TOPIC.getPKColumnNames()[0]) 
		}), 

	/**
	 * The value tables below use table names that differ from their constant names, e.g.
	 * BOOLEAN_VALUE maps to "VALUE_BOOLEAN". They carry no construct type, and all but
	 * LOCATOR_VALUE pass null foreign keys.
	 */
	BOOLEAN_VALUE("VALUE_BOOLEAN", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null),
				new ColumnInfo("VALUE", Types.BOOLEAN, 1, null, false, null) 
		}, null /* no fkeys */ ), 
	/**
	 * The VALUE column passes null as its size argument, unlike every other column here, which
	 * passes a number.
	 */
	BLOB_VALUE("VALUE_BLOB", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("VALUE", Types.BLOB, null, null, false, null), 
				new ColumnInfo("MIME", Types.VARCHAR, 255, null, false, null),
				new ColumnInfo("PRETTYNAME", Types.VARCHAR, 255, null, false, null) 
		}, null /* no fkeys */ ), 
	/**
	 * The unscaled number is stored as text up to 40 characters, with the scale held in a separate
	 * integer column.
	 */
	DECIMAL_VALUE("VALUE_DEC_NUMBER", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("USCALED", Types.VARCHAR, 40, null, false, null), 
				new ColumnInfo("SCALE", Types.INTEGER, 10, null, false, null)
		}, null /* no fkeys */ ), 
	/**
	 * Each coordinate column passes 20 and 5 as its third and fourth arguments; only ALTITUDE
	 * differs from the other two, in its fifth argument.
	 */
	GPS_VALUE("VALUE_GPSPOSITION", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("NORTHING", Types.DOUBLE, 20, 5, false, null), 
				new ColumnInfo("EASTING", Types.DOUBLE, 20, 5, false, null), 
				new ColumnInfo("ALTITUDE", Types.DOUBLE, 20, 5, true, null) 
		}, null /* no fkeys */ ), 
	/**
	 * The integer value is stored as VARCHAR of length 40, not as a numeric SQL type.
	 */
	INTEGER_VALUE("VALUE_INT_NUMBER", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("VALUE", Types.VARCHAR, 40, null, false, null)
		}, null /* no fkeys */ ), 
	/**
	 * Only value table with a foreign key, pointing LOCATOR_ID at "LOCATOR"."ID".
	 */
	LOCATOR_VALUE("VALUE_LOCATOR", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("LOCATOR_ID", Types.VARCHAR, 36, null, false, null)
		}, new ForeignKeyInfo[] { 
				new ForeignKeyInfo("FK_VALUE_LOCATOR", "LOCATOR_ID", LOCATOR.getTableName(), LOCATOR.getPKColumnNames()[0]) 
		}), 
	STRING_VALUE("VALUE_STRING", null, new PrimaryKeyInfo(null, "ID") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("VALUE", Types.VARCHAR, 1024, null, false, null)
		}, null /* no fkeys */ ), 
	/**
	 * The timestamp is kept as two columns, UTC_MILLIS as text and UTC_OFF as an integer.
	 */
	TIMESTAMP_VALUE("VALUE_TIMESTAMP", null, new PrimaryKeyInfo(null, "ID") /* pk */,
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("ID", Types.VARCHAR, 36, null, false, null), 
				new ColumnInfo("UTC_MILLIS", Types.VARCHAR, 40, null, false, null), 
				new ColumnInfo("UTC_OFF", Types.INTEGER, 5, null, false, null) 
		}, null /* no fkeys */ ), 
	
	/*
	 *   The schema_history table lists the versions of the schema.
	 */
	SCHEMA_HISTORY("SCHEMA_HISTORY", null, new PrimaryKeyInfo(null, "VERSION") /* pk */, 
		new ColumnInfo[] { 
				/* columns */
				new ColumnInfo("VERSION", Types.VARCHAR, 10, null, false, null),
				new ColumnInfo("DESCRIPTION", Types.VARCHAR, 512, null, true, null),
				new ColumnInfo("CREATION_DATE", Types.DATE, 12, null, true, null),
				new ColumnInfo("SERIALNR", Types.INTEGER, 5, null, false, null)
		}, null);

	/**
	 * Real table name, returned by getTableName() and toString(); it can differ from the
	 * constant's name().
	 */
	private final String name;
	private final PrimaryKeyInfo primaryKey;
	/**
	 * Derived once in the constructor from primaryKey, so foreign-key definitions can read element
	 * [0] without rebuilding it.
	 */
	private final String[] pkColumnNames;
	private final ColumnInfo[] columns;
	/**
	 * Parallel to columns: entry i is the name of columns[i].
	 */
	private final String[] columnNames;
	/**
	 * Null for tables declared without foreign keys, so callers must check before iterating.
	 */
	private final ForeignKeyInfo[] foreignKeys;
	/**
	 * Never null, since varargs yields an empty array when no IndexInfo is passed.
	 */
	private final IndexInfo[] indices;
	/**
	 * Boxed so tables with no construct type can hold null; set for TOPICMAP, TOPIC, ASSOCIATION,
	 * NAME, OCCURRENCE, ROLE and VARIANT.
	 */
	private final Integer constructType;

	/**
	 * cols and primarykey must be non-null, because the body reads cols.length and
	 * primarykey.getColumns(); foreignkeys may be null, and indices is whatever the varargs call
	 * built.
	 */
	private TableRegister(String tableName, Integer type, PrimaryKeyInfo primarykey, ColumnInfo [] cols, ForeignKeyInfo [] foreignkeys, IndexInfo ... indices) {
		this.name = tableName;
		this.constructType = type;
		this.primaryKey = primarykey;
		this.columns = cols;
		this.indices = indices;
		this.foreignKeys = foreignkeys;

		// Copies names in declared order, e.g. NAME yields ID, TYPE_ID, PARENT_ID, NAME.
		this.columnNames = new String[this.columns.length];
		for (int i = 0; i < this.columns.length; i++)
			this.columnNames[i] = this.columns[i].getName();

		// The array is sized from the key's own column count, so toArray fills it exactly; a
		// single "ID" key gives a one-element array.
		pkColumnNames = this.primaryKey.getColumns().toArray(new String[this.primaryKey.getColumns().size()]);
	}

	/**
	 * Returns the array held by this constant itself, so every caller shares it.
	 */
	public String[] getColumnNames() {
		return this.columnNames;
	}

	/**
	 * Element [0] is the column other tables' foreign keys point at.
	 */
	public String[] getPKColumnNames() {
		return pkColumnNames;
	}

	public PrimaryKeyInfo getPKInfo() {
		return primaryKey;
	}

	public ColumnInfo[] getColumnInfos() {
		return this.columns;
	}

	/**
	 * May return null.
	 */
	public ForeignKeyInfo[] getForeignKeyInfos() {
		return this.foreignKeys;
	}

	/**
	 * Returns an empty array, not null, when the table has no indices.
	 */
	public IndexInfo[] getIndices() {
		return this.indices;
	}

	/**
	 * Returns null for tables declared with no construct type.
	 */
	public Integer getConstructType() {
		return this.constructType;
	}

	public String getTableName() {
		return this.name;
	}
	
	/**
	 * Yields the table name instead of the constant name, so string concatenation into SQL gets
	 * e.g. "VALUE_STRING" for STRING_VALUE.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
