/*
 * Holds the base URIs that the vocabulary enums prefix to their local names.
 */
package org.evdevia.tm2jdbc.voc.uri;

public enum BaseURI {
    XTM_1_0("http://www.topicmaps.org/xtm/1.0/"),
    XLINK("http://www.w3.org/1999/xlink"),
    XTM_1_0_MODEL("http://www.topicmaps.org/xtm/1.0/core.xtm#"),
    TMDM_1_0("http://psi.topicmaps.org/iso13250/model/"),
    XTM_2_0("http://www.topicmaps.org/xtm/"),
    XSD("http://www.w3.org/2001/XMLSchema#"),
    CLAZZES_ORG("http://psi.evdevia.org/topicmaps/"),
    TM_GLOSSARY("http://psi.topicmaps.org/iso13250/glossary/"),
    TMAPI_FEATURES("http://tmapi.org/features/");

    private String uri;

    private BaseURI(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the bare URI, so that concatenating a constant with a string, as DataType and the
     * other enums do, yields the full identifier.
     */
    @Override
    public String toString() {
        return uri;
    }
}
