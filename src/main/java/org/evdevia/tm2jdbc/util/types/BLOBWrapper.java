/*
 * Serializable holder that pairs a java.sql.Blob payload with a display name and a MIME type, all
 * set and read through plain accessors. DataType uses it as the value class of ANY_TYPE,
 * SERIALIZED_OBJECT and ANY_FILE. No field is checked or defaulted, so each stays null until its
 * setter runs.
 */
package org.evdevia.tm2jdbc.util.types;

import java.io.Serializable;
import java.sql.Blob;

public class BLOBWrapper implements Serializable {
	private static final long serialVersionUID = 3304299327467906670L;

	private Blob content;
	private String prettyName;
	private String mimeType;
	
	/**
	 * @return the content
	 */
	public Blob getContent() {
		return content;
	}
	/**
	 * @param payload the content to set
	 */
	public void setContent(Blob payload) {
		this.content = payload;
	}
	
	/**
	 * @return the prettyName
	 */
	public String getPrettyName() {
		return prettyName;
	}
	/**
	 * @param prettyName the prettyName to set
	 */
	public void setPrettyName(String prettyName) {
		this.prettyName = prettyName;
	}
	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}
	/**
	 * @param mimeType the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
