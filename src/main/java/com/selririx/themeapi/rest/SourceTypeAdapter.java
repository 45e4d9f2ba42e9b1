/*
 * Converts between the lowercase source type names used in the XML and the
 * ThemeDataSource.SourceType constants, in both directions.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeException;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SourceTypeAdapter extends XmlAdapter<String, ThemeDataSource.SourceType> {

	/**
	 * Matching is exact and case-sensitive, so "XML", a null value or any unlisted name throws
	 * ThemeException instead of returning null.
	 */
	@Override
	public ThemeDataSource.SourceType unmarshal(String v) throws Exception {
		if ("xml".equals(v)) {
			return ThemeDataSource.SourceType.XML_SOURCE;
		} else if ("www".equals(v)) {
			return ThemeDataSource.SourceType.WWW_SOURCE;
		} else if ("email".equals(v)) {
			return ThemeDataSource.SourceType.EMAIL_SOURCE;
		} else if ("ftp".equals(v)) {
			return ThemeDataSource.SourceType.FTP_SOURCE;
		} else if ("file".equals(v)) {
			return ThemeDataSource.SourceType.FILE_SOURCE;
		} else if ("odbc".equals(v)) {
			return ThemeDataSource.SourceType.ODBC_SOURCE;
		} else {
			throw new ThemeException("Unknow source type " + v);
		}
	}

	@Override
	public String marshal(ThemeDataSource.SourceType v) throws Exception {
		// Each of the six names is the inverse of unmarshal, so a value read and written again
		// comes back unchanged; any other constant throws ThemeException.
		switch(v) {
		case XML_SOURCE:
			return "xml";
		case WWW_SOURCE:
			return "www";
		case EMAIL_SOURCE:
			return "email";
		case FTP_SOURCE:
			return "ftp";
		case FILE_SOURCE:
			return "file";
		case ODBC_SOURCE:
			return "odbc";
		default:
			throw new ThemeException("Unknow source type " + v);
		}
	}
}
