/*
 * Defines the subject identifier URIs of topic map model concepts. Each is built at class load by
 * appending a local name to BaseURI.TMDM_1_0 and is returned by toString.
 */
package org.evdevia.tm2jdbc.voc.uri;

public enum SubjectIdentifier {
    ASSOCIATION(BaseURI.TMDM_1_0 + "association"),
    ASSOCIATION_ROLE(BaseURI.TMDM_1_0 + "association-role"),
    ASSOCIATION_ROLE_TYPE(BaseURI.TMDM_1_0 + "association-role-type"),
    ASSOCIATION_TYPE(BaseURI.TMDM_1_0 + "association-type"),
    INFORMATION_RESSOURCE(BaseURI.TMDM_1_0 + "information-resource"),
    ITEM_IDENTIFIER(BaseURI.TMDM_1_0 + "item-identifier"),
    LOCATOR(BaseURI.TMDM_1_0 + "locator"),
    MERGING(BaseURI.TMDM_1_0 + "merging"),
    OCCURRENCE(BaseURI.TMDM_1_0 + "occurrence"),
    OCCURRENCE_TYPE(BaseURI.TMDM_1_0 + "occurrence-type"),
    REIFICATION(BaseURI.TMDM_1_0 + "reification"),
    SCOPE(BaseURI.TMDM_1_0 + "scope"),
    STATEMENT(BaseURI.TMDM_1_0 + "statement"),
    SUBJECT(BaseURI.TMDM_1_0 + "subject"),
    SUBJECT_IDENTIFIER(BaseURI.TMDM_1_0 + "subject-identifier"),
    SUBJECT_INDICATOR(BaseURI.TMDM_1_0 + "subject-indicator"),
    SUBJECT_LOCATOR(BaseURI.TMDM_1_0 + "subject-locator"),
    TOPIC(BaseURI.TMDM_1_0 + "topic"),
    TOPIC_MAP(BaseURI.TMDM_1_0 + "topic-map"),
    TOPIC_MAP_CONSTRUCT(BaseURI.TMDM_1_0 + "topic-map-construct"),
    /**
     * Unlike the others, this local name is capitalised. It must be kept exactly as it is, because
     * String.equals on URIs is case-sensitive.
     */
    TOPIC_MAPS(BaseURI.TMDM_1_0 + "Topic-Maps"),
    TOPIC_NAME(BaseURI.TMDM_1_0 + "topic-name"),
    TOPIC_NAME_TYPE(BaseURI.TMDM_1_0 + "topic-name-type"),
    TOPIC_TYPE(BaseURI.TMDM_1_0 + "topic-type"),
    UNCONSTRAINED_SCOPE(BaseURI.TMDM_1_0 + "unconstrained-scope"),
    VARIANT_NAME(BaseURI.TMDM_1_0 + "variant-name");

    private String uri;

    private SubjectIdentifier(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the full URI, for example the base followed by topic for TOPIC, so a constant can be
     * used directly where a URI string is expected.
     */
    @Override
    public String toString() {
        return uri;
    }
}
