/*
 * Names the configuration properties by URI, each with the class its value is expected to have and
 * whether it must be supplied. The static lookups take a URI string, not a constant.
 */
package org.evdevia.tm2jdbc.voc;

import javax.sql.DataSource;

import org.evdevia.tm2jdbc.voc.uri.BaseURI;

public enum PropertyKey {

    DATABASE_DIALECT(BaseURI.CLAZZES_ORG + "database/dialect", String.class, false),
    UID_URI_PREFIX(BaseURI.CLAZZES_ORG + "settings/uri-prefix", String.class, false),
    CONNECTION_DATASOURCE(BaseURI.CLAZZES_ORG + "db-connection/datatsource", DataSource.class, true);

    private String uri;
    private Class<?> expectedClazz;
    private boolean required;

    public static final String DEFAULT_UID_URI_PREFIX = "id:";

    private PropertyKey(String uri, Class<?> expectedClazz, boolean required) {
        this.uri = uri;
        this.expectedClazz = expectedClazz;
        this.required = required;
    }

    @Override
    public String toString() {
        return "URI: " + uri + " class: " + expectedClazz;
    }

    public String getURI() {
        return this.uri;
    }

    /**
     * Returns null for a URI that matches no constant, so callers must handle unknown keys.
     */
    public static Class<?> getExpectedClazz(String uri) {
        for (PropertyKey p : PropertyKey.values()) {
            if (uri.equals(p.getURI()))
                return p.expectedClazz;
        }
        return null;
    }

    /**
     * Unknown URIs count as not required. Of the listed keys, only CONNECTION_DATASOURCE is
     * required.
     */
    public static boolean isRequired(String uri) {
        for (PropertyKey p : PropertyKey.values()) {
            if (uri.equals(p.getURI()))
                return p.required;
        }
        return false;
    }
}
