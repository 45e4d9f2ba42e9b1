/*
 * Document filter settings implementing ThemeFilter: word and term count bounds, two ratios,
 * included and excluded term lists, and accepted file extensions. With no @XmlAccessorType, JAXB
 * binds the public getter/setter pairs, so each setting becomes a child element of <filter>, and
 * the three lists appear as wrapped <term> or <ext> entries. The deprecated string accessors
 * expose each term list as one newline-joined string and are kept out of the XML by @XmlTransient.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="filter")
public class RestFilter implements ThemeFilter {

	private static final int DEFAULT_LINK_RATIO = 4;
	private static final int DEFAULT_UNIQUE_WORD_RATIO= 0;
	private static final int DEFAULT_MIN_WORDS = 1;
	private static final int DEFAULT_MAX_WORDS = 60000;
	private static final int DEFAULT_MIN_TERMS = 1;
	private static final int DEFAULT_MAX_TERMS = 60000;
	private static final String[] DEFAULT_EXTS = { ".asp", ".dhtm", ".dhtml", ".sht", ".shtm", ".shtml", ".htm", ".html", ".txt" };

	private int minWords = DEFAULT_MIN_WORDS;
	private int maxWords = DEFAULT_MAX_WORDS;
	
	private int minTerms = DEFAULT_MIN_TERMS;
	private int maxTerms = DEFAULT_MAX_TERMS;
	
	private int uniqueWordRatio = DEFAULT_UNIQUE_WORD_RATIO;
	private int wordToLinkRatio = DEFAULT_LINK_RATIO;


	private List<String> includedWords = new ArrayList<String>();


	private List<String> excludedWords = new ArrayList<String>();


	/**
	 * Copied into an ArrayList because Arrays.asList is fixed-size. The copy can be added to and
	 * cleared without touching DEFAULT_EXTS.
	 */
	private List<String> extensions = new ArrayList<String>(Arrays.asList(DEFAULT_EXTS));


	public int getMinWords() {
		return minWords;
	}

	public void setMinWords(int minWords) {
		this.minWords = minWords;
	}

	public int getMaxWords() {
		return maxWords;
	}

	public void setMaxWords(int maxWords) {
		this.maxWords = maxWords;
	}

	public int getMinTerms() {
		return minTerms;
	}

	public void setMinTerms(int minTerms) {
		this.minTerms = minTerms;
	}

	public int getMaxTerms() {
		return maxTerms;
	}

	public void setMaxTerms(int maxTerms) {
		this.maxTerms = maxTerms;
	}

	public int getUniqueWordRatio() {
		return uniqueWordRatio;
	}

	public void setUniqueWordRatio(int uniqueWordRatio) {
		this.uniqueWordRatio = uniqueWordRatio;
	}

	public int getWordToLinkRatio() {
		return wordToLinkRatio;
	}

	public void setWordToLinkRatio(int wordToLinkRatio) {
		this.wordToLinkRatio = wordToLinkRatio;
	}

	@XmlElementWrapper
	@XmlElement(name="term")
	public List<String> getIncludedWordList() {
		return includedWords;
	}

	/**
	 * Replaces the list reference. The deprecated string setter later clears and refills whatever
	 * list was passed here.
	 */
	public void setIncludedWordList(List<String> includedWords) {
		this.includedWords = includedWords;
	}

 	@XmlElementWrapper
	@XmlElement(name="term")
	public List<String> getExcludedWordList() {
		return excludedWords;
	}

	public void setExcludedWordList(List<String> excludedWords) {
		this.excludedWords = excludedWords;
	}

	
	@XmlElementWrapper
	@XmlElement(name="ext")
	public List<String> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<String> extensions) {
		this.extensions = extensions;
	}

	
	@Deprecated
	@XmlTransient
	@Override
	public String getIncludedWords() {
		// Joins the terms with '\n' and no trailing separator, so [foo, bar] becomes "foo\nbar"
		// and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (String term : includedWords) {
			if (sb.length()!=0) {
				sb.append('\n');
			}
			sb.append(term);
		}
		return sb.toString();
	}

	@Deprecated
	@Override
	public void setIncludedWords(String includedWords) {
		// Splits on any run of CR and LF characters, so both Windows and Unix line ends work. Each
		// term is trimmed and blank ones are dropped; for example, " foo \r\n\r\nbar" gives [foo,
		// bar].
		String[] terms = includedWords.split("[\r\n]+");
		// Clears the list in place instead of creating a new one, so the previous terms are
		// replaced, not merged.
		this.includedWords.clear();
		for (String term : terms) {
			term = term.trim();
			if (term.length() != 0) {
				this.includedWords.add(term);
			}
		}
	}

	@Deprecated
	@XmlTransient
	@Override
	public String getExcludedWords() {
		// Same joining as getIncludedWords, applied to the excluded list.
		StringBuilder sb = new StringBuilder();
		for (String term : excludedWords) {
			if (sb.length()!=0) {
				sb.append('\n');
			}
			sb.append(term);
		}
		return sb.toString();
	}
	
	@Deprecated
	@Override
	public void setExcludedWords(String excludeWords) {
		// Same parsing as setIncludedWords, replacing the excluded list.
		String[] terms = excludeWords.split("[\r\n]+");
		this.excludedWords.clear();
		for (String term : terms) {
			term = term.trim();
			if (term.length() != 0) {
				this.excludedWords.add(term);
			}
		}
	}
}
