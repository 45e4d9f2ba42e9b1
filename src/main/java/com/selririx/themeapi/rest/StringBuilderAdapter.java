package com.selririx.themeapi.rest;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps a StringBuilder to its text; a missing text unmarshals to an empty builder, never null.
 */
public class StringBuilderAdapter extends XmlAdapter<String, StringBuilder> {

	@Override
	public StringBuilder unmarshal(String v) throws Exception {
		return v == null ? new StringBuilder() : new StringBuilder(v);
	}

	@Override
	public String marshal(StringBuilder v) throws Exception {
		// A null builder gives null, so the value is left out rather than written as empty text.
		return v == null ? null : v.toString();
	}
}
