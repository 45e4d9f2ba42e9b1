/*
 * Holds the settings for building a theme map as a JAXB-bound object read from and written to a
 * setup XML element. Only the annotated fields take part in binding, and JAXB reads and writes
 * them directly, so the getters and setters serve Java callers rather than the XML mapping. Nested
 * source definitions are held as RestSource objects, and enum and map values pass through
 * XmlAdapter classes.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeMapSetup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With XmlAccessType.NONE, a field added later is ignored by JAXB unless it gets its own
 * annotation.
 */
@XmlRootElement(name="setup")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSetup {
	
	/**
	 * The three exclusion flags start as true, so a setup whose XML omits them keeps excluding
	 * those term kinds; their getters unbox to a primitive boolean.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean excludeAlphanumericTerms = true;
	
	@XmlElement
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean excludeGeneticSequences = true;
	
	@XmlElement
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean excludeNumericTerms = true;
	
	@XmlElement
	private int summarySize = 5;
	
	/**
	 * No default: stays null unless the XML supplies a value such as words, sentences or phrases,
	 * which SummaryUnitAdapter turns into the enum.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(SummaryUnitAdapter.class)
	private ThemeMapSetup.SummaryUnit summaryUnits;
	
	/**
	 * Both frequency bounds start at -1, which remains their value when the XML leaves them out.
	 */
	@XmlElement
	private int lowerFreqPercent = -1;
	
	@XmlElement
	private int upperFreqPercent = -1;
	
	@XmlElement
	private String mapDirectory;
	
	/**
	 * Bound as a stopWords wrapper holding one term element per word.
	 */
	@XmlElementWrapper
	@XmlElement(name="term")
	private List<String> stopWords = new ArrayList<String>();
	
    /**
     * Bound as a sources wrapper with one source element per RestSource; the getter hands back
     * this same list, so callers add sources to it directly.
     */
    @XmlElementWrapper
    @XmlElement(name="source")
	private List<RestSource> sources = new ArrayList<RestSource>();
	
	@XmlJavaTypeAdapter(PunctuationActionMapAdapter.class)
	@XmlElement
	private Map<Character, ThemeMapSetup.PunctuationAction> punctuationActions = new HashMap<Character, ThemeMapSetup.PunctuationAction>();
	
	public boolean getExcludeAlphanumericTerms() {
		return excludeAlphanumericTerms;
	}

	public void setExcludeAlphanumericTerms(boolean excludeAlphaNumeric) {
		this.excludeAlphanumericTerms = excludeAlphaNumeric;
	}

	public boolean getExcludeGeneticSequences() {
		return excludeGeneticSequences;
	}

	public void setExcludeGeneticSequences(boolean excludeGeneticSequences) {
		this.excludeGeneticSequences = excludeGeneticSequences;
	}

	public boolean getExcludeNumericTerms() {
		return excludeNumericTerms;
	}

	public void setExcludeNumericTerms(boolean excludeNumeric) {
		this.excludeNumericTerms = excludeNumeric;
	}

	public int getSummarySize() {
		return summarySize;
	}

	public void setSummarySize(int summarySize) {
		this.summarySize = summarySize;
	}

	public ThemeMapSetup.SummaryUnit getSummaryUnits() {
		return summaryUnits;
	}

	public void setSummaryUnits(ThemeMapSetup.SummaryUnit summaryUnits) {
		this.summaryUnits = summaryUnits;
	}

	public int getLowerFreqPercent() {
		return lowerFreqPercent;
	}

	public void setLowerFreqPercent(int lowerFrequencyPercent) {
		this.lowerFreqPercent = lowerFrequencyPercent;
	}

	public int getUpperFreqPercent() {
		return upperFreqPercent;
	}

	public void setUpperFreqPercent(int upperFrequencyPercent) {
		this.upperFreqPercent = upperFrequencyPercent;
	}

	public String getMapDirectory() {
		return mapDirectory;
	}

	public void setMapDirectory(String directory) {
		this.mapDirectory = directory;
	}

	public void setStopWords(List<String> stopWords) {
		this.stopWords = stopWords;
	}
	
	public List<String> getStopWords() {
		return stopWords;
	}

	public List<RestSource> getSources() {
		return sources;
	}

	public void setSources(List<RestSource> sources) {
		this.sources = sources;
	}

	public Map<Character, ThemeMapSetup.PunctuationAction> getPunctuationActions() {
		return punctuationActions;
	}

	public void setPunctuationActions(Map<Character, ThemeMapSetup.PunctuationAction> punctuationActions) {
		this.punctuationActions = punctuationActions;
	}
}
