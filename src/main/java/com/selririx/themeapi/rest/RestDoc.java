/*
 * Holds one map document as a JAXB element with id and url as XML attributes; the no-argument
 * constructor is what JAXB uses to unmarshal, and the one-argument form leaves url null.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeDoc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A document of a map. The url is filled in only for detailed listings.
 */
@XmlRootElement(name="doc")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDoc implements ThemeDoc {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String url;

	public RestDoc() {
	}

	public RestDoc(String id) {
		this.id = id;
	}

	public RestDoc(String id, String url) {
		this.id = id;
		this.url = url;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Null unless set by the two-argument constructor or unmarshalled from a url attribute.
	 */
	public String getUrl() {
		return url;
	}
}
