/*
 * JAXB-bound <field> element implementing ThemeField, with every property written as an XML
 * attribute. Flags are written as Y or N through BooleanAdapter, and the type as text or date
 * through FieldTypeAdapter. Properties that are never set keep the defaults below, so a field
 * built with only an id marshals with type text, req_limit 1 and every flag N.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="field")
@XmlAccessorType(XmlAccessType.NONE)
@XmlAccessorOrder
public class RestField implements ThemeField {

	@XmlAttribute(required=true)
	private String id;

	@XmlAttribute(name="name", required=true)
	private String displayName;

	@XmlAttribute(required=true)
	@XmlJavaTypeAdapter(FieldTypeAdapter.class)
	private Type type = Type.TEXT_TYPE;

	/**
	 * A primitive int, so if the attribute is absent on unmarshal, the field keeps its default of
	 * 1.
	 */
	@XmlAttribute(name="req_limit", required=true)
	private int requestLimit = 1;

	/**
	 * Held as a Boolean so that BooleanAdapter can convert it; the getter unboxes it to boolean.
	 */
	@XmlAttribute(name="cache", required=true)
	@XmlJavaTypeAdapter(BooleanAdapter.class) 
	private Boolean cacheable = false;

	@XmlAttribute(name="cluster", required=true)
	@XmlJavaTypeAdapter(BooleanAdapter.class) 
	private Boolean analyzable = false;

	@XmlAttribute(name="summarize", required=true)
	@XmlJavaTypeAdapter(BooleanAdapter.class) 
	private Boolean summarizable = false;

	@XmlAttribute
	@XmlJavaTypeAdapter(BooleanAdapter.class) 
	private Boolean identity = false;

	@XmlAttribute
	@XmlJavaTypeAdapter(BooleanAdapter.class) 
	private Boolean large = false;
	
	/**
	 * Used by JAXB; RestDocSet.newField uses the id constructor instead.
	 */
	public RestField() {
	}

	public RestField(String id) {
		super();
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public int getRequestLimit() {
		return requestLimit;
	}

	@Override
	public void setRequestLimit(int requestLimit) {
		this.requestLimit = requestLimit;
	}

	@Override
	public boolean isCacheable() {
		// Unboxes the Boolean; the other flag getters below work the same way.
		return cacheable;
	}

	@Override
	public void setCacheable(boolean cacheable) {
		// Autoboxes the primitive, so these setters never store null.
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

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Lists every field with its current value, showing flags as true or false rather than Y
		// or N.
		return "RestField{" + "id=" + id + ", displayName=" + displayName + ", type=" + type + ", requestLimit=" + requestLimit + ", cacheable=" + cacheable + ", analyzable=" + analyzable + ", summarizable=" + summarizable + ", identity=" + identity + ", large=" + large + '}';
	}
}
