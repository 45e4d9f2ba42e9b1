/*
 * Describes one data source of a theme setup as a JAXB-bound source element and exposes it through
 * the ThemeDataSource interface. The type attribute, read through SourceTypeAdapter, decides where
 * the harvest URL lives: WWW sources keep it as the first site, XML sources in the feeder URL
 * field, and other types reject it. Word and term limits, extensions and ratios are forwarded to
 * the nested RestFilter. Document sets exist only for XML sources and share one list.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="source")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSource implements ThemeDataSource {

	@XmlAttribute
	private String name;
	
	@XmlAttribute
	@XmlJavaTypeAdapter(SourceTypeAdapter.class)
	private SourceType type;
	
	@XmlElement
	private int harvestDepth = 1;
	
	@XmlElement
	private String documentSeparatorKey;
	
	@XmlElement
	private String xmlFeederUrl;
	
	/**
	 * Unlike the other lists this one has no initial value, so it is null when the XML has no
	 * stopWords element and nothing has called the setter.
	 */
	@XmlElementWrapper
	@XmlElement(name="term")
	private List<String> stopWords;
	
	@XmlElementWrapper
	@XmlElement(name="site")
	private List<String> siteList = new ArrayList<String>();
	
	/**
	 * Every filter-backed getter and setter below forwards to whatever object this field holds, so
	 * replacing it with setFilter swaps all those values at once.
	 */
	@XmlElement
	private RestFilter filter = new RestFilter();
	
	@XmlElementWrapper
	@XmlElement(name="docs")
	private List<RestDocSet> docSets = new ArrayList<RestDocSet>();
	
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public RestFilter getFilter() {
		return filter;
	}

	public void setFilter(RestFilter filter) {
		this.filter = filter;
	}

	@Override
	public int getHarvestDepth() {
		return harvestDepth;
	}

	@Override
	public void setHarvestDepth(int harvestDepth) {
		this.harvestDepth = harvestDepth;
	}

	@Override
	public List<String> getStopWords() {
		return stopWords;
	}

	@Override
	public void setStopWords(List<String> stopWords) {
		this.stopWords = stopWords;
	}

	public String getDocumentSeparatorKey() {
		return documentSeparatorKey;
	}

	public void setDocumentSeparatorKey(String documentSeparatorKey) {
		this.documentSeparatorKey = documentSeparatorKey;
	}

	public List<RestDocSet> getDocSets() {
		return docSets;
	}

	public SourceType getType() {
		return type;
	}

	public void setType(SourceType type) {
		this.type = type;
	}
	
	public String getXmlFeederUrl() {
		return xmlFeederUrl;
	}

	public void setXmlFeederUrl(String xmlFeederUrl) {
		this.xmlFeederUrl = xmlFeederUrl;
	}

	public List<String> getSiteList() {
		return siteList;
	}

	/**
	 * For a WWW source only the first site counts, and an empty site list gives null rather than
	 * an error; a source whose type is null or anything other than WWW or XML throws
	 * IllegalStateException.
	 */
	@Override
	public String getHarvestUrl() {
		if (getSourceType() == ThemeDataSource.SourceType.WWW_SOURCE) {
			if (siteList.isEmpty()) {
				return null;
			} else {
				return siteList.get(0);
			}
		} else if (getSourceType() == ThemeDataSource.SourceType.XML_SOURCE) {
			return getXmlFeederUrl();
		} else {
			throw new IllegalStateException("This method is only supported for WWW and XML sources");
		}
	}

	/**
	 * For a WWW source this replaces only the first site and keeps the rest, so sites [a, b] with
	 * url c become [c, b]; an empty list gets url as its single entry.
	 */
	@Override
	public void setHarvestUrl(String url) {
		if (getSourceType() == ThemeDataSource.SourceType.WWW_SOURCE) {
			if (siteList.isEmpty()) {
				siteList.add(url);
			} else {
				siteList.set(0, url);
			}
		} else if (getSourceType() == ThemeDataSource.SourceType.XML_SOURCE) {
			setXmlFeederUrl(url);
		} else {
			throw new IllegalStateException("This method is only supported for WWW and XML sources");
		}
	}

	/**
	 * Reads the same field as getDocumentSeparatorKey, so both accessor pairs change one value.
	 */
	@Override
	public String getDocSeparator() {
		return documentSeparatorKey;
	}

	@Override
	public void setDocSeparator(String docSeparator) {
		this.documentSeparatorKey = docSeparator;
	}

	@Override
	public SourceType getSourceType() {
		return type;
	}

	@Override
	public List<String> getExtensions() {
		return filter.getExtensions();
	}

	@Override
	public void setExtensions(List<String> extensions) {
		filter.setExtensions(extensions);
	}

	@Override
	public List<String> getIncludeWords() {
		return filter.getIncludedWordList();
	}

	@Override
	public void setIncludeWords(List<String> includeWords) {
		filter.setIncludedWordList(includeWords);			
	}

	@Override
	public List<String> getExludeWords() {
		return filter.getExcludedWordList();
	}

	@Override
	public void setExludeWords(List<String> exludeWords) {
		filter.setExcludedWordList(exludeWords);
	}

	@Override
	public int getMinimumWords() {
		return filter.getMinWords();
	}

	@Override
	public void setMinimumWords(int minimumWords) {
		filter.setMinWords(minimumWords);
	}

	@Override
	public int getMaximumWords() {
		return filter.getMaxWords();
	}

	@Override
	public void setMaximumWords(int maximumWords) {
		filter.setMaxWords(maximumWords);
	}

	@Override
	public int getMinimumTerms() {
		return filter.getMinTerms();
	}

	@Override
	public void setMinimumTerms(int minimumTerms) {
		filter.setMinTerms(minimumTerms);
	}

	@Override
	public int getMaximumTerms() {
		return filter.getMaxTerms();
	}

	@Override
	public void setMaximumTerms(int maximumTerms) {
		filter.setMaxTerms(maximumTerms);
	}

	@Override
	public int getUniqueWordRatio() {
		return filter.getUniqueWordRatio();
	}

	@Override
	public void setUniqueWordRatio(int uniqueWordRatio) {
		filter.setUniqueWordRatio(uniqueWordRatio);
	}

	@Override
	public int getWordToLinkRatio() {
		return filter.getWordToLinkRatio();
	}

	@Override
	public void setWordToLinkRatio(int wordToLinkRatio) {
		filter.setWordToLinkRatio(wordToLinkRatio);
	}

	/**
	 * The new set is added to docSets before it is returned, so the caller fills in the returned
	 * object and it is already part of this source.
	 */
	@Override
	public ThemeDocSet newDocSet(String type) {
		if (getSourceType() != ThemeDataSource.SourceType.XML_SOURCE) {
			throw new ThemeException("This method is supported only for XML sources");
		}
		RestDocSet docSet = new RestDocSet();
		docSet.setType(type);
		docSets.add(docSet);
		return docSet;
	}

	@Override
	public Iterator<ThemeDocSet> docSetIterator() {
		if (getSourceType() != ThemeDataSource.SourceType.XML_SOURCE) {
			throw new ThemeException("This method is supported only for XML sources");
		}
		// List<RestDocSet> does not yield an Iterator<ThemeDocSet> under Java generics, so the
		// iterator is cast through the raw type; each element is a RestDocSet, which newDocSet
		// shows to be a ThemeDocSet. The iterator is the list's own, so its remove deletes from
		// docSets.
		return (Iterator<ThemeDocSet>) (Iterator) docSets.iterator();
	}

	/**
	 * Unlike newDocSet, this appends without checking the source type.
	 */
	public void addDocSet(RestDocSet docSet) {
		docSets.add(docSet);
	}
	
	@Override
	public String toString() {
		return "source " + getName() + " of type " + getSourceType();
	}
}
