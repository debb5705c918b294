/*
 * Holds a request body's text, content type and encoding, an optional prepared HTTP entity, and an
 * enabled flag. It is a plain mutable holder that applies no checks, so callers decide how the
 * content and the entity relate.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.HttpEntity;

public class RequestBody {
	private String content;
	/**
	 * Stays false until setEnabled(true) is called.
	 */
	private boolean enabled;
	private String contentType;
	private String contentEncoding;
	private HttpEntity entity;
	
	public RequestBody() {
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentEncoding() {
		return contentEncoding;
	}
	
	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}
}
