package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeField;
import com.selririx.themeapi.ThemeFilter;
import com.selririx.themeapi.data.FilterData;
import com.selririx.themeapi.data.MapSetupData;
import com.selririx.themeapi.data.SourceSetupData;
import com.selririx.themeapi.util.ReversibleHashMap;
import com.selririx.themeapi.util.ReversibleMap;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implementation of ThemeDataSource interface.
 *
 */
public class ThemeDataSourceImpl implements ThemeDataSource {

	/**
	 * Maps the index of each label in SourceSetupData.SOURCE_TYPES to its enum value; rget gives
	 * the reverse lookup used when a source is created.
	 */
	private static ReversibleMap<Integer,SourceType> SOURCE_TYPE_MAPPINGS = new ReversibleHashMap<Integer, SourceType>(); 
	
	static {
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.WWW_SOURCE), SourceType.WWW_SOURCE);
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.FTP_SOURCE), SourceType.FTP_SOURCE);
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.FILE_SOURCE), SourceType.FILE_SOURCE);
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.EMAIL_SOURCE), SourceType.EMAIL_SOURCE);
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.ODBC_SOURCE), SourceType.ODBC_SOURCE);
		SOURCE_TYPE_MAPPINGS.put(SourceSetupData.SOURCE_TYPES.indexOf(SourceSetupData.XML_SOURCE), SourceType.XML_SOURCE);
	}
	
	/**
	 * This is the data representing the data source.
	 */
	private SourceSetupData data;
	
	/**
	 * Create the object based on setupData object.
	 * @param data
	 */
	ThemeDataSourceImpl(SourceSetupData data) {
		this.data = data;
	}

	// initialize attributes
	ThemeDataSourceImpl(MapSetupData mapSetupData, String name, ThemeDataSource.SourceType type)
	{
		// The new source data is built from the map setup and then registered with it, so a source
		// made this way is owned by that map from construction on.
		data = new SourceSetupData(mapSetupData);
		data.setSourceName(name);
		// The stored source type is the integer index, not the enum; getSourceType translates it
		// back through the same map.
		data.setSourceType(SOURCE_TYPE_MAPPINGS.rget(type));
		mapSetupData.addSource(data); 
	}
	
	@Override
	public String toString()
	{
		return "source "+getName()+" of type "+getSourceType();
	}
	
	/**
	 * Get the filter object.
	 * @return Theme filter
	 */
	public ThemeFilter getFilter() {
		return new ThemeFilterImpl(data.getFilterData());
	}

	/**
	 * Get harvest depth.
	 * @return harvest depth.
	 */

	public int getHarvestDepth() {
		return data.getWWWHarvestDepth();
	}

	/**
	 * Set harvest depth.
	 */
	public void setHarvestDepth(int harvestDepth) {
		// The setup sends the depth of the source's own type (FTP, file or WWW), so all three are set.
		data.setWWWHarvestDepth(harvestDepth);
		data.setFtpHarvestDepth(harvestDepth);
		data.setFileHarvestDepth(harvestDepth);
	}

	/**
	 * Get stop words used for this source.
	 * @return list of stop words.
	 */
	public List<String> getStopWords() {
		return data.getStopWords();
	}

	/**
	 * Set stop words to use for this source. 
	 * @param stopWords list of stop words.
	 */
	public void setStopWords(List<String> stopWords) {
		Vector<String> v = new Vector<String>();
		v.addAll(stopWords);
		data.setStopWords(v);
	}

	/**
	 * Get harvest URL (site root URL for WWW Source, XML Source get document ID list service).
	 */
	public String getHarvestUrl() {
		// Only WWW and XML sources carry a harvest URL; every other type throws rather than
		// returning null, and null here means a WWW source with an empty site list.
		if(getSourceType()==SourceType.WWW_SOURCE) {
			if (data.getWWWSiteList().size()==0)
				return null; // no site list yet
			return (String) data.getWWWSiteList().get(0); // site root URL
		} else if(getSourceType()==SourceType.XML_SOURCE) {
			return data.getXMLWebServiceGetDocMethodURL();
		} else {
			throw new IllegalStateException("This method is only supported for WWW and XML sources");
		}
	}

	/**
	 * Set harvest URL (site root URL for WWW Source, XML Source get document ID list service)
	 */
	public void setHarvestUrl(String url) {
		if(getSourceType()==SourceType.WWW_SOURCE) {
			// The first entry of the site list is the site root; an empty list gets the URL
			// appended so index 0 exists, otherwise entry 0 is replaced and later entries are
			// kept.
			if (data.getWWWSiteList().size()==0) {
				data.getWWWSiteList().add(url);
			} else {
				data.getWWWSiteList().set(0, url); // site root URL
			}
		} else if(getSourceType()==SourceType.XML_SOURCE) {
			data.setXMLWebServiceGetDocMethodURL(url);
		} else {
			throw new IllegalStateException("This method is only supported for WWW and XML sources");
		}
	}
	
	/**
	 * Get name of source.
	 */
	public String getName() {
		return data.getSourceName();
	}

	/*

	 * Get document separator.
	 */
	public String getDocSeparator() {
		return data.getDocumentSeparatorKey();
	}
	
	/*

	 * Set document separator.
	 */
	public void setDocSeparator(String docSeparator) {
		data.setDocumentSeparatorKey(docSeparator);
	}


	/**
	 * Get source type.
	 */
	public SourceType getSourceType() {
		return SOURCE_TYPE_MAPPINGS.get(data.getSourceType());
	}
	
	/**
	 * Get file extensions to be processed.
	 */
	public List<String> getExtensions() {
		// Splitting on runs of CR or LF drops blank lines between entries; an empty stored string
		// still yields a list holding one empty string, and the returned list is fixed-size.
		String[] arr = data.getFilterData().getExtensions().split("[\r\n]+");
		return Arrays.asList(arr);
	}

	/**
	 * Set file extensions to be processed.
	 */
	public void setExtensions(List<String> extensions) {
		// Each entry is followed by FilterData.DELIMITER, e.g. ["pdf","doc"] becomes "pdf\ndoc\n",
		// which FilterData splits into its list.
		StringBuilder buf = new StringBuilder();
		for(String item:extensions) {
			buf.append(item);
			buf.append(FilterData.DELIMITER);
		}
		data.getFilterData().setExtensions(buf.toString());
	}

	/**
	 * Get include words.
	 */
	public List<String> getIncludeWords() {
		// Same CR/LF splitting as getExtensions.
		String[] arr = data.getFilterData().getIncludedWords().split("[\r\n]+");
		return Arrays.asList(arr);
	}

	/**
	 * Set include words.
	 */
	public void setIncludeWords(List<String> includeWords) {
		StringBuilder buf = new StringBuilder();
		for(String item:includeWords) {
			buf.append(item);
			buf.append(FilterData.DELIMITER);
		}
		data.getFilterData().setIncludedWords(buf.toString());
	}

	/**
	 * Get exclude words.
	 */
	public List<String> getExludeWords() {
		// Same splitting rule as getIncludeWords.
		String[] arr = data.getFilterData().getExcludedWords().split("[\r\n]+");
		return Arrays.asList(arr);
	}

	/**
	 * Set exclude words.
	 */
	public void setExludeWords(List<String> exludeWords) {
		StringBuilder buf =  new StringBuilder();
		for(String item:exludeWords) {
			buf.append(item);
			buf.append(FilterData.DELIMITER);
		}
		data.getFilterData().setExcludedWords(buf.toString());
	}

	/**
	 * Get the min number words before document gets processed.
	 */
	public int getMinimumWords() {
		return data.getFilterData().getMinimumWords();
	}

	/**
	 * Set the min number words before document gets processed.
	 */
	public void setMinimumWords(int minimumWords) {
		data.getFilterData().setMinimumWords(minimumWords);
	}

	/**
	 * Get the maximum number words before document gets processed.
	 */
	public int getMaximumWords() {
		return data.getFilterData().getMaximumWords();
	}

	/**
	 * Set the maximum number words before document gets processed.
	 */
	public void setMaximumWords(int maximumWords) {
		data.getFilterData().setMaximumWords(maximumWords);
	}

	/**
	 * Get the minimum number terms per document after it gets processed.
	 */
	public int getMinimumTerms() {
		return data.getFilterData().getMinimumTerms();
	}

	/**
	 * Set the minimum number terms per document after it gets processed.
	 */
	public void setMinimumTerms(int minimumTerms) {
		data.getFilterData().setMinimumTerms(minimumTerms);
	}

	/**
	 * Get the maximum number terms per document.
	 */
	public int getMaximumTerms() {
		return data.getFilterData().getMaximumTerms();
	}

	/**
	 * Set the maximum number terms per document.
	 */
	public void setMaximumTerms(int maximumTerms) {
		data.getFilterData().setMaximumTerms(maximumTerms);
	}

	/**
	 * Get the unique word ratio.
	 */
	public int getUniqueWordRatio() {
		return data.getFilterData().getUniqueWordRatio();
	}

	/**
	 * Set the unique word ratio.
	 */
	public void setUniqueWordRatio(int uniqueWordRatio) {
		data.getFilterData().setUniqueWordRatio(uniqueWordRatio);
	}

	/**
	 * Get the word to link ratio. 
	 */
	public int getWordToLinkRatio() {
		return data.getFilterData().getWordToLinkRatio();
	}

	/**
	 * Set the word to link ratio. 
	 */
	public void setWordToLinkRatio(int wordToLinkRatio) {
		data.getFilterData().setWordToLinkRatio(wordToLinkRatio);
	}

	/**
	 * Lazily filled from the setup XML on first use by newDocSet or docSetIterator; null means not
	 * yet parsed, not empty.
	 */
	private List<ThemeDocSet> docSetList = null;
	
	/* (non-Javadoc)
	 * @see com.selririx.themeapi.ThemeDataSource#newDocSet(java.lang.String)
	 */
	@Override
	public ThemeDocSet newDocSet(String type) {
		if(getSourceType()!=SourceType.XML_SOURCE)
			throw new ThemeException("This method is supported only for XML sources");
		
		// Parse first so a doc set added before any read is appended to the stored sets instead of
		// replacing them.
		if(docSetList==null)
			parseDocSetXml(); 
		
		ThemeDocSet docSet = new ThemeDocSetImpl(type);
		docSetList.add(docSet);
		return docSet;
	}

	/* (non-Javadoc)
	 * @see com.selririx.themeapi.ThemeDataSource#docSetIterator()
	 */
	@Override
	public Iterator<ThemeDocSet> docSetIterator() {
		if(getSourceType()!=SourceType.XML_SOURCE)
			throw new ThemeException("This method is supported only for XML sources");
		
		if(docSetList==null)
			parseDocSetXml(); 
		return docSetList.iterator();
	}

	/**
	 * Rebuilds docSetList from the stored setup XML, discarding any unsaved in-memory changes;
	 * blank or missing XML gives an empty list.
	 */
	void parseDocSetXml() {
		if(getSourceType()!=SourceType.XML_SOURCE)
			throw new ThemeException("This method is supported only for XML sources");

		try {
			List<ThemeDocSet> docSets = new LinkedList<ThemeDocSet>();
			
            // External entities are turned off before the builder is created, since features only
            // apply to builders made afterwards.
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the setup XML
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            String setupXml = data.getDocFieldListSetup();
            if(setupXml==null || setupXml.trim().length()==0) {
            	// no docSet specified
            	docSetList = docSets;
            	return;
            }
            StringReader reader = new StringReader(setupXml);
            Document setupDom = docBuilder.parse(new InputSource(reader));
            
            XPath xpath = XPathFactory.newInstance().newXPath();

            String docSetXpath = "//docs";
			// "//docs" finds docs elements at any depth, so nested or wrapped layouts are read as
			// well.
			NodeList docsNodes = (NodeList)xpath.evaluate(docSetXpath, setupDom, XPathConstants.NODESET);
			for(int i=0;i<docsNodes.getLength();i++) {
				Element docSetNode = (Element)docsNodes.item(i);
				String type = docSetNode.getAttribute("type");
				ThemeDocSet docSet = new ThemeDocSetImpl(type);
				docSets.add(docSet);
				
				String fieldXpath = "fields/field";
				NodeList fieldNodeList = (NodeList)xpath.evaluate(fieldXpath, docSetNode, XPathConstants.NODESET);
				for(int j=0;j<fieldNodeList.getLength();j++) {
					Element fieldNode = (Element) fieldNodeList.item(j);
					String fieldId = fieldNode.getAttribute("id");
					String name = fieldNode.getAttribute("name");
					boolean identity = "Y".equals(fieldNode.getAttribute("identity"));
					boolean analyze = "Y".equals(fieldNode.getAttribute("cluster"));
					boolean summarize = "Y".equals(fieldNode.getAttribute("summarize"));
					boolean cache = "Y".equals(fieldNode.getAttribute("cache"));
					boolean large = "Y".equals(fieldNode.getAttribute("large"));
					// A missing or non-numeric req_limit makes parseInt throw, and a value below 1
					// is rejected by setRequestLimit; either way the whole parse fails as a
					// ThemeException and docSetList stays unchanged.
					int reqLimit = Integer.parseInt(fieldNode.getAttribute("req_limit"));
					// Any type other than "date", including a missing attribute, is read as text.
					ThemeField.Type fieldType = "date".equals(fieldNode.getAttribute("type")) ? 
							ThemeField.Type.DATE_TYPE : ThemeField.Type.TEXT_TYPE; 
					
					ThemeField field = docSet.newField(fieldId);
					field.setType(fieldType);
					field.setAnalyzable(analyze);
					field.setCacheable(cache);
					field.setIdentity(identity);
					field.setDisplayName(name);
					field.setRequestLimit(reqLimit);
					field.setSummarizable(summarize);
					field.setLarge(large);
				}
				
				// getElementsByTagName searches all descendants, not just direct children, so doc
				// elements inside fields would also be collected.
				NodeList docNodeList = docSetNode.getElementsByTagName("doc");
				for(int j=0;j<docNodeList.getLength();j++) {
					Element docNode = (Element)docNodeList.item(j);
					String docId = docNode.getAttribute("id");
					docSet.addDocId(docId);
				}
			}
			
        	// Assigned only after every set parsed, so a failure leaves the previous list in
        	// place.
        	this.docSetList = docSets;
		} catch(Exception ex) {
			throw new ThemeException(ex);
		}
           
	}
	
	// escapes a value for use inside a single-quoted XML attribute
	private static String escapeXml(String value) {
		// The apostrophe must be escaped because the writer quotes attributes with single quotes;
		// ampersand goes first so the entities added afterwards are not escaped again.
		if(value==null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	/**
	 * Serializes docSetList back into the setup XML in the format parseDocSetXml reads; docSetList
	 * must already be loaded, as it is not parsed here.
	 */
	void updateDocSetXML() {
		if(getSourceType()!=SourceType.XML_SOURCE)
			throw new ThemeException("This method is supported only for XML sources");
		// The doc sets are wrapped in one element so that two or more still make one XML document.
		StringBuffer xml = new StringBuffer("<docSets>\n");
		Iterator<ThemeDocSet> it = docSetList.iterator();
		while(it.hasNext()) {
			ThemeDocSet docSet = it.next();
			// <docs type='Test1'>
			if(docSet.getType()!=null) {
				// A null type writes a docs element with no type attribute, which reads back as an
				// empty string rather than null.
				xml.append("<docs type='" + escapeXml(docSet.getType()) + "'>\n");
			} else {
				xml.append("<docs>\n");
			}
			// <fields>
			xml.append("<fields>");
			Iterator<ThemeField> fit = docSet.fieldIterator();
			while(fit.hasNext()) {
				ThemeField field = fit.next();
				//<field id='id' name='Id' type='text' identity='Y' cluster='Y' summarize='Y' cache='Y' large='N' req_limit='10'/>
				xml
				.append("<field id='")
				.append(escapeXml(field.getId()))
				.append("' name='")
				.append(escapeXml(field.getDisplayName()))
				.append("' type='")
				.append(field.getType()==ThemeField.Type.DATE_TYPE ? "date" : "text")
				.append("' identity='")
				.append(field.isIdentity() ? "Y" : "N") 
				.append("' cluster='")
				.append(field.isAnalyzable() ? "Y" : "N") 
				.append("' summarize='")
				.append(field.isSummarizable() ? "Y" : "N") 
				.append("' cache='")
				.append(field.isCacheable() ? "Y" : "N") 
				.append("' large='")
				.append(field.isLarge() ? "Y" : "N")
				.append("' req_limit='")
				.append(field.getRequestLimit())
				.append("'/>\n")
				;
			}
			// </fields>
			xml.append("</fields>");
			Iterator<String> dit = docSet.docIdIterator();
			while(dit.hasNext()) {
				String id = dit.next();
				xml
				.append("<doc id='")
				.append(escapeXml(id))
				.append("'/>\n")
				;
			}
			// </docs>
			xml.append("</docs>\n");
		}
		xml.append("</docSets>\n");
		data.setDocFieldListSetup(xml.toString());
	}

}
