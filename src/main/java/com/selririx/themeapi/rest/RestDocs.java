/*
 * One page of documents as a <docs> element: the current page's <doc> elements plus a nextId
 * attribute.
 */
package com.selririx.themeapi.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="docs")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDocs {
	
	@XmlElement(name="doc")
	private List<? extends RestDoc> currentPage;

	@XmlAttribute
	private String nextId;

	public RestDocs() {
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show up when
	 * the object is marshalled.
	 */
	public RestDocs(List<? extends RestDoc> currentPage, String nextId) {
		super();
		this.currentPage = currentPage;
		this.nextId = nextId;
	}

	public List<? extends RestDoc> getCurrentPage() {
		return currentPage;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}
}
