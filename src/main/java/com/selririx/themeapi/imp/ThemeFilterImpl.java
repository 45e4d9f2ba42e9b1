/*
 * Forwards every read and write straight to a FilterData, so changes show up in anything that
 * holds the same object. ThemeDataSourceImpl.getFilter builds a new wrapper around the source's
 * FilterData on each call. The word lists are stored as one newline-separated string, and the list
 * methods convert between that string and a List.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeFilter;
import com.selririx.themeapi.data.FilterData;

import java.util.ArrayList;
import java.util.List;

public class ThemeFilterImpl implements ThemeFilter {

	public ThemeFilterImpl(FilterData data) {
		this.data = data;
	}

	/**
	 * This object is shared, not copied; every setter changes the caller's FilterData.
	 */
	private FilterData data;
	
	@Override
	public int getMinWords() {
		return data.getMinimumWords();
	}

	@Override
	public int getMaxWords() {
		return data.getMaximumWords();
	}

	@Override
	public int getUniqueWordRatio() {
		return data.getUniqueWordRatio(); 
	}

	@Override
	public String getIncludedWords() {
		return data.getIncludedWords();
	}

	@Override
	public String getExcludedWords() {
		return data.getExcludedWords();
	}

	@Override
	public void setMinWords(int minWords) {
		data.setMinimumWords(minWords);
	}

	@Override
	public void setMaxWords(int maxWords) {
		data.setMaximumWords(maxWords);		
	}

	@Override
	public void setUniqueWordRatio(int uniqueWordRatio) {
		data.setUniqueWordRatio(uniqueWordRatio);		
	}

	@Override
	public void setIncludedWords(String includedWords) {
		data.setIncludedWords(includedWords);		
	}

	@Override
	public void setExcludedWords(String excludeWords) {
		data.setExcludedWords(excludeWords);		
	}

	@Override
	public List<String> getIncludedWordList() {
		// The string is split on runs of CR/LF, each piece is trimmed and blank pieces are
		// dropped. For example, " pdf \r\n\r\ndoc\n" gives ["pdf", "doc"], and an empty string
		// gives an empty list.
		String[] terms = data.getIncludedWords().split("[\r\n]+");
		List<String> list = new ArrayList<String>();
		for (String term : terms) {
			term = term.trim();
			if (term.length() == 0) {
				continue;
			}
			list.add(term);
		}
		return list;
	}

	@Override
	public void setIncludedWordList(List<String> includedWords) {
		// A newline goes only between entries, so ["a", "b"] becomes "a\nb" and an empty list
		// becomes "". Reading back gives the same list unless an entry is blank, has edge
		// whitespace or contains a line break.
		StringBuilder sb = new StringBuilder();
		for (String term : includedWords) {
			if (sb.length() != 0) {
				sb.append('\n');
			}
			sb.append(term);
		}
		data.setIncludedWords(sb.toString());
	}

	@Override
	public List<String> getExcludedWordList() {
		// This uses the same split, trim and drop rules as getIncludedWordList.
		String[] terms = data.getExcludedWords().split("[\r\n]+");
		List<String> list = new ArrayList<String>();
		for (String term : terms) {
			term = term.trim();
			if (term.length() == 0) {
				continue;
			}
			list.add(term);
		}
		return list;
	}

	@Override
	public void setExcludedWordList(List<String> excludedWords) {
		// This uses the same joining rule as setIncludedWordList.
		StringBuilder sb = new StringBuilder();
		for (String term : excludedWords) {
			if (sb.length() != 0) {
				sb.append('\n');
			}
			sb.append(term);
		}
		data.setExcludedWords(sb.toString());
	}
	
}
