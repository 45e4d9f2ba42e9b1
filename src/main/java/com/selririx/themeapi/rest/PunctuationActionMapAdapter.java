/*
 * Lets JAXB store a Character-to-PunctuationAction map as an <actions> list. marshal turns each
 * entry into a rule with a one-character string, and unmarshal turns each rule back into a HashMap
 * entry.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeMapSetup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class PunctuationActionMapAdapter extends XmlAdapter<PunctuationActionMap, Map<Character, ThemeMapSetup.PunctuationAction>> {

	@Override
	public PunctuationActionMap marshal(Map<Character, ThemeMapSetup.PunctuationAction> v) throws Exception {
		PunctuationActionMap myMap = new PunctuationActionMap();
		List<PunctuationActionRule> aList = myMap.getRules();
		// Rules follow the map's own iteration order.
		for (Map.Entry<Character, ThemeMapSetup.PunctuationAction> e : v.entrySet()) {
			aList.add(new PunctuationActionRule(String.valueOf(e.getKey()), e.getValue()));
		}
		return myMap;
	}

	@Override
	public Map<Character, ThemeMapSetup.PunctuationAction> unmarshal(PunctuationActionMap v) throws Exception {
		Map<Character, ThemeMapSetup.PunctuationAction> map = new HashMap<Character, ThemeMapSetup.PunctuationAction>();
		for (PunctuationActionRule e : v.getRules()) {
			// Only the first character of the char attribute is used, so "ab" is stored under 'a'.
			// A later rule for the same character overwrites an earlier one.
			map.put(e.getChar().charAt(0), e.getAction());
		}
		return map;
	}

}
