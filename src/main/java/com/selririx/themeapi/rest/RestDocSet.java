/*
 * JAXB-bound <docs> element implementing ThemeDocSet. It carries a type, the settings for fetching
 * document ids (URL, FetchFormat, XPath), a wrapped list of field definitions, and documents given
 * either as <doc> elements or as one <ids> text of newline-separated ids. addDocId appends to that
 * text, and docIdIterator and getDocs read it back. newField and fieldIterator share the same
 * fields list, so fields created through the ThemeField interface are also serialized.
 */
package com.selririx.themeapi.rest;

import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="docs")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDocSet implements ThemeDocSet {

	@XmlAttribute
	private String type;

	@XmlAttribute
	private String docIdFetchUrl;
	
	@XmlAttribute
	private FetchFormat docIdFetchFormat;

	@XmlAttribute
	private String docIdXPath;

	@XmlElementWrapper
	@XmlElement(name="field")
	private List<RestField> fields = new ArrayList<RestField>();

	@XmlElement(name="doc")
	private List<RestDoc> docs = new ArrayList<RestDoc>();
	
	/**
	 * Document ids joined by '\n'; for example, ids a and b are stored as "a\nb".
	 */
	@XmlElement(name="ids")
	@XmlJavaTypeAdapter(StringBuilderAdapter.class)
	private StringBuilder ids = new StringBuilder();

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public List<RestField> getFields() {
		return fields;
	}
	
	public List<RestDoc> getDocs() {
		// Any added ids take precedence here: each newline-separated id becomes a new RestDoc, and
		// the <doc> list is ignored.
		if (ids.length()!=0) {
			String[] tokens = ids.toString().split("\n");
			List<RestDoc> list = new ArrayList<RestDoc>(tokens.length);
			for (String token : tokens) {
				list.add(new RestDoc(token));
			}
			return list;
		}
		return docs;
	}

	@Override
	public Iterator<String> docIdIterator() {
		return new Iterator<String>() {
			
			// The tokenizer works on the ids text as it stands when the iterator is created, and
			// it skips empty tokens.
			private StringTokenizer st = new StringTokenizer(ids.toString(),"\n");

			@Override
			public boolean hasNext() {
				return st.hasMoreTokens();
			}

			@Override
			public String next() {
				return st.nextToken();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public void addDocId(String docId) {
		// The separator goes only between ids, so adding a and then b gives "a\nb".
		if (ids.length()!=0) {
			ids.append('\n');
		}
		ids.append(docId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Iterator<ThemeField> fieldIterator() {
		// Casts twice through the raw type because Iterator<RestField> is not an
		// Iterator<ThemeField>. Every element is a RestField, which implements ThemeField.
		return (Iterator<ThemeField>)(Iterator)fields.iterator();
	}

	@Override
	public ThemeField newField(String id) {
		RestField field = new RestField(id);
		fields.add(field);
		return field;
	}

	@Override
	public void setDocIdFetchUrl(String url) {
		this.docIdFetchUrl = url;
	}

	public String getDocIdFetchUrl() {
		return docIdFetchUrl;
	}

	@Override
	public void setDocIdFetchFormat(FetchFormat format) {
		this.docIdFetchFormat = format;
	}

	public FetchFormat getDocIdFetchFormat() {
		return docIdFetchFormat;
	}

	@Override
	public void setDocIdXPath(String xpath) {
		this.docIdXPath = xpath;
	}

	public String getDocIdXPath() {
		return docIdXPath;
	}	
}
