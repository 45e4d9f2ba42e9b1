/*
 * Holds one document set: a type label, an ordered list of document ids and an ordered list of
 * fields. ThemeDataSourceImpl.parseDocSetXml fills it through newField and addDocId, and
 * updateDocSetXML reads it back through the two iterators. Both lists keep insertion order, so the
 * XML is written in the order the ids and fields were added.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeField;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of ThemeDocSet interface.
 *
 */
public class ThemeDocSetImpl implements ThemeDocSet {

	ThemeDocSetImpl(String type) {
		this.type = type;
	}
	
	private String type;
	@Override
	public String getType() {
		return type;
	}
	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Duplicate ids are kept as separate entries.
	 */
	private List<String> docIds = new LinkedList<String>();
	
	@Override
	public Iterator<String> docIdIterator() {
		return docIds.iterator();
	}

	@Override
	public void addDocId(String docId) {
		docIds.add(docId);
	}

	private List<ThemeField> fields = new LinkedList<ThemeField>();
	
	@Override
	public Iterator<ThemeField> fieldIterator() {
		return fields.iterator();
	}

	/**
	 * Ids are not checked for duplicates, so two calls with the same id add two separate fields.
	 */
	@Override
	public ThemeField newField(String id) {
		// The field joins the set before the caller configures it, so the set sees every later
		// change to the returned object.
		ThemeField field = new ThemeFieldImpl(id);
		fields.add(field);
		return field;
	}

	@Override
	public void setDocIdFetchUrl(String url) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setDocIdFetchFormat(FetchFormat format) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setDocIdXPath(String xpath) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
