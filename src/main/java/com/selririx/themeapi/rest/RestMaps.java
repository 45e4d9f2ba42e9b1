/*
 * One page of maps as a <maps> element: the current page's <map> elements, with estimatedTotal and
 * nextId as attributes.
 */
package com.selririx.themeapi.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="maps")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMaps {
	@XmlElement(name="map")
	private List<? extends RestMap> currentPage;

	/**
	 * A primitive long, so an absent attribute unmarshals as 0.
	 */
	@XmlAttribute
	private long estimatedTotal;

	@XmlAttribute
	private String nextId;

	public RestMaps() {
	}

	/**
	 * Keeps the given list as is, without copying it. Note the argument order: the list, then
	 * nextId, then the total.
	 */
	public RestMaps(List<? extends RestMap> currentPage, String nextId, long estimatedTotal) {
		super();
		this.currentPage = currentPage;
		this.nextId = nextId;
		this.estimatedTotal = estimatedTotal;

	}

	public List<? extends RestMap> getCurrentPage() {
		return currentPage;
	}

	public long getEstimatedTotal() {
		return estimatedTotal;
	}

	public void setEstimatedTotal(long estimatedTotal) {
		this.estimatedTotal = estimatedTotal;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}
}
