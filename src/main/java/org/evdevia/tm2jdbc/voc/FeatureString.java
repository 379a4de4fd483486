/*
 * Lists TMAPI feature URIs, each with two flags: whether the feature is supported and whether its
 * setting is fixed. Getters expose the URI and both flags.
 */
package org.evdevia.tm2jdbc.voc;

import org.evdevia.tm2jdbc.voc.uri.BaseURI;

public enum FeatureString {
    AUTOMERGE(BaseURI.TMAPI_FEATURES + "automerge", true, false),
    MERGE_BY_TOPICNAME(BaseURI.TMAPI_FEATURES + "merge/byTopicName", true, false),
    READONLY(BaseURI.TMAPI_FEATURES + "readOnly", false, false),
    MODEL_XTM_1_0(BaseURI.TMAPI_FEATURES + "model/xtm1.0", true, true),
    MODEL_XTM_1_1(BaseURI.TMAPI_FEATURES + "model/xtm1.1", false, true),
    URI_NOTATION(BaseURI.TMAPI_FEATURES + "notation/URI", true, true),
    TYPE_INSTANCE_ASSOCIATION(BaseURI.TMAPI_FEATURES + "type-instance-associations", false, true);

    private final String uri;
    private final boolean supported;
    private final boolean readOnly;

    private FeatureString(String uri, boolean supported, boolean readOnly) {
        this.uri = uri;
        this.supported = supported;
        this.readOnly = readOnly;
    }

    /**
     * Gives a description, not the bare URI. READONLY gives URI:, then its URI, then supported:
     * no, with no read-only suffix. Use getURI when only the URI is needed.
     */
    @Override
    public String toString() {
        return "URI: " + uri + " supported: " + (supported ? "yes" : "no") + (readOnly ? ", read-only" : "");
    }

    public String getURI() {
        return this.uri;
    }

    public boolean isSupported() {
        return this.supported;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }
}
