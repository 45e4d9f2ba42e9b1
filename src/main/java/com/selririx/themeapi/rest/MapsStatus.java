package com.selririx.themeapi.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The status of the maps that were asked for: each map with its meta block.
 */
@XmlRootElement(name="mapsStatus")
@XmlAccessorType(XmlAccessType.NONE)
public class MapsStatus {

	/**
	 * Each list entry is written as its own "map" child element. The no-argument constructor
	 * leaves the list null.
	 */
	@XmlElement(name="map")
	private List<RestMap> maps;

	/**
	 * JAXB needs this constructor to unmarshal.
	 */
	public MapsStatus() {
	}

	public MapsStatus(List<RestMap> maps) {
		this.maps = maps;
	}

	public List<RestMap> getMaps() {
		return maps;
	}
}
