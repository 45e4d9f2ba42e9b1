/*
 * Carries one map as the REST layer marshals it with JAXB: only annotated fields are bound, so id
 * and path become attributes of a map element and name, created and meta become child elements;
 * the empty constructor serves unmarshalling.
 */
package com.selririx.themeapi.rest;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A map as the server lists it: its keys as attributes, its name, creation date and status
 * details as child elements.
 */
@XmlRootElement(name="map")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMap {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String path;

	@XmlElement
	private String name;

	@XmlElement
	private Date created;

	@XmlElement
	private RestMapMeta meta;

	public RestMap() {
	}

	public RestMap(String id, String path, String name, Date created, RestMapMeta meta) {
		this.id = id;
		this.path = path;
		this.name = name;
		this.created = created;
		this.meta = meta;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	/**
	 * Name is the only field with a setter; the others are fixed once constructed or unmarshalled.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Date getCreated() {
		return created;
	}

	public RestMapMeta getMeta() {
		return meta;
	}
}
