/*
 * Converts between Boolean values and the XML strings "Y" and "N".
 */
package com.selririx.themeapi.rest;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class BooleanAdapter extends XmlAdapter<String, Boolean> {
	
	@Override
	public Boolean unmarshal(String v) throws Exception {
		// Matching is exact, so "y" or "yes" yields null.
		return "Y".equals(v) ? Boolean.TRUE : "N".equals(v) ? Boolean.FALSE : null;
	}

	@Override
	public String marshal(Boolean v) throws Exception {
		return v == null ? null : (v ? "Y" : "N");
	}
	
	
}
