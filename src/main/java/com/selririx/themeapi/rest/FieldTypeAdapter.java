/*
 * Maps ThemeField.Type constants to the XML strings "text" and "date" and back, and throws
 * ThemeException for anything else.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeField;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class FieldTypeAdapter extends XmlAdapter<String, ThemeField.Type> {

	@Override
	public ThemeField.Type unmarshal(String v) throws Exception {
		if ("text".equals(v)) { 
			return ThemeField.Type.TEXT_TYPE;
		} else if ("date".equals(v)) {
			return ThemeField.Type.DATE_TYPE;
		} else {
			// Matching is case-sensitive, so "Text" or a null value also lands here.
			throw new ThemeException("Unknow field type " + v);
		}
	}

	@Override
	public String marshal(ThemeField.Type v) throws Exception {
		switch (v) {
		case TEXT_TYPE: return "text";
		case DATE_TYPE: return "date";
		// Reached by any Type constant other than TEXT_TYPE and DATE_TYPE.
		default: throw new ThemeException("Unknow field type " + v);
		}
	}

}
