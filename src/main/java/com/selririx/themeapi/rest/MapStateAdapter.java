/*
 * Converts ThemeMap.MapState to and from its exact constant name for XML, as given by
 * MapState.name().
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MapStateAdapter extends XmlAdapter<String, ThemeMap.MapState> {

	@Override
	public ThemeMap.MapState unmarshal(String v) throws Exception {
		try {
			return ThemeMap.MapState.valueOf(v);
		} catch (IllegalArgumentException ex) {
			// Rethrows valueOf's failure as ThemeException, so a misspelled or lowercase state
			// name is reported that way.
			throw new ThemeException("Unknow map state " + v);
		}		
	}

	@Override
	public String marshal(ThemeMap.MapState v) throws Exception {
		return v.name();
	}

}
