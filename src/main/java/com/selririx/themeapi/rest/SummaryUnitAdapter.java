/*
 * Maps the summary unit names words, sentences and phrases to and from the
 * ThemeMapSetup.SummaryUnit constants for JAXB.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMapSetup;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SummaryUnitAdapter extends XmlAdapter<String, ThemeMapSetup.SummaryUnit> {

	/**
	 * Case-sensitive and exact: any other text, including null, throws ThemeException.
	 */
	@Override
	public ThemeMapSetup.SummaryUnit unmarshal(String v) throws Exception {
		if ("words".equals(v)) {
			return ThemeMapSetup.SummaryUnit.SUMMARY_UNITS_WORDS;
		} else if ("sentences".equals(v)) {
			return ThemeMapSetup.SummaryUnit.SUMMARY_UNITS_SENTENCES;
		} else if ("phrases".equals(v)) {
			return ThemeMapSetup.SummaryUnit.SUMMARY_UNITS_PHRASES;
		} else {
			throw new ThemeException("Unknow Summary Unit " + v);
		}
	}

	@Override
	public String marshal(ThemeMapSetup.SummaryUnit v) throws Exception {
		// Produces the same three names unmarshal accepts, so values round-trip; another constant
		// throws ThemeException.
		switch(v) {
		case SUMMARY_UNITS_WORDS:
			return "words";
		case SUMMARY_UNITS_SENTENCES:
			return "sentences";
		case SUMMARY_UNITS_PHRASES:
			return "phrases";
		default:
			throw new ThemeException("Unknow Summary Unit " + v);
		}
	}
}
