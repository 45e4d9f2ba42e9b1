/*
 * Translates ThemeMapSetup.PunctuationAction to the lowercase XML tokens skip, no_change and
 * end_token and back. PunctuationActionRule uses it for its element text.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMapSetup;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class PunctuationActionAdapter extends XmlAdapter<String, ThemeMapSetup.PunctuationAction>{


	@Override
	public ThemeMapSetup.PunctuationAction unmarshal(String v) throws Exception {
		if ("skip".equals(v)) {
			return ThemeMapSetup.PunctuationAction.SKIP;
		} else if ("no_change".equals(v)) {
			return ThemeMapSetup.PunctuationAction.NO_CHANGE;
		} else if ("end_token".equals(v)) {
			return ThemeMapSetup.PunctuationAction.END_TOKEN;
		} else {
			// Matching is exact and case-sensitive, so "SKIP" or a null value ends up here.
			throw new ThemeException("Unknow Punctuation Action " + v);
		}
	}

	@Override
	public String marshal(ThemeMapSetup.PunctuationAction v) throws Exception {
		switch (v) {
		case SKIP: return "skip";
		case NO_CHANGE: return "no_change";
		case END_TOKEN: return "end_token";
		// Reached by any constant other than the three mapped above.
		default: throw new ThemeException("Unknow Punctuation Action " + v);
		}
	}

}
