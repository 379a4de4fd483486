/*
 * Maps each supported XML Schema or clazzes datatype URI to the Java class used for its values and
 * to a fixed numeric index. byLocator and byClazz look up a type by URI or by value class. Both
 * scan the constants in declaration order and fall back to ANY_TYPE when nothing matches.
 */
package org.evdevia.tm2jdbc.voc;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.evdevia.tm2jdbc.util.types.BLOBWrapper;
import org.evdevia.tm2jdbc.util.types.Wgs84Point3D;
import org.evdevia.tm2jdbc.voc.uri.BaseURI;
import org.evdevia.util.datetime.UtcTimestamp;
import org.tmapi.core.Locator;

public enum DataType {

    BIG_INTEGER(BaseURI.XSD + "integer", BigInteger.class, 1),
    INTEGER(BaseURI.XSD + "int", Integer.class, 2),
    DECIMAL(BaseURI.XSD + "decimal", BigDecimal.class, 3),
    LONG(BaseURI.XSD + "long", Long.class, 4),
    FLOAT(BaseURI.XSD + "float", Float.class, 5),
    STRING(BaseURI.XSD + "string", String.class, 6),
    LOCATOR(BaseURI.XSD + "anyURI", Locator.class, 7),
    ANY_TYPE(BaseURI.XSD + "anyType", BLOBWrapper.class, 8),
    ANY_SIMPLE_TYPE(BaseURI.XSD + "anySimpleType", Object.class, 9),
    DATE_TIME(BaseURI.XSD + "dateTime", UtcTimestamp.class, 10),
    TIME(BaseURI.XSD + "time", UtcTimestamp.class, 11),
    DATE(BaseURI.XSD + "date", UtcTimestamp.class, 12),
    BOOLEAN(BaseURI.XSD + "boolean", Boolean.class, 13),
    GPS_POSITION(BaseURI.CLAZZES_ORG + "gpsPosition", Wgs84Point3D.class, 14),
    SERIALIZED_OBJECT(BaseURI.CLAZZES_ORG + "javaObject", BLOBWrapper.class, 15),
    ANY_FILE(BaseURI.CLAZZES_ORG + "anyFile", BLOBWrapper.class, 16);

    private final String uri;
    private final Class<?> clazz;
    /**
     * Starts at 1 and is set separately for each constant, apart from the enum ordinal, so
     * reordering the constants leaves it unchanged.
     */
    private final int index;

    private DataType(String uri, Class<?> clazz, int index) {
        this.uri = uri;
        this.clazz = clazz;
        this.index = index;
    }

    @Override
    public String toString() {
        return uri;
    }

    public Class<?> valueClazz() {
        return clazz;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Compares the locator's reference with each constant's full URI string, so a match must be
     * exact and is case-sensitive.
     */
    public static DataType byLocator(Locator datatype) {
        for (DataType t : DataType.values()) {
            if (t.toString().equals(datatype.getReference()))
                return t;
        }
        return ANY_TYPE;
    }

    /**
     * Returns the first constant with that class, so UtcTimestamp always gives DATE_TIME and
     * BLOBWrapper gives ANY_TYPE. TIME, DATE, SERIALIZED_OBJECT and ANY_FILE can only be found by
     * URI.
     */
    public static DataType byClazz(Class<?> clazz) {
        for (DataType t : DataType.values()) {
            if (t.clazz.equals(clazz))
                return t;
        }
        return ANY_TYPE;
    }
}
