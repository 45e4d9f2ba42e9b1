/*
 * Holds one field's settings. It starts as a text field with a request limit of 1 and every flag
 * false. updateDocSetXML writes these values back out as attributes: identity, cluster for
 * analyzable, summarize, cache and large as Y/N, plus type and req_limit. parseDocSetXml sets them
 * from those same attributes.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeField;

/**
 * Implementation of ThemeField interface.
 *
 */
public class ThemeFieldImpl implements ThemeField {

	ThemeFieldImpl(String id) {
		this.id = id;
	}
	
	private String id;
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	private String displayName;
	
	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * updateDocSetXML writes "date" only for DATE_TYPE and "text" for any other value.
	 */
	private Type type = Type.TEXT_TYPE;
	
	@Override
	public Type getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * The default of 1 already meets the rule that setRequestLimit enforces.
	 */
	private int requestLimit = 1;

	public int getRequestLimit() {
		return requestLimit;
	}

	/**
	 * parseDocSetXml passes req_limit through here. A value of 0 or less in the setup XML
	 * therefore raises IllegalArgumentException, and parseDocSetXml rethrows it as ThemeException.
	 */
	public void setRequestLimit(int requestLimit) {
		if(requestLimit<1)
			throw new IllegalArgumentException("Request limit must be greater than 0");
		this.requestLimit = requestLimit;
	}
	
	/**
	 * All five flags start false. The explicit initializer on cacheable gives the same value as
	 * the defaults on the other four.
	 */
	private boolean cacheable = false;
	private boolean analyzable;
	private boolean summarizable;
	private boolean identity;
	private boolean large;

	@Override
	public boolean isCacheable() {
		return cacheable;
	}

	@Override
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	@Override
	public boolean isAnalyzable() {
		return analyzable;
	}

	@Override
	public void setAnalyzable(boolean analyzable) {
		this.analyzable = analyzable;
	}

	@Override
	public boolean isSummarizable() {
		return summarizable;
	}

	@Override
	public void setSummarizable(boolean summarizable) {
		this.summarizable = summarizable;
	}

	@Override
	public boolean isIdentity() {
		return identity;
	}

	@Override
	public void setIdentity(boolean identity) {
		this.identity = identity;
	}

	@Override
	public boolean isLarge() {
		return large;
	}

	@Override
	public void setLarge(boolean large) {
		this.large = large;
	}

}
