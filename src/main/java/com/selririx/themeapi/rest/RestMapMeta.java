/*
 * Bean of dates, state, counters and publish details, serialized as a <meta> element. Because the
 * access type is NONE, only the annotated fields are bound, each as a child element named after
 * the field. Dates use JAXB's default xsd:dateTime form. The state is written as the exact
 * MapState constant name through MapStateAdapter.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeMap;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="meta")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMapMeta {

	@XmlElement
	private Date modified;
	@XmlElement
	private Date processed;
	@XmlElement
	private String status;
	/**
	 * MapStateAdapter rejects an unknown state name with ThemeException.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(MapStateAdapter.class)
	private ThemeMap.MapState state;
	@XmlElement
	private String extra;
	/**
	 * The primitive counters and flags default to 0 or false when their element is absent, while
	 * the object fields stay null.
	 */
	@XmlElement
	private int docCount;
	@XmlElement
	private int refCount;
	

	@XmlElement
	private boolean published;
	@XmlElement
	private int processingStep;

	@XmlElement
	private String lastJobId;

	@XmlElement
	private String publishTitle;

	@XmlElement
	private String publishDescription;
	
	
	/**
	 * No-argument constructor that JAXB needs; every field starts at its Java default.
	 */
	public RestMapMeta() {
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ThemeMap.MapState getState() {
		return state;
	}

	public void setState(ThemeMap.MapState state) {
		this.state = state;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Date getProcessed() {
		return processed;
	}

	public void setProcessed(Date processed) {
		this.processed = processed;
	}

	public int getDocCount() {
		return docCount;
	}

	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}

	public int getRefCount() {
		return refCount;
	}

	public void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public int getProcessingStep() {
		return processingStep;
	}

	public void setProcessingStep(int processingStep) {
		this.processingStep = processingStep;
	}

	public String getLastJobId() {
		return lastJobId;
	}

	public void setLastJobId(String lastJobId) {
		this.lastJobId = lastJobId;
	}

	public String getPublishTitle() {
		return publishTitle;
	}

	public void setPublishTitle(String publishTitle) {
		this.publishTitle = publishTitle;
	}

	public String getPublishDescription() {
		return publishDescription;
	}

	public void setPublishDescription(String publishDescription) {
		this.publishDescription = publishDescription;
	}


}
