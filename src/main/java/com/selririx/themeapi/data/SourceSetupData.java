package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class encapsulates the data needed for harvesting a source.
 *
 *
 */

public class SourceSetupData
    implements MessageHandler, Encodable, Observable
{

    private static final Log log = LogFactory.getLog(SourceSetupData.class);

    // Interest constants
    public static final int NAME_INTEREST            = 1;
    public static final int SCHEDULE_INTEREST        = 2;
    public static final int TYPE_INTEREST            = 4;
    public static final int FILTER_INTEREST          = 8;
    public static final int FIELD_ID_INTEREST        = 16;   
    public static final int URL_INTEREST             = 32;     

    // String representations of common attributes 
    public static final String EMAIL_ADDRESS            = "EMAIL_ADDRESS";
    public static final String PROCESS_ATTACHMENTS      = "PROCESS_ATTACHMENTS";
    public static final String PROCESS_BODY             = "PROCESS_BODY";
    public static final String EMAIL_ACCEPT_FROM        = "EMAIL_ACCEPT_FROM";
    public static final String EMAIL_INCLUSION_LIST     = "EMAIL_INCLUSION_LIST";
    public static final String EMAIL_EXCLUSION_LIST     = "EMAIL_EXCLUSION_LIST";
    public static final String XML_SERVICE_GET_DOC_METHOD_URL  = "XML_SERVICE_GET_DOC_METHOD_URL"; 
    public static final String XML_SERVICE_USER_NAME           = "XML_SERVICE_USER_NAME";
    public static final String XML_SERVICE_PASSWORD_NAME       = "XML_SERVICE_PASSWORD_NAME";
    public static final String XML_SERVICE_REQUEST_XSLT        = "XML_SERVICE_REQUEST_XSLT";
    public static final String XML_SERVICE_RESPONSE_XSLT       = "XML_SERVICE_RESPONSE_XSLT";
    public static final String XML_DOC_FIELD_LIST_SETUP        = "XML_DOC_FIELD_LIST_SETUP";
    public static final String MULTI_DOC_FILES          = "MULTI_DOC_FILES";
    public static final String DOCUMENT_SEPARATOR       = "DOCUMENT_SEPARATOR";
    public static final String FIELD_IDENTIFIER         = "FIELD_IDENTIFIER";
    public static final String FILE_FILE_LIST           = "FILE_FILE_LIST";
    public static final String FILE_HARVEST_DEPTH       = "FILE_HARVEST_DEPTH";
    public static final String FORMAT_CONVERTER         = "FORMAT_CONVERTER";
    public static final String FILTER                   = "FILTER";
    public static final String FTP_SERVER               = "FTP_SERVER";
    public static final String USER_NAME                = "USER_NAME";
    public static final String PASSWORD                 = "PASSWORD";
    public static final String FTP_FILE_LIST            = "FTP_FILE_LIST";
    public static final String FTP_HARVEST_DEPTH        = "FTP_HARVEST_DEPTH";
    public static final String FTP_USER_NAME            = "FTP_USER_NAME";
    public static final String FTP_PASSWORD             = "FTP_PASSWORD";
    public static final String FTP_USE_PROXY            = "FTP_USE_PROXY";
    public static final String FTP_PROXY_SERVER         = "FTP_PROXY_SERVER";
    public static final String FTP_PROXY_PORT           = "FTP_PROXY_PORT";
    public static final String FTP_PORT                 = "FTP_PORT";
     public static final String SOURCE_NAME              = "SOURCE_NAME";
    public static final String SOURCE_TYPE              = "SOURCE_TYPE";
    public static final String SITE_LIST                = "SITE_LIST";
    public static final String HARVEST_DEPTH            = "HARVEST_DEPTH";
    public static final String CONSTRAIN_PATH           = "CONSTRAIN_PATH";
    public static final String HARVEST_PATH             = "HARVEST_PATH";
    public static final String WWW_FOLLOW_DOMAINS       = "WWW_FOLLOW_DOMAINS";
    public static final String WWW_DOMAINS              = "WWW_DOMAINS";
    public static final String WWW_USER_NAME            = "WWW_USER_NAME";
    public static final String WWW_PASSWORD             = "WWW_PASSWORD";
    public static final String WWW_USE_PROXY            = "WWW_USE_PROXY";
    public static final String WWW_PROXY_SERVER         = "WWW_PROXY_SERVER";
    public static final String WWW_PROXY_PORT           = "WWW_PROXY_PORT";
    public static final String UPDATE_SCHEDULE          = "UPDATE_SCHEDULE";
    public static final String STOP_WORDS               = "STOP_WORDS";
    public static final String EXCLUDE_NUMERIC          = "EXCLUDE_NUMERIC";
    public static final String EXCLUDE_ALPHANUMERIC     = "EXCLUDE_ALPHANUMERIC";
    public static final String EXCLUDE_GENETIC_SEQUENCES = "EXCLUDE_GENETIC_SEQUENCES";
    public static final String PUNCTUATION_MAPPING      = "PUNCTUATION_MAPPING";

    // Source types
    public static final String WWW_SOURCE       = "World Wide Web (WWW)";
    public static final String FTP_SOURCE       = "File Transfer Protocol (FTP)";
    public static final String FILE_SOURCE      = "Local File";
    public static final String EMAIL_SOURCE     = "E-mail";
    public static final String ODBC_SOURCE      = "ODBC Source";
    public static final String XML_SOURCE       = "XML Source";
    public static final Vector SOURCE_TYPES     = new Vector ();
    static
    {
        SOURCE_TYPES.addElement (WWW_SOURCE);
        SOURCE_TYPES.addElement (FTP_SOURCE);
        SOURCE_TYPES.addElement (FILE_SOURCE);
        SOURCE_TYPES.addElement (EMAIL_SOURCE);
        SOURCE_TYPES.addElement (ODBC_SOURCE);
        SOURCE_TYPES.addElement (XML_SOURCE);
    }

    // File formats 
    public static final String DONT_BREAK_APART     = "Do not break apart harvested files";
    public static final String BREAK_AT_KEYWORD     = "Break files into separate documents whenever the following text is found:";
    public static final String INSO_CONVERTER       = "INSO";
    private static final Vector FORMAT_CONVERTERS   = new Vector ();
    static
    {
        FORMAT_CONVERTERS.addElement (INSO_CONVERTER);
    }

    // Email Accept Options
    public static final String ACCEPT_ALL               = "Accept E-mail from everyone";
    public static final String ACCEPT_SUBSCRIBERS       = "Accept E-mail from subscribers";
    public static final String ACCEPT_ADDRESSES         = "Accept E-mail from addresses in this list:";
    private static final Vector EMAIL_ACCEPT_OPTIONS    = new Vector ();
    static
    {
        EMAIL_ACCEPT_OPTIONS.addElement (ACCEPT_ALL);
        EMAIL_ACCEPT_OPTIONS.addElement (ACCEPT_SUBSCRIBERS);
        EMAIL_ACCEPT_OPTIONS.addElement (ACCEPT_ADDRESSES);
    }

    // Default values and options
    private static final String DEFAULT_FIELD_ID        = "Generic: Title, Date, Body";
    public static final String STATIC                   = "Static";
    public static final String DYNAMIC                  = "Dynamic";
    public static final String ANY_DOMAIN               = "Follow links to new domains";
    public static final String INITIAL_DOMAIN           = "Constrain harvest to the initial domain";
    public static final String LISTED_DOMAINS           = "Constrain harvest to the following domains:";
    public static final String PUNCTUATION_SKIP         = "Skip";
    public static final String PUNCTUATION_NO_CHANGE    = "No Change";
    public static final String PUNCTUATION_END_TOKEN    = "End of Token";
    private static final Vector PUNCTUATION_OPTIONS     = new Vector ();
    static
    {
        PUNCTUATION_OPTIONS.addElement (PUNCTUATION_SKIP);
        PUNCTUATION_OPTIONS.addElement (PUNCTUATION_NO_CHANGE);
        PUNCTUATION_OPTIONS.addElement (PUNCTUATION_END_TOKEN);
    }

    /**
     * Default Constructor.
     */
    public SourceSetupData ()
    {
        clear ();
    }

    /**
     * Constructor.
     */
    public SourceSetupData (MapSetupData parent)
    {
        // The parent is set before clear, and clear leaves it unchanged, so a later setSourceName
        // can report the name change to this parent.
        setParent (parent);
        clear ();
    }

    /**
     * Protocol Conversion Constructor.
     */
    public SourceSetupData (DataInputStream is)
        throws MalformedDataException
    {
        // Decode first resets every field through clear, so this constructor needs no separate
        // initialisation.
        decode (is);
    }

    /**
     * Initialize the Data Manager.
     */
    public void clear ()
    {
        log.debug ("SourceSetupData.clear");

        // Initialize default source type (used to determine which other fields are valid)
        m_sourceName = "New Source";
        // Source types are stored as positions in SOURCE_TYPES, so changing the order of that
        // vector changes the ints written by encode and breaks streams that are already stored.
        m_sourceType = SOURCE_TYPES.indexOf (WWW_SOURCE);

        // Initialize default www fields
        m_wwwSiteList = new Vector ();
        m_wwwSiteList.addElement ("http://");
        m_wwwHarvestDepth = 1;
        m_wwwUsePath = false;
        m_wwwHarvestPath = new String ();
        m_wwwDomains = new Vector ();
        m_wwwUserName = new String ();
        m_wwwPassword = new String ();
        m_wwwProxyServer = new String ();
        m_wwwProxyPort = new String ();

        // Initialize default ftp fields
        m_ftpServerAddress = "";
        m_ftpUserName = "";
        m_ftpPassword = "";
        m_ftpFileAndDirectoryList = new Vector ();
        m_ftpFileAndDirectoryList.addElement ("ftp://");
        m_ftpHarvestDepth = 1;
        m_ftpProxyServer = "";
        m_ftpProxyPort = "";
        m_ftpPort = "";

        // Initialize default file fields
        m_fileFileAndDirectoryList = new Vector();
        m_fileFileAndDirectoryList.addElement("file://");
        m_fileHarvestDepth = 1;

        // Initialize default email fields
        m_emailAddress = "Undefined Address";
        m_processEmailBody = true;
        m_processEmailAttachments = false;
        m_emailAcceptFrom = EMAIL_ACCEPT_OPTIONS.indexOf (ACCEPT_ALL);
        m_emailInclusionList = new Vector ();
        m_emailExclusionList = new Vector ();

        // Initialize default XML fields
        m_xmlWebServiceGetDocMethodURL = "";
        m_xmlWebServiceUserName = "";
        m_xmlWebServicePassword = "";
        m_xmlWebServiceRequestXSLT = "";
        m_xmlWebServiceResponseXSLT = "";
        m_xmlDocFieldListSetup = "";

        // Initialize default advanced fields
        m_fileConverter = FORMAT_CONVERTERS.indexOf (INSO_CONVERTER);
        m_filterData = new FilterData ();
        m_separateMultipleDocs = DONT_BREAK_APART;
        m_documentSeparatorKey = "";
        m_fieldIdentifier = DEFAULT_FIELD_ID;
        // The default schedule is given this object as its parent; setUpdateSchedule repeats this
        // for each replacement.
        m_updateSchedule = new ScheduleEvent ();
        m_updateSchedule.setParent (this);

        // Initialize default taxonomy fields
        m_stopWords = new Vector ();
        m_excludeNumericTerms = true;
        m_excludeAlphanumericTerms = true;
        m_excludeGeneticSequences = true;
        // Punctuation characters and actions are parallel arrays and must stay the same length;
        // both start empty.
        m_punctuationCharacters = new char[0];
        m_punctuationActions = new int[0];
    }

    /**
     * The handler for handling messages.  This is the entry point for
     * handling all messages.  
     *
     * @param message Incoming message.
     */
    public void handleMessage (Message message)
    {
        assert false : "handle message not implemented" ;
    }



    
    /**
     * Accessor for the source name.
     * @returns The name given to the source (e.g., "Media Plant Site")
     */
    public String getSourceName ()
    {
        return m_sourceName;
    }

    /**
     * Accessor for the parent configuration.
     * @returns The parent configuration hierarchy (Map)
     */
    public MapSetupData getParent()
    {
         return m_parent;
    }
    
    /**
     * Accessor for the source type.
     * @returns The type of source (e.g., WWW, FTP, FILE)
     */
    public int getSourceType ()
    {
        return m_sourceType;
    }


    /**
     * Accessor for the source type as a string.
     * @returns The type of source as a string (e.g., WWW, FTP, FILE)
     *          The String representation just helps us keep a reference and
     *          faciliates swithching the order of the source types.
     */
    public String getSourceTypeAsString ()
    {
        // The int type is an index into SOURCE_TYPES; values outside 0 to 5, including -1, throw
        // ArrayIndexOutOfBoundsException.
        return (String)SOURCE_TYPES.elementAt (getSourceType ());
    }
    
    // WWW accessors

    /**
     * Accessor for the www sites.
     * @returns A vector of the sites
     */
    public Vector getWWWSiteList ()
    {
        return m_wwwSiteList;
    }

    /**
     * Return the current site list as a string of site names separated by newline characters.
     */
    public String getWWWSiteListAsString ()
    {
        return vectorAsString (getWWWSiteList ());
    }

    /**
     * Accessor for the harvest depth.
     * @returns The number of levels to harvest for a www site
     */
    public int getWWWHarvestDepth ()
    {
        return m_wwwHarvestDepth;
    }

    /**
     * Return the www harvest depth as an easy-to-read string.
     */
    public String getWWWHarvestDepthAsString ()
    {
        String result = new String ();
        int depth = getWWWHarvestDepth ();
        if (depth == 1)
            result = "1 level";
        else
            result = depth + " levels";
        return result;
    }
    
    /**
     * Accessor for the flag indicating that the harvest path should be used.
     * @returns true if the path in the harvest specification should be used to constain the harvest
     */
    public boolean getWWWUsePath ()
    {
        return m_wwwUsePath;
    }

    /**
     * Accessor for the harvest path.
     * @returns The harvest path
     */
    public String getWWWHarvestPath ()
    {
        return m_wwwHarvestPath;
    }

    /**
     * Accessor for the set of permissable domains.
     * @returns A vector containing the list of domains that may be harvested
     */
    public Vector getWWWDomains ()
    {
        return m_wwwDomains;
    }

    /**
     * Return the current list of www domains as a string of domain names separated by newline characters.
     */
    public String getWWWDomainsAsString ()
    {
        return vectorAsString (getWWWDomains ());
    }

    /**
     * Returns a short descriptor for how links to new domains should be followed:
     * ANY_DOMAIN if the list is the single wildcard, LISTED_DOMAINS if it lists domains,
     * otherwise INITIAL_DOMAIN.
     */
    public String getWWWFollowDomainsAsString ()
    {
        if (m_wwwDomains != null &&
            m_wwwDomains.size () > 0)
            return m_wwwDomains.size () == 1 && "*".equals (m_wwwDomains.elementAt (0)) ? ANY_DOMAIN : LISTED_DOMAINS;
        else
            return INITIAL_DOMAIN;
    }

    /**
     * Accessor for the user name if required to harest the site.
     * @returns The user name.
     */
    public String getWWWUserName ()
    {
        return m_wwwUserName;
    }

    /**
     * Accessor for the password if required to harest the site.
     * @returns The password.
     */
    public String getWWWPassword ()
    {
        return m_wwwPassword;
    }

    /**
     * Accessor for the proxy server if access to the site requires one.
     * @returns The name of the proxy server.
     */
    public String getWWWProxyServer ()
    {
        return m_wwwProxyServer;
    }

    /**
     * Accessor for the proxy port number if access to the site requires one.
     * @returns The string containing the proxy port number.
     */
    public String getWWWProxyPort ()
    {
        return  m_wwwProxyPort;
    }

    // FTP accessors

    /**
     * Accessor for the FTP server address.
     * @returns FTP server address
     */
    public String getFtpServerAddress ()
    {
        return m_ftpServerAddress;
    }

    /**
     * Accessor for the user name if required to log in to the site.
     * @returns The user name.
     */
    public String getFtpUserName ()
    {
        return m_ftpUserName;
    }

    /**
     * Accessor for the password if required to log in to the site.
     * @returns The password.
     */
    public String getFtpPassword ()
    {
        return m_ftpPassword;
    }

    /**
     * Accessor for the list of files or directories to harvest on the FTP server.
     * @returns The vector containing the files and/or directories.
     */
    public Vector getFtpFileAndDirectoryList ()
    {
        return m_ftpFileAndDirectoryList;
    }

    /**
     * Return the current list of ftp sites as a string of site names separated by newline characters.
     */
    public String getFtpFileAndDirectoryListAsString ()
    {
        return vectorAsString (getFtpFileAndDirectoryList ());
    }

    /**
     * Accessor for the harvest depth.
     * @returns The number of levels to harvest for a ftp site
     */
    public int getFtpHarvestDepth ()
    {
        return m_ftpHarvestDepth;
    }

    /**
     * Return the ftp harvest depth as an easy-to-read string.
     */
    public String getFtpHarvestDepthAsString ()
    {
        String result = new String ();
        int depth = getFtpHarvestDepth ();
        if (depth == 1)
            result = "1 level";
        else
            result = depth + " levels";
        return result;
    }
    /**
     * Accessor for the proxy server if access to the FTP server to be harvested
     * requires one.
     * @returns The name of the proxy server.
     */
    public String getFtpProxyServer ()
    {
        return  m_ftpProxyServer;
    }

    /**
     * Accessor for the proxy port number if access to the FTP server to be harvested
     * requires one.
     * @returns The string containing the proxy port number.
     */
    public String getFtpProxyPort ()
    {
        return  m_ftpProxyPort;
    }

    /**
     * Accessor for the FTP port number.
     * @returns The string containing the FTP port number.
     */
    public String getFtpPort ()
    {
        return  m_ftpPort;
    }

    // FILE ACCESSORS

    /**
     * Accessor for the list of files or directories to harvest from the local
     * file system.
     * @returns The vector containing the files and/or directories.
     */
    public Vector getFileFileAndDirectoryList ()
    {
        return m_fileFileAndDirectoryList;
    }

    /**
     * Return the current list of files as a string of file names separated by newline characters.
     */
    public String getFileFileAndDirectoryListAsString ()
    {
        return vectorAsString (getFileFileAndDirectoryList ());
    }


    /**
     * Accessor for the harvest depth.
     * @returns The number of sub-directories to harvest for a local file list
     */
    public int getFileHarvestDepth ()
    {
        return m_fileHarvestDepth;
    }

    /**
     * Return the file harvest depth as an easy-to-read string.
     */
    public String getFileHarvestDepthAsString ()
    {
        String result = new String ();
        int depth = getFileHarvestDepth ();
        if (depth == 1)
            result = "1 level";
        else
            result = depth + " levels";
        return result;
    }

    // EMAIL accessors

    /**
     * Accessor for the address to which the source emails will be sent.
     */
    public String getEmailAddress ()
    {
        return m_emailAddress;
    }

    /**
     * Accessor for the flag indicating whether the email body text is to be
     * processed.
     */
    public boolean getProcessEmailBody ()
    {
        return m_processEmailBody;
    }

    /**
     * Accessor for the flag indicating whether the attachments to the email
     * text is to be processed.
     */
    public boolean getProcessEmailAttachments ()
    {
        return m_processEmailAttachments;
    }

    /**
     * Accessor for the setting controlling who to accept emails from.  This
     * setting is a number indicating the index of the selected option in the
     * vector of possible options.
     */
    public int getEmailAcceptFrom ()
    {
        return m_emailAcceptFrom;
    }

    /**
     * Accessor for the setting controlling who to accept emails from.   Returns
     * the current option as a string.
     * @see getEmailAcceptFrom ();
     */
    public String getEmailAcceptFromAsString ()
    {
        // Throws for any value outside 0 to 2, such as the -1 stored for unknown accept text.
        return (String)EMAIL_ACCEPT_OPTIONS.elementAt (getEmailAcceptFrom ());
    }


    /**
     * Accessor for the list of email addresses whose messages will always be accepted.
     */
    public Vector getEmailInclusionList ()
    {
        return m_emailInclusionList;
    }

    /**
     * Return the current inclusion list as a string of addresses separated by newline characters.
     */
    public String getEmailInclusionListAsString ()
    {
        return vectorAsString (getEmailInclusionList ());
    }

    /**
     * Accessor for the list of email addresses whose messages will always be rejected.
     */
    public Vector getEmailExclusionList ()
    {
        return m_emailExclusionList;
    }


    /**
     * Return the current exclusion list as a string of addresses separated by newline characters.
     */
    public String getEmailExclusionListAsString ()
    {
        return vectorAsString (getEmailExclusionList ());
    }

    // XML accessors

    public String getXMLWebServiceGetDocMethodURL ()
    {
        return m_xmlWebServiceGetDocMethodURL;
    }

    public String getXMLWebServiceUserName ()
    {
        return m_xmlWebServiceUserName;
    }

    public String getXMLWebServicePassword ()
    {
        return m_xmlWebServicePassword;
    }

    public String getXMLWebServiceRequestXSLT ()
    {
        return m_xmlWebServiceRequestXSLT;
    }

    public String getXMLWebServiceResponseXSLT ()
    {
        return m_xmlWebServiceResponseXSLT;
    }

    public String getDocFieldListSetup ()
    {
        return m_xmlDocFieldListSetup;
    }

    public void setXMLWebServiceGetDocMethodURL (String value)
    {
        m_xmlWebServiceGetDocMethodURL = value;
    }

    public void setXMLWebServiceUserName (String value)
    {
        m_xmlWebServiceUserName = value;
    }

    public void setXMLWebServicePassword (String value)
    {
        m_xmlWebServicePassword = value;
    }

    public void setXMLWebServiceRequestXSLT (String value)
    {
        m_xmlWebServiceRequestXSLT = value;
    }

    public void setXMLWebServiceResponseXSLT (String value)
    {
        m_xmlWebServiceResponseXSLT = value;
    }

    public void setDocFieldListSetup (String value)
    {
        m_xmlDocFieldListSetup = value;
    }


    // Advanced Accessors

    /**
     * Accessor for the file converter
     * @returns The file converter to use for the source
     */
    public int getFileConverter ()
    {
        return m_fileConverter;
    }

    /**
     * Accessor for the file converter as a string
     * @returns The file converter as a string for the source
     */
    public String getFileConverterAsString ()
    {
        // FORMAT_CONVERTERS holds one entry, so any value other than 0 throws here.
        return (String)FORMAT_CONVERTERS.elementAt (getFileConverter ());
    }

    /**
     * Accessor for the filter
     * @returns The filter applied to the source
     */
    public FilterData getFilterData()
    {
        return m_filterData;
    }

    /**
     * Accessor for the option indicating if multiple documents should be separated
     * @returns DONT_BREAK_APART or BREAK_AT_KEYWORD
     */
    public String getSeparateMultipleDocs ()
    {
        return m_separateMultipleDocs;
    }


    /**
     * Accessor for the key indicating where one document stops and the next begins
     * @returns The string to separate documents
     */
    public String getDocumentSeparatorKey ()
    {
        return m_documentSeparatorKey;
    }


    /**
     * Accessor for the field identifier
     * @returns The field identifier.
     */
    public String getFieldIdentifier ()
    {
        return m_fieldIdentifier;
    }


    /**
     * Accessor for the schedule for updating the source
     * @returns The update schedule
     */
    public ScheduleEvent getUpdateSchedule ()
    {
        return m_updateSchedule;
    }


    /**
     * Accessor for the stop words
     * @returns The list of defined stop words
     */
    public Vector getStopWords ()
    {
        return m_stopWords;
    }

    /**
     * Return the current stop words as a string of words separated by newline characters.
     */
    public String getStopWordsAsString ()
    {
        return vectorAsString (getStopWords ());
    }


    /**
     * Accessor for the flag indicating whether numeric terms should be excluded
     * @returns true if numeric terms should be excluded
     */
    public boolean getExcludeNumericTerms ()
    {
        return m_excludeNumericTerms;
    }


    /**
     * Accessor for the flag indicating whether alphanumeric terms should be excluded
     * @returns true if alphanumeric terms should be excluded
     */
    public boolean getExcludeAlphanumericTerms ()
    {
        return m_excludeAlphanumericTerms;
    }


    /**
     * Accessor for the flag indicating whether genetic sequences terms should be excluded
     * @returns true if genetic sequences should be excluded
     */
    public boolean getExcludeGeneticSequences ()
    {
        return m_excludeGeneticSequences;
    }


    /**
     * Accessor for the punctuation characters to processed
     *
     */
    public char[] getPunctuationCharacters ()
    {
        return m_punctuationCharacters;
    }


    /**
     * @see getPunctuationCharacters
     *
     */
    public int[] getPunctuationActions ()
    {
        return m_punctuationActions;
    }

    /**
     * Return the current punctuation mapping as a string of punctuation character/action pairs separated by newline characters.
     */
    public String getPunctuationMappingAsString ()
    {
        char [] characters = getPunctuationCharacters ();
        int [] actions = getPunctuationActions ();
        // The assertion checks that characters and actions stay the same length only when
        // assertions are enabled; with assertions off, an actions array longer than characters
        // throws an index exception in the loop.
        assert characters.length == actions.length : "Punctuation mapping out of sync";
        String result = new String ();
        // Every pair, from index 0 as setPunctuationMapping rebuilds them.
        for (int i=0;
             i < actions.length; 
             i++)
            result = result + characters[i] + "\n" + PUNCTUATION_OPTIONS.elementAt (actions [i]) + "\n";
        return result;
    }
      
    /**
     * Set the source name
     * @param aSourceName The source name
     */
    public void setSourceName (String aSourceName)
    {
        // The literal string "NULL" is the convention this class uses to clear a field to an empty
        // string. The name must be non-empty only when assertions are enabled.
        assert aSourceName != null && aSourceName.length () > 0;
        String oldName = m_sourceName;
        if (aSourceName.equals ("NULL"))
            m_sourceName = "";
        else
            m_sourceName = aSourceName;
        // The schedule name is kept in step with the source name, and the parent is told the old
        // and new names so it can rekey its own record of this source.
        m_updateSchedule.setName (m_sourceName);
        if (m_parent != null)
            m_parent.sourceNameChange (oldName, m_sourceName);
        notifyObservers (NAME_INTEREST, this);
    }

   /**
     * Set the the default map parent
     * @param parent The map setup parent
     */
    public void setParent (MapSetupData parent)
    {
        assert parent != null;
        m_parent = parent;
    }
    /**
     * Set the source type (e.g., WWW)
     * @param aSourceType The type of source
     */
    public void setSourceType (int aSourceType)
    {
        m_sourceType = aSourceType;
        notifyObservers (TYPE_INTEREST, this);
    }

    /**
     * Set the source type from a string (e.g., WWW)
     * @param sourceString The type of source
     */
    public void setSourceType (String sourceString)
    {
        assert sourceString != null && sourceString.length () > 0;
        // An unknown string is stored as index -1, which makes getSourceTypeAsString throw and
        // leaves encode and getColumns matching no type.
        setSourceType (SOURCE_TYPES.indexOf (sourceString));
    }

    // WWW mutators

    /**
     * Set the list of sites to harvest for a www source
     * @param aSiteList The list of site URLs to harvest for the source
     */
    public void setWWWSiteList (Vector aSiteList)
    {
        assert aSiteList != null;
        m_wwwSiteList = aSiteList;
        notifyObservers (URL_INTEREST, this);
    }

    /**
     * Set the list of sites to harvest for a www source.  www sites
     * are listed in this string separated by newline characters
     */
    public void setWWWSiteList (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        // StringTokenizer drops empty lines, so blank lines or a trailing newline add no empty
        // entries, and an empty string yields an empty list.
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        // Replaces the whole list through the Vector setter, so URL_INTEREST observers are
        // notified once per call.
        setWWWSiteList (list);
    }

    /**
     * Append the specified site to the list of sites to harvest for a www source
     * @param aSite A site URL to harvest for the source
     */
    public void addWWWSite (String aSite)
    {
        assert aSite != null && aSite.length () > 0;
        // The add methods do not notify observers, unlike the list setters, so adding a site one
        // at a time raises no URL_INTEREST event.
        if (m_wwwSiteList == null)
            m_wwwSiteList = new Vector ();
        m_wwwSiteList.addElement (aSite);
    }


    /**
     * Set the harvest depth for a WWW source
     * @param aHarvestDepth The number of levels to harvest for each WWW site
     */
    public void setWWWHarvestDepth (int aHarvestDepth)
    {
        m_wwwHarvestDepth = aHarvestDepth;
    }

    /**
     * Set the harvest depth for a WWW source.  The string parameter will
     * optionally contain a string (e.g., "levels") which must appear after
     * the integer value.
     * @param depthString The number of levels to harvest for each WWW site
     */
    public void setWWWHarvestDepth (String depthString)
    {
        assert depthString != null && depthString.length () > 0;
        // Only the first whitespace-separated token is parsed, so "3 levels" gives 3, the
        // round-trip form produced by getWWWHarvestDepthAsString. A non-numeric first token throws
        // NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer (depthString);
        String firstToken = tokenizer.nextToken ();
        setWWWHarvestDepth (Integer.valueOf (firstToken).intValue ());
    }

    /**
     * Set whether or not the path in the harvest site should be used to
     * constrain the harvest.
     * @param flag true if www harvest path should be used to constrain the harvest
     */
    public void setWWWUsePath (boolean flag)
    {
        m_wwwUsePath = flag;
    }

    /**
     * Set whether or not the path in the harvest site should be used to
     * constrain the harvest based on an input string.
     * @param setString The string containing "true" or "false"
     */
    public void setWWWUsePath (String setString)
    {
        assert setString != null && setString.length () > 0;
        // Boolean.valueOf is case-insensitive and returns false for anything other than "true".
        setWWWUsePath (Boolean.valueOf (setString).booleanValue ());
    }


    /**
     * Set the path portion of the site to harvest
     * @param aHarvestPath The path portion of the site to harvest
     */
    public void setWWWHarvestPath (String aHarvestPath)
    {
        assert aHarvestPath != null;
        if (aHarvestPath.equals ("NULL"))
            m_wwwHarvestPath = "";
        else
            m_wwwHarvestPath = aHarvestPath;
    }


    /**
     * Set the list of domains that may be harvested for a www source.
     * @param aDomainList The list of domains that may be harvested for the source
     */
    public void setWWWDomains (Vector aDomainList)
    {
        assert aDomainList != null;
        m_wwwDomains = aDomainList;
    }

    /**
     * Set the list of domains that may be harvested for a www source.  www domain
     * names are listed in this string separated by newline characters
     */
    public void setWWWDomains (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        setWWWDomains (list);
    }

    /**
     * Append the specified domain to the list of domains that may be harvested
     * for a www source
     * @param aDomain A domain URL to harvest for the source
     */
    public void addWWWDomain (String aDomain)
    {
        assert aDomain != null;
        if (m_wwwDomains == null)
            m_wwwDomains = new Vector ();
        m_wwwDomains.addElement (aDomain);
    }

    /**
     * Sets the list of domains that may be harvested by a WWW source based on the
     * plain language list of options.  "Constrain harvest to the initial domain"
     * results in only the initial domain being followed, which maps to including
     * no entries in the vector.  Any other option results in all domains being
     * followed, which maps to including a single wildcard character in the vector.
     * @param aDomain The string indicating how links should be followed.
     */
    public void setWWWFollowDomains (String aDomain)
    {
        assert aDomain != null;
        Vector list = new Vector ();
        // INITIAL_DOMAIN maps to an empty domain list, LISTED_DOMAINS keeps the domains listed
        // now, and any other text maps to the single entry "*".
        if (aDomain.equals (LISTED_DOMAINS) && m_wwwDomains != null)
            return;
        if (aDomain.equals (INITIAL_DOMAIN))
            ;
        else
        {
            String site = "*";
            list.addElement (site);
        }
        setWWWDomains (list);
    }


    /**
     * Set the user name if required to get to the www site
     * @param aUserName The user name required to get to the www site
     */
    public void setWWWUserName (String aUserName)
    {
        assert aUserName != null;
        if (aUserName.equals ("NULL"))
            m_wwwUserName = "";
        else
            m_wwwUserName = aUserName;
    }


    /**
     * Set the password if required to get to the www site
     * @param aPassword The password required to get to the www site
     */
    public void setWWWPassword (String aPassword)
    {
        assert aPassword != null;
        if (aPassword.equals ("NULL"))
            m_wwwPassword = "";
        else
            m_wwwPassword = aPassword;
    }


    /**
     * Set the proxy server if one is used to get to the www site
     * @param aServer The www proxy server
     */
    public void setWWWProxyServer (String aServer)
    {
        assert aServer != null;
        if (aServer.equals ("NULL"))
            m_wwwProxyServer = "";
        else
            m_wwwProxyServer = aServer;
    }


    /**
     * Set the proxy port if one is used to get to the www site
     * @param aProxyPort The www proxy port
     */
    public void setWWWProxyPort (String aProxyPort)
    {
        assert aProxyPort != null;
        if (aProxyPort.equals ("NULL"))
            m_wwwProxyPort = "";
        else
            m_wwwProxyPort = aProxyPort;
    }

    // FTP Mutators

    /**
     * Set the FTP server address
     * @param anAddress The name or IP address of the FTP server
     */
    public void setFtpServerAddress (String anAddress)
    {
        assert anAddress != null;
        if (anAddress.equals ("NULL"))
            m_ftpServerAddress = "";
        else
            m_ftpServerAddress = anAddress;
    }


    /**
     * Set the user name if required to log in to the FTP server
     * @param aUserName The user name required to log in to the FTP server
     */
    public void setFtpUserName (String aUserName)
    {
        assert aUserName != null;
        if (aUserName.equals ("NULL"))
            m_ftpUserName = "";
        else
            m_ftpUserName = aUserName;
    }


    /**
     * Set the password if required to log in to the FTP server
     * @param aPassword The password required to log in to the FTP server
     */
    public void setFtpPassword (String aPassword)
    {
        assert aPassword != null;
        if (aPassword.equals ("NULL"))
            m_ftpPassword = "";
        else
            m_ftpPassword = aPassword;
    }

    /**
     * Set the list of files or directories to harvest on the FTP server
     * @param aFileList The list of files or directories to harvest
     */
    public void setFtpFileAndDirectoryList (Vector aFileList)
    {
        assert aFileList != null;
        m_ftpFileAndDirectoryList = aFileList;
        notifyObservers (URL_INTEREST, this);
    }

    /**
     * Set the list of files or directories to harvest on the FTP server.  The
     * files or directories are listed in this string separated by newline
     * characters.
     */
    public void setFtpFileAndDirectoryList (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        setFtpFileAndDirectoryList (list);
    }

    /**
     * Append the specified file or directory to the list of files or directories
     * that may be harvested for an ftp source
     * @param aFile A file or directory to harvest for an FTP source.
     */
    public void addFtpFile (String aFile)
    {
        assert aFile != null && aFile.length () > 0;
        if (m_ftpFileAndDirectoryList == null)
            m_ftpFileAndDirectoryList = new Vector ();
        m_ftpFileAndDirectoryList.addElement (aFile);
    }


    /**
     * Set the harvest depth for an FTP source
     * @param aHarvestDepth The number of sub-directories to harvest for each ftp site
     */
    public void setFtpHarvestDepth (int aHarvestDepth)
    {
        m_ftpHarvestDepth = aHarvestDepth;
    }

    /**
     * Set the harvest depth for an FTP source.  The string parameter will
     * optionally contain a string (e.g., "levels") which must appear after
     * the integer value.
     * @param depthString The number of levels to harvest for each FTP site
     */
    public void setFtpHarvestDepth (String depthString)
    {
        assert depthString != null && depthString.length () > 0;
        StringTokenizer tokenizer = new StringTokenizer (depthString);
        String firstToken = tokenizer.nextToken ();
        setFtpHarvestDepth (Integer.valueOf (firstToken).intValue ());
    }

    /**
     * Set the proxy server if one is used to get to the FTP server
     * @param aFtpServer The FTP proxy server
     */
    public void setFtpProxyServer (String aFtpServer)
    {
        assert aFtpServer != null;
        if (aFtpServer.equals ("NULL"))
            m_ftpProxyServer = "";
        else
            m_ftpProxyServer = aFtpServer;
    }


    /**
     * Set the proxy port if one is used to get to the FTP server
     * @param aProxyPort The FTP proxy port
     */
    public void setFtpProxyPort (String aProxyPort)
    {
        assert aProxyPort != null;
        if (aProxyPort.equals ("NULL"))
            m_ftpProxyPort = "";
        else
            m_ftpProxyPort = aProxyPort;
    }

    /**
     * Mutator for the FTP port number.
     * @param aPort The string containing the FTP port number.
     */
    public void setFtpPort (String aPort)
    {
        assert aPort != null;
        if (aPort.equals ("NULL"))
            m_ftpPort = "";
        else
            m_ftpPort = aPort;
    }

    // FILE MUTATORS

    /**
     * Set the list of files or directories to harvest from the local file system
     * @param aFileAndDirectoryList The list of files or directories to harvest
     */
    public void setFileFileAndDirectoryList (Vector aFileAndDirectoryList)
    {
        assert aFileAndDirectoryList != null;
        m_fileFileAndDirectoryList = aFileAndDirectoryList;
        notifyObservers (URL_INTEREST, this);
    }

    /**
     * Set the list of files or directories to harvest from the local file system.  
     * The string is assumed to be list of site names separated by newline characters.
     * @param listString The list of files or directories to harvest in string format.
     */
    public void setFileFileAndDirectoryList (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        setFileFileAndDirectoryList (list);
    }

    /**
     * Append the specified file or directory to the list of files or directories
     * that may be harvested for a file source
     * @param aFile A file or directory to harvest for the source
     */
    public void addFile (String aFile)
    {
        assert aFile != null && aFile.length () > 0;
        if (m_fileFileAndDirectoryList == null)
            m_fileFileAndDirectoryList = new Vector ();
        m_fileFileAndDirectoryList.addElement (aFile);
    }


    /**
     * Set the harvest depth for a file source
     * @param aHarvestDepth The number of levels of sub-directories to harvest for each directory.
     */
    public void setFileHarvestDepth (int aHarvestDepth)
    {
        m_fileHarvestDepth = aHarvestDepth;
    }

    /**
     * Set the harvest depth for a file source.  The string parameter will
     * optionally contain a string (e.g., "levels") which must appear after
     * the integer value.
     * @param depthString The number of levels to harvest
     */
    public void setFileHarvestDepth (String depthString)
    {
        assert depthString != null && depthString.length () > 0;
        StringTokenizer tokenizer = new StringTokenizer (depthString);
        String firstToken = tokenizer.nextToken ();
        setFileHarvestDepth (Integer.valueOf (firstToken).intValue ());
    }



    // EMAIL MUTATORS

    public void setEmailAddress (String setString)
    {
        assert setString != null;
        m_emailAddress = setString;
    }


    public void setProcessEmailBody (boolean process)
    {
        m_processEmailBody = process;
    }

    public void setProcessEmailBody (String setString)
    {
        assert setString != null && setString.length () > 0;
        setProcessEmailBody (Boolean.valueOf (setString).booleanValue ());
    }

    public void setProcessEmailAttachments (boolean process)
    {
        m_processEmailAttachments = process;
    }

    public void setProcessEmailAttachments (String setString)
    {
        assert setString != null && setString.length () > 0;
        setProcessEmailAttachments (Boolean.valueOf (setString).booleanValue ());
    }

    public void setEmailAcceptFrom (int acceptFrom)
    {
        m_emailAcceptFrom = acceptFrom;
    }

    public void setEmailAcceptFrom (String fromString)
    {
        assert fromString != null && fromString.length () > 0;
        // Text that matches none of the accept options is stored as -1, which makes
        // getEmailAcceptFromAsString throw.
        setEmailAcceptFrom (EMAIL_ACCEPT_OPTIONS.indexOf (fromString));
    }


    /**
     * Set the list of email addresses whose messages will always be accepted.
     */
    public void setEmailInclusionList (Vector anInclusionList)
    {
        assert anInclusionList != null;
        m_emailInclusionList = anInclusionList;
    }

    /**
     * Set the list of email addresses whose messages will always be accepted.
     * The addresses are listed in this string separated by newline characters
     */
    public void setEmailInclusionList (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        setEmailInclusionList (list);
    }


    /**
     * Append the specified address to the list of addresses whose messages will
     * always be accepted
     * @param anAddress The address to add
     */
    public void addEmailIncludedAddress (String anAddress)
    {
        assert anAddress != null && anAddress.length () > 0;
        if (m_emailInclusionList == null)
            m_emailInclusionList = new Vector ();
        m_emailInclusionList.addElement (anAddress);
    }


    /**
     * Set the list of email addresses whose messages will always be rejected.
     */
    public void setEmailExclusionList (Vector anExclusionList)
    {
        assert anExclusionList != null;
        m_emailExclusionList = anExclusionList;
    }


    /**
     * Set the list of email addresses whose messages will always be rejected.
     * The addresses are listed in this string separated by newline characters
     */
    public void setEmailExclusionList (String listString)
    {
        assert listString != null;
        Vector list = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (listString, "\n");
             tokenizer.hasMoreElements ();
             )
            list.addElement (tokenizer.nextToken ());
        setEmailExclusionList (list);
    }

    /**
     * Append the specified address to the list of addresses whose messages will
     * always be rejected
     * @param anAddress The address to add
     */
    public void addEmailExcludedAddress (String anAddress)
    {
        assert anAddress != null && anAddress.length () > 0;
        if (m_emailExclusionList == null)
            m_emailExclusionList = new Vector ();
        m_emailExclusionList.addElement (anAddress);
    }

    // Advanced mutators

    /**
     * Set the source file converter
     * @param aFileConverter The file converter to use for the source
     */
    public void setFileConverter (int aFileConverter)
    {
        m_fileConverter = aFileConverter;
    }


    /**
     * Set the source file converter as a string
     * @param converterString The file converter to use for the source
     */
    public void setFileConverter (String converterString)
    {
        assert converterString != null && converterString.length () > 0;
        // An unknown converter name is stored as -1, which makes getFileConverterAsString throw.
        setFileConverter (FORMAT_CONVERTERS.indexOf (converterString));
    }

    /**
     * Set the source filter
     * @param filter The filter
     */
    public void setFilterData (FilterData filter)
    {
        assert filter != null;
        m_filterData = filter;
        notifyObservers (FILTER_INTEREST, this);
    }

    /**
     * Set the separation option
     * @param setString The string
     * 
     */
    public void setSeparateMultipleDocs(String setString)
    {
        assert setString != null;
        m_separateMultipleDocs = setString;
    }

           
    /**
     * Set the document separator key
     * @param aSeparatorKey The document separator key
     */
    public void setDocumentSeparatorKey (String aSeparatorKey)
    {
        assert aSeparatorKey != null;
        if (aSeparatorKey.equals ("NULL"))
            m_documentSeparatorKey = "";
        else
            m_documentSeparatorKey = aSeparatorKey;
    }    
    
    /**
     * Set the field identifier
     * @param anIdentifier The field identifier
     */
    public void setFieldIdentifier (String anIdentifier)
    {
        assert anIdentifier != null && anIdentifier.length () > 0;
        if (anIdentifier.equals ("NULL"))
            m_fieldIdentifier = "";
        else
            m_fieldIdentifier = anIdentifier;
        // FIELD_ID_INTEREST observers are notified even when the value has not changed.
        notifyObservers (FIELD_ID_INTEREST, this);
    }


    /**
     * Set the update schedule
     * @param anUpdateSchedule The update schedule
     */
    public void setUpdateSchedule (ScheduleEvent anUpdateSchedule)
    {
        assert anUpdateSchedule != null;
        m_updateSchedule = anUpdateSchedule;
        // The schedule is given this object as its parent on every replacement, as clear does for
        // the default schedule.
        m_updateSchedule.setParent (this);
        notifyObservers (SCHEDULE_INTEREST, this);
    }


    public void setUpdateSchedule (String scheduleString)
    {
        assert scheduleString != null && scheduleString.length () > 0;
        // When a schedule already exists it is reinitialised in place, so no SCHEDULE_INTEREST
        // notification is sent and the same object, with its existing parent, is kept.
        if (m_updateSchedule == null)
            setUpdateSchedule (new ScheduleEvent (scheduleString));
        else
            m_updateSchedule.initialize (scheduleString);
    }

    // Mutators for Taxonomy fields

    /**
     * Set the list of stop words
     * @param aStopWordList The list of stop words
     */
    public void setStopWords (Vector aStopWordList)
    {
        assert aStopWordList != null;
        m_stopWords = aStopWordList;
    }

    /**
     * Set the list of stop words.  The words are assumed to be on various lines separated by a newline character.
     * @param wordString The list of stop words
     */
    public void setStopWords (String wordString)
    {
        assert wordString != null;
        Vector wordList = new Vector ();
        for (StringTokenizer tokenizer = new StringTokenizer (wordString, "\n");
             tokenizer.hasMoreElements ();
             )
            wordList.addElement (tokenizer.nextToken ());
        setStopWords (wordList);
    }

    /**
     * Append the specified stop word term to the list of terms
     * @param aStopWord A term to add to the list of stop words
     */
    public void addStopWord (String aStopWord)
    {
        assert aStopWord != null && aStopWord.length () > 0;
        if (m_stopWords == null)
            m_stopWords = new Vector ();
        m_stopWords.addElement (aStopWord);
    }


    /**
     * Set the flag indicating whether or not to exclude numeric terms.
     * @param excludeNumericTerms true if numeric terms should be excluded
     */
    public void setExcludeNumericTerms (boolean excludeNumericTerms)
    {
        m_excludeNumericTerms = excludeNumericTerms;
    }

    /**
     * Version of the setExcludeNumericTerms for the user interface.
     * @param setString The string representing the exclude numeric terms setting
     */
    public void setExcludeNumericTerms (String setString)
    {
        assert setString != null && setString.length () > 0;
        setExcludeNumericTerms (Boolean.valueOf (setString).booleanValue ());
    }


    /**
     * Set the flag indicating whether or not to exclude alphanumeric terms.
     * @param excludeAlphaNumericTerms true if alphanumeric terms should be excluded
     */
    public void setExcludeAlphanumericTerms (boolean excludeAlphaNumericTerms)
    {
        m_excludeAlphanumericTerms = excludeAlphaNumericTerms;
    }


    /**
     * Version of the setExcludeAlphanumericTerms for the user interface.
     * @param setString The string representing the excluding alphanumeric terms setting
     */
    public void setExcludeAlphanumericTerms (String setString)
    {
        assert setString != null && setString.length () > 0;
        setExcludeAlphanumericTerms (Boolean.valueOf (setString).booleanValue ());
    }


    /**
     * Set the flag indicating whether or not to exclude genetic sequences.
     * @param excludeGeneticSequences true if genetic sequences should be ignored.
     */
    public void setExcludeGeneticSequences (boolean excludeGeneticSequences)
    {
        m_excludeGeneticSequences = excludeGeneticSequences;
    }


    /**
     * Version of the setExcludeGeneticSequences for the user interface.
     * @param setString The string representing the excluding genetic sequences setting
     */
    public void setExcludeGeneticSequences (String setString)
    {
        assert setString != null && setString.length () > 0;
        setExcludeGeneticSequences (Boolean.valueOf (setString).booleanValue ());
    }


    /**
     * Set the punctuation characters to be processed
     *
     */
    public void setPunctuationCharacters (char[] aPunctuationCharacterArray)
    {
        assert aPunctuationCharacterArray != null;
        m_punctuationCharacters = aPunctuationCharacterArray;
    }


    /**
     * Set the actions to apply to the punctuation characters
     *
     */
    public void setPunctuationActions (int [] aPunctuationActionArray)
    {
        assert aPunctuationActionArray != null;
        m_punctuationActions = aPunctuationActionArray;
    }

    /**
     * Set the punctuation characters and actions to be processed with a single string.  The string
     * contains alternating punctuation character and action lines separated by newline characters.
     */
    public void setPunctuationMapping (String mappingString)
    {
        assert mappingString != null;

        StringTokenizer tokenizer = new StringTokenizer (mappingString, "\n");
        // Lines are taken in character/action pairs, and a trailing odd line is ignored; for
        // example, 5 lines give 2 mappings.
        int numMappings = tokenizer.countTokens() / 2;
        char [] characters = new char [numMappings];
        int [] actions = new int [numMappings];
        for (int i = 0; i < numMappings; i++)
        {
            // Only the first character of each character line is kept. StringTokenizer skips empty
            // lines, so a blank line shifts the pairing of everything after it.
            characters [i] = tokenizer.nextToken ().charAt (0);
            // Index is the offset of the action in PUNCTUATION_OPTIONS vector
            actions [i] = PUNCTUATION_OPTIONS.indexOf (tokenizer.nextToken ());
        }

        setPunctuationCharacters (characters);
        setPunctuationActions (actions);
    }



    /**
     * Writes every field in a fixed order that decode reads back in the same order; adding,
     * removing or reordering any write here without the matching change in decode shifts every
     * later field on the wire.
     */
    public void encode (DataOutputStream os)
    {
        os.writeString (getSourceName ());

        os.writeInt (getSourceType ());
        // Only the WWW site list goes on the wire, whatever the source type; the FTP and file
        // lists are written further down in their own sections.
        os.writeInt (getWWWSiteList ().size ());
        for (Enumeration sites = getWWWSiteList ().elements ();
             sites.hasMoreElements ();
             )
        {
            String site = (String)sites.nextElement ();
            os.writeString (site);
        }
        // A single harvest depth slot is shared by the WWW, FTP and file sources, so the value
        // written is the one for the current type; decode copies it back into all three depth
        // fields.
        if (getSourceType () == SOURCE_TYPES.indexOf (FILE_SOURCE))
            os.writeInt (getFileHarvestDepth ());
        else if (getSourceType () == SOURCE_TYPES.indexOf (FTP_SOURCE))
            os.writeInt (getFtpHarvestDepth ());
        else
            os.writeInt (getWWWHarvestDepth ());

        // write the following as a single byte
        os.writeByte (getWWWUsePath () ? (byte) 1 : (byte) 0);
        os.writeString (getWWWHarvestPath ());
        os.writeInt (getWWWDomains ().size ());
        for (Enumeration domains = getWWWDomains ().elements ();
             domains.hasMoreElements ();
             )
            os.writeString ((String)domains.nextElement ());
        os.writeString (getWWWUserName ());
        os.writeString (getWWWPassword ());
        os.writeString (getWWWProxyServer ());
        os.writeString (getWWWProxyPort ());
        os.writeString (getFtpServerAddress ());
        os.writeString (getFtpUserName ());
        os.writeString (getFtpPassword ());
        os.writeInt (getFtpFileAndDirectoryList ().size ());
        for (Enumeration files = getFtpFileAndDirectoryList ().elements ();
             files.hasMoreElements ();
             )
            os.writeString ((String)files.nextElement ());
        os.writeString (getFtpProxyServer ());
        os.writeString (getFtpProxyPort ());
        os.writeString (getFtpPort ());
        os.writeInt (getFileFileAndDirectoryList ().size ());
        for (Enumeration files = getFileFileAndDirectoryList ().elements ();
             files.hasMoreElements ();
             )
            os.writeString ((String)files.nextElement ());

        os.writeString (getEmailAddress ());
        // Write the following as a single byte.
        os.writeByte (getProcessEmailBody () ? (byte) 1 : (byte) 0);
        os.writeByte (getProcessEmailAttachments () ? (byte) 1 : (byte) 0);
        os.writeInt (getEmailAcceptFrom ());
        os.writeInt (getEmailInclusionList ().size ());
        for (Enumeration includes = getEmailInclusionList ().elements ();
             includes.hasMoreElements ();
             )
            os.writeString ((String)includes.nextElement ());
        os.writeInt (getEmailExclusionList ().size ());
        for (Enumeration excludes = getEmailExclusionList ().elements ();
             excludes.hasMoreElements ();
             )
            os.writeString ((String)excludes.nextElement ());

        os.writeInt (getFileConverter ());
       
        // The separation option becomes one byte: 0 when the string equals DONT_BREAK_APART and 1
        // for any other string, so decode turns every non-default value back into
        // BREAK_AT_KEYWORD.
        byte multidoc = 0x01;
        if (getSeparateMultipleDocs ().equals (DONT_BREAK_APART))
            multidoc = 0x00;
        os.writeByte (multidoc);
        
        os.writeString (getDocumentSeparatorKey ());
        os.writeString (getFieldIdentifier ());
        // The schedule writes its own encoding inline at this point, and decode reads it back with
        // the ScheduleEvent stream constructor at the same position.
        getUpdateSchedule ().encode (os);

        os.writeInt (getStopWords ().size ());
        for (Enumeration words = getStopWords ().elements ();
             words.hasMoreElements ();
             )
            os.writeString ((String)words.nextElement ());
        // Write the following as a single byte.
        os.writeByte (getExcludeNumericTerms () ? (byte) 1 : (byte) 0);
        os.writeByte (getExcludeAlphanumericTerms () ? (byte) 1 : (byte) 0);

        // added for comm ver 7
        if (os.getCommVer() >= Server.COMM_PROTOCOL_8_0)
        {

            // The genetic-sequences byte is written only when the stream's comm version is 7 or
            // higher.
            os.writeByte (getExcludeGeneticSequences () ? (byte) 1 : (byte) 0);
        }

        // Punctuation
        assert getPunctuationCharacters ().length == m_punctuationActions.length : "Invalid mapping of punctuation characters to actions";
        os.writeInt (getPunctuationCharacters ().length);
        for (int i = 0; i < getPunctuationCharacters ().length; i++)
            os.writeByte ((byte)getPunctuationCharacters()[i]);
        // The actions are written with their own count rather than reusing the character count, so
        // decode allocates the two arrays separately.
        os.writeInt (getPunctuationActions ().length);
        for (int i = 0; i < getPunctuationActions ().length; i++)
            os.writeInt (getPunctuationActions()[i]);

        // The filter data follows the punctuation block and comes before the XML fields in the
        // stream.
        getFilterData().encode (os);

        // XML Web Service parameters
        if(m_sourceType == SOURCE_TYPES.indexOf(XML_SOURCE))
        {
            // The six XML service strings are present on the wire only for XML sources; decode
            // checks the source type it has just read before reading them.
            os.writeString(m_xmlWebServiceGetDocMethodURL);
            os.writeString(m_xmlWebServiceUserName);
            os.writeString(m_xmlWebServicePassword);
            os.writeString(m_xmlWebServiceRequestXSLT);
            os.writeString(m_xmlWebServiceResponseXSLT);
            os.writeString(m_xmlDocFieldListSetup);
         }
    }


    /**
     * Initialize this Data Manager from a data stream.
     */
    public void decode (DataInputStream is)
        throws MalformedDataException
    {
        // Resets every field to its default first, so anything the stream does not carry, such as
        // the XML fields for non-XML types or the genetic-sequences flag for older comm versions,
        // keeps its default value.
        clear ();

        try
        {
            m_sourceName = is.readString ();
            // Goes through setSourceType, so observers registered for TYPE_INTEREST are notified
            // while the object is only partly decoded.
            setSourceType (is.readInt ());
            setWWWSiteList (new Vector ());
            int
                numSites = is.readInt ();
            // Negative or very large counts are caught only when assertions are enabled; with
            // assertions off, a negative count just skips the loop.
            assert numSites >= 0 && numSites <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of sites";
            // Every site string is consumed so the stream stays aligned, but sites are kept only
            // when the source type is WWW; for other types the WWW site list stays empty.
            for (int i = 0; i < numSites; i++)
            {
                String site = is.readString ();
                if (getSourceType () == SOURCE_TYPES.indexOf (WWW_SOURCE))
                    addWWWSite (site);
            }

            // Harvest depth is shared by WWW, FTP, and FILE sources.
            // We will read it into the WWW, FTP, and FILE harvest depth fields.
            setWWWHarvestDepth (is.readInt());
            // The one depth value on the wire is copied into the file and FTP depths as well,
            // since encode wrote whichever depth matched the source type.
            setFileHarvestDepth (getWWWHarvestDepth());
            setFtpHarvestDepth (getWWWHarvestDepth());
            // Only a byte equal to 1 sets the flag; 0 and any other value give false.
            setWWWUsePath( is.readByte () == 1 ? true : false);   
            setWWWHarvestPath (is.readString ());
            setWWWDomains (new Vector ());
            int
                numDomains = is.readInt ();
            assert numDomains >= 0 && numDomains <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of domains";
            for (int i = 0; i < numDomains; i++)
                addWWWDomain (is.readString ());
            setWWWUserName (is.readString ());
            setWWWPassword (is.readString ());
            setWWWProxyServer (is.readString ());
            setWWWProxyPort (is.readString ());
            setFtpServerAddress (is.readString ());
            setFtpUserName (is.readString ());
            setFtpPassword (is.readString ());
            setFtpFileAndDirectoryList (new Vector ());
            int
                numFiles = is.readInt ();
            assert numFiles >= 0 && numFiles <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of ftp files";
            for (int i = 0; i < numFiles; i++)
                addFtpFile (is.readString ());

            setFtpProxyServer (is.readString ());
            setFtpProxyPort (is.readString ());
            setFtpPort (is.readString ());

            setFileFileAndDirectoryList (new Vector ());
            numFiles = is.readInt ();
            assert numFiles >= 0 && numFiles <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of files";
            for (int i = 0; i < numFiles; i++)
                addFile (is.readString ());
            
            setEmailAddress (is.readString ());
            byte
                processBody = is.readByte ();
            // Any non-zero byte means true here, unlike the use-path and exclude bytes, which
            // require exactly 1.
            setProcessEmailBody (processBody == 0 ? false : true);
            byte
                processAttachments = is.readByte ();
            setProcessEmailAttachments (processAttachments == 0 ? false : true);
            setEmailAcceptFrom (is.readInt ());
            setEmailInclusionList (new Vector ());
            int
                numAddresses = is.readInt ();
            assert numAddresses >= 0 && numAddresses <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of addresses";
            for (int i = 0; i < numAddresses; i++)
                addEmailIncludedAddress (is.readString ());
            setEmailExclusionList (new Vector ());
            numAddresses = is.readInt ();
            assert numAddresses >= 0 && numAddresses <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of addresses";
            for (int i = 0; i < numAddresses; i++)
                addEmailExcludedAddress (is.readString ());

            setFileConverter (is.readInt ());
            byte
                separateMultiple = is.readByte ();
            // A zero byte restores DONT_BREAK_APART and any other byte gives BREAK_AT_KEYWORD, so
            // a custom separation string set earlier does not survive the round trip.
            if (separateMultiple == 0x00)
                setSeparateMultipleDocs(DONT_BREAK_APART);
            else
                setSeparateMultipleDocs(BREAK_AT_KEYWORD);
            setDocumentSeparatorKey (is.readString ());
            // The field identifier must be non-empty under the setter's assertion, and the string
            // "NULL" is stored as an empty string.
            setFieldIdentifier (is.readString ());
            // Replacing the schedule reattaches this object as its parent and notifies
            // SCHEDULE_INTEREST observers.
            setUpdateSchedule (new ScheduleEvent (is));
            
            setStopWords (new Vector ());
            int
                numStopWords = is.readInt ();
            assert numStopWords >= 0 && numStopWords <= Integer.MAX_VALUE / 10 :
                "Unreasonable number of stop words";
            for (int i = 0; i < numStopWords; i++)
                addStopWord (is.readString ());
            byte
                excludeNumeric = is.readByte ();
            setExcludeNumericTerms (excludeNumeric == 1);
            byte
                excludeAlphaNumeric = is.readByte ();
            setExcludeAlphanumericTerms (excludeAlphaNumeric == 1);
            // Read from comm version 7 upward, as encode writes it.
            if (is.getCommVer() >= Server.COMM_PROTOCOL_8_0)
            {
                byte
                    excludeGeneticSequences = is.readByte ();
                setExcludeGeneticSequences (excludeGeneticSequences == 1);
            }
            int
                numPunctuationCharacters = is.readInt ();
            log.debug("Num punctuation chars = " + numPunctuationCharacters);
            // The count is bounded by Character.MAX_VALUE (65535) before the array is allocated,
            // and a negative count throws MalformedDataException instead of reaching the
            // allocation.
            if (numPunctuationCharacters < 0 || numPunctuationCharacters > Character.MAX_VALUE)
                throw new MalformedDataException ("Unreasonable number of punctuation characters");
            char [] characters = new char [numPunctuationCharacters];
            for (int i = 0; i < numPunctuationCharacters; i++)
               characters[i] = (char) is.readByte();
            log.debug("Punctuation chars = " + characters);
            setPunctuationCharacters (characters);
            int
                numPunctuationActions = is.readInt ();
            log.debug("Num punctuation actions = " + numPunctuationActions);
            if (numPunctuationActions < 0 || numPunctuationActions > Character.MAX_VALUE)
                throw new MalformedDataException ("Unreasonable number of punctuation actions");
            int [] actions = new int [numPunctuationActions];
            for (int i = 0; i < numPunctuationActions; i++)
            {
               // This logs each action slot before it is read from the stream, so the logged value
               // is the array's initial 0 rather than the decoded action.
               log.debug("Punctuation action[" + i + "] = " + actions[i]);
               actions[i] = is.readInt();
            }
            log.debug("Punctuation actions = " + actions);
            setPunctuationActions (actions);

            log.debug("About to read filters ");

            // Constructing the filter from the stream goes through setFilterData, which notifies
            // FILTER_INTEREST observers.
            setFilterData (new FilterData (is));

            // XML Web Service parameters
            if(m_sourceType == SOURCE_TYPES.indexOf(XML_SOURCE))
            {
                m_xmlWebServiceGetDocMethodURL = is.readString();
                m_xmlWebServiceUserName = is.readString();
                m_xmlWebServicePassword = is.readString();
                m_xmlWebServiceRequestXSLT = is.readString();
                m_xmlWebServiceResponseXSLT = is.readString();
                m_xmlDocFieldListSetup = is.readString();
            }

            log.debug("Completed read filters ");

        }                         // try
        catch (IOException e)
        {
            // Any IO failure, including a truncated stream, is reported as MalformedDataException.
            // Fields already set by this point keep their decoded values, so the object can be
            // left partly filled.
            throw new MalformedDataException ("Bad format reading source setup data");
        }                         // catch IOException
    }


    /**
     * Print the current source config for testing purposes.
     */
    public String toString ()
    {
        String
            result = new String ();
        result = result + "Source Name: " + getSourceName () + "\n";
        result = result + "Source Type: " + getSourceType () + "\n";
        result = result + "WWWSites: " + getWWWSiteList ().toString () + "\n";
        result = result + "WWWHarvestDepth: " + getWWWHarvestDepth () + "\n";
        result = result + "WWWUsePath: " + getWWWUsePath () + "\n";
        result = result + "WWWHarvestPath: " + getWWWHarvestPath () + "\n";
        result = result + "WWWFollowDomains: " + getWWWFollowDomainsAsString () + "\n";
        result = result + "WWWUserName: " + getWWWUserName () + "\n";
        result = result + "WWWPassword: " + getWWWPassword () + "\n";
        result = result + "WWWProxyServer: " + getWWWProxyServer () + "\n";
        result = result + "WWWProxyPort: " + getWWWProxyPort () + "\n";
        result = result + "FtpServerAddress: " + getFtpServerAddress () + "\n";
        result = result + "FtpUserName: " + getFtpUserName () + "\n";
        result = result + "FtpPassword: " + getFtpPassword () + "\n";
        result = result + "FtpFileList: " + getFtpFileAndDirectoryList ().toString () + "\n";
        result = result + "FtpHarvestDepth: " + getFtpHarvestDepth () + "\n";
        result = result + "FtpProxyServer: " + getFtpProxyServer () + "\n";
        result = result + "FtpProxyPort: " + getFtpProxyPort () + "\n";
        result = result + "FtpPort: " + getFtpPort () + "\n";
        result = result + "FileAndDirectoryList: " + getFileFileAndDirectoryList ().toString () + "\n";
        result = result + "FileHarvestDepth: " + getFileHarvestDepth () + "\n";
        result = result + "EmailAddress: " + getEmailAddress () + "\n";
        result = result + "ProcessEmailBody: " + getProcessEmailBody () + "\n";
        result = result + "ProcessEmailAttachments: " + getProcessEmailAttachments () + "\n";
        result = result + "EmailAcceptFrom: " + getEmailAcceptFrom () + "\n";
        result = result + "EmailInclusionList: " + getEmailInclusionList ().toString () + "\n";
        result = result + "EmailExclusionList: " + getEmailExclusionList ().toString () + "\n";
        result = result + "FileConverter: " + getFileConverter () + "\n";
        result = result + "SeparateMultipleDocs: " + getSeparateMultipleDocs () + "\n";
        result = result + "DocumentSeparatorKey: " + getDocumentSeparatorKey () + "\n";
        result = result + "FieldIdentifier: " + getFieldIdentifier () + "\n";
        result = result + "UpdateSchedule: " + getUpdateSchedule ().toString () + "\n";
        result = result + "StopWords: " + getStopWords ().toString () + "\n";
        result = result + "ExcludeNumericTerms: " + getExcludeNumericTerms () + "\n";
        result = result + "ExcludeAlphanumericTerms: " + getExcludeAlphanumericTerms () + "\n";
        result = result + "ExcludeGeneticSequences: " + getExcludeGeneticSequences () + "\n";
        result = result + "PunctuationMapping: " + getPunctuationMappingAsString () + "\n";
        result = result + "Filter: " + getFilterData () + "\n";
        result = result + "ExcludeNumericTerms: " + getExcludeNumericTerms () + "\n";
        result = result + "ExcludeAlphanumericTerms: " + getExcludeAlphanumericTerms () + "\n";
        result = result + "ExcludeGeneticSequences: " + getExcludeGeneticSequences () + "\n";
        result = result + "XMLWebServiceGetDocMethodURL: " + getXMLWebServiceGetDocMethodURL() + "\n";
        result = result + "XMLWebServiceUserName: " + getXMLWebServiceUserName() + "\n";
        result = result + "XMLWebServicePassword: " + getXMLWebServicePassword() + "\n";
        result = result + "XMLWebServiceRequestXSLT: " + getXMLWebServiceRequestXSLT() + "\n";
        result = result + "XMLWebServiceResponseXSLT: " + getXMLWebServiceResponseXSLT() + "\n";
        result = result + "DocFieldListSetup: " + getDocFieldListSetup() + "\n";
        return result;
    }


    /**
     * Get the values of all configurable parameters associated with this source.
     * This is used for scripting configuration operations.  This should get all
     * values settable in the GUI, and need not be concerned with other more 
     *  internal
     */
    public Hashtable getValues ()
    {
        // The filter's own value table is used as the result and then extended, so source keys
        // overwrite any filter keys of the same name.
        Hashtable result;
        if (getFilterData() != null)
            result=getFilterData().getValues(); 
        else
            result=new Hashtable();

        result.put (SOURCE_NAME, getSourceName ());
        result.put (SOURCE_TYPE, getSourceTypeAsString ());
        result.put (SITE_LIST, getWWWSiteListAsString ());
        // Only the WWW depth is exported under HARVEST_DEPTH, in the "N levels" form that the
        // string depth setters parse back.
        result.put (HARVEST_DEPTH, getWWWHarvestDepthAsString ());
        result.put (CONSTRAIN_PATH, String.valueOf(getWWWUsePath ()));
        result.put (HARVEST_PATH, getWWWHarvestPath ());
        result.put (WWW_FOLLOW_DOMAINS, getWWWFollowDomainsAsString ());
        result.put (WWW_USER_NAME, getWWWUserName ());
        result.put (WWW_PASSWORD, getWWWPassword ());
        result.put (WWW_PROXY_SERVER, getWWWProxyServer ());
        result.put (WWW_PROXY_PORT, getWWWProxyPort ());
        result.put (FTP_SERVER, getFtpServerAddress ());
        result.put (FTP_USER_NAME, getFtpUserName ());
        result.put (FTP_PASSWORD, getFtpPassword ());
        result.put (FTP_FILE_LIST, getFtpFileAndDirectoryListAsString ());
        result.put (FTP_HARVEST_DEPTH, getFtpHarvestDepthAsString ());
        result.put (FTP_PROXY_SERVER, getFtpProxyServer ());
        result.put (FTP_PROXY_PORT, getFtpProxyPort ());
        result.put (FTP_PORT, getFtpPort ());
        result.put (FILE_FILE_LIST, getFileFileAndDirectoryListAsString ());
        result.put (FILE_HARVEST_DEPTH, getFileHarvestDepthAsString ());

        result.put (EMAIL_ADDRESS, getEmailAddress ());
        result.put (PROCESS_ATTACHMENTS, String. valueOf (getProcessEmailAttachments ()));
        result.put (PROCESS_BODY, String. valueOf (getProcessEmailBody ()));
        result.put (EMAIL_ACCEPT_FROM, getEmailAcceptFromAsString ());
        result.put (EMAIL_INCLUSION_LIST, getEmailInclusionListAsString ());
        result.put (EMAIL_EXCLUSION_LIST, getEmailExclusionListAsString ());

        result.put (FORMAT_CONVERTER, getFileConverterAsString ());
        result.put (MULTI_DOC_FILES, getSeparateMultipleDocs ());
        result.put (DOCUMENT_SEPARATOR, getDocumentSeparatorKey ());
        result.put (FIELD_IDENTIFIER, getFieldIdentifier ());

        result.put (STOP_WORDS, getStopWordsAsString ());
        result.put (EXCLUDE_NUMERIC, String.valueOf (getExcludeNumericTerms ()));
        result.put (EXCLUDE_ALPHANUMERIC, String.valueOf (getExcludeAlphanumericTerms ()));
        result.put (EXCLUDE_GENETIC_SEQUENCES, String.valueOf (getExcludeGeneticSequences ()));
        result.put (PUNCTUATION_MAPPING, getPunctuationMappingAsString ());

        // XML Web Service parameters
        result.put (XML_SERVICE_GET_DOC_METHOD_URL, getXMLWebServiceGetDocMethodURL());
        result.put (XML_SERVICE_USER_NAME,getXMLWebServiceUserName());
        result.put (XML_SERVICE_PASSWORD_NAME,getXMLWebServicePassword());
        result.put (XML_SERVICE_REQUEST_XSLT,getXMLWebServiceRequestXSLT());
        result.put (XML_SERVICE_RESPONSE_XSLT,getXMLWebServiceResponseXSLT());
        result.put (XML_DOC_FIELD_LIST_SETUP,getDocFieldListSetup());


        return result;
    }


    /**
     *  Set the values of all configurable parameters associated with this source.
     *  This is used for scripting configuration operations.  This should set all
     *  values settable in the GUI, and need not be concerned with other more 
     *  internal
     */  
    public void setValues (Hashtable values)
    {
        // Keys and values come from two separate enumerations of the same Hashtable and are paired
        // by position; every key and every value must be a String, or the cast throws.
        for (Enumeration
                 keys = values.keys (),
                 elements = values.elements ();
             keys.hasMoreElements () && elements.hasMoreElements ();
             )
        {
            String key = (String) keys.nextElement ();
            String value = (String) elements.nextElement ();
            // Keys are applied in hashtable order, which is not defined. Setters with side
            // effects, such as setting the source name, run in that arbitrary order, and unknown
            // keys are ignored here.
            if (key.equals (SOURCE_NAME))
                setSourceName (value);
            else if (key.equals (SOURCE_TYPE))
                setSourceType (value);
            else if (key.equals (SITE_LIST))
                setWWWSiteList (value);
            else if (key.equals (HARVEST_DEPTH))
                setWWWHarvestDepth (value);
            else if (key.equals (CONSTRAIN_PATH))
                setWWWUsePath (value);
            else if (key.equals (HARVEST_PATH))
                setWWWHarvestPath (value);
            else if (key.equals (WWW_FOLLOW_DOMAINS))
                setWWWFollowDomains (value);
            else if (key.equals (WWW_USER_NAME))
                setWWWUserName (value);
            else if (key.equals (WWW_PASSWORD))
                setWWWPassword (value);
            else if (key.equals (WWW_PROXY_SERVER))
                setWWWProxyServer (value);
            else if (key.equals (WWW_PROXY_PORT))
                setWWWProxyPort (value);
            else if (key.equals (FTP_SERVER))
                setFtpServerAddress (value);
            else if (key.equals (FTP_USER_NAME))
                setFtpUserName (value);
            else if (key.equals (FTP_PASSWORD))
                setFtpPassword (value);
            else if (key.equals (FTP_FILE_LIST))
                setFtpFileAndDirectoryList (value);
            else if (key.equals (FTP_HARVEST_DEPTH))
                setFtpHarvestDepth (value);
            else if (key.equals (FTP_PROXY_SERVER))
                setFtpProxyServer (value);
            else if (key.equals (FTP_PROXY_PORT))
                setFtpProxyPort (value);
            else if (key.equals (FTP_PORT))
                setFtpPort (value);
            else if (key.equals (FILE_FILE_LIST))
                setFileFileAndDirectoryList (value);
            else if (key.equals (FILE_HARVEST_DEPTH))
                setFileHarvestDepth (value);
            else if (key.equals (EMAIL_ADDRESS))
                setEmailAddress (value);
            else if (key.equals (PROCESS_ATTACHMENTS))
                setProcessEmailAttachments (value);
            else if (key.equals (PROCESS_BODY))
                setProcessEmailBody (value);
            else if (key.equals (EMAIL_ACCEPT_FROM))
                setEmailAcceptFrom (value);
            else if (key.equals (EMAIL_INCLUSION_LIST))
                setEmailInclusionList (value);
            else if (key.equals (EMAIL_EXCLUSION_LIST))
                setEmailExclusionList (value);
            else if (key.equals (FORMAT_CONVERTER))
                setFileConverter (value);
            else if (key.equals (MULTI_DOC_FILES))
                setSeparateMultipleDocs (value);
            else if (key.equals (DOCUMENT_SEPARATOR))
                setDocumentSeparatorKey (value);
            else if (key.equals (FIELD_IDENTIFIER))
                setFieldIdentifier (value);
            else if (key.equals (UPDATE_SCHEDULE))
                setUpdateSchedule (value);
            else if (key.equals (STOP_WORDS))
                setStopWords (value);
            else if (key.equals (EXCLUDE_NUMERIC))
                setExcludeNumericTerms (value);
            else if (key.equals (EXCLUDE_ALPHANUMERIC))
                setExcludeAlphanumericTerms (value);
            else if (key.equals (EXCLUDE_GENETIC_SEQUENCES))
                setExcludeGeneticSequences (value);
            else if (key.equals (PUNCTUATION_MAPPING))
                setPunctuationMapping (value);
            else if (key.equals (XML_SERVICE_GET_DOC_METHOD_URL))
                setXMLWebServiceGetDocMethodURL (value);
            else if (key.equals (XML_SERVICE_USER_NAME))
                setXMLWebServiceUserName(value);
            else if (key.equals (XML_SERVICE_PASSWORD_NAME))
                setXMLWebServicePassword(value);
            else if (key.equals (XML_SERVICE_REQUEST_XSLT))
                setXMLWebServiceRequestXSLT(value);
            else if (key.equals (XML_SERVICE_RESPONSE_XSLT))
                setXMLWebServiceResponseXSLT(value);
            else if (key.equals (XML_DOC_FIELD_LIST_SETUP))
                setDocFieldListSetup(value);
        }
        
        // The whole table is also passed to the filter, so filter keys mixed in with the source
        // keys are applied there.
        if (getFilterData() != null)
            getFilterData().setValues(values); 
    }

    /**
     * Return an array containing the name and address of this source in a format suitable for placing in
     * a table.
     */
    public String [] getColumns ()
    {
        String [] columns = new String [2];
        columns [0] = getSourceName ();
        columns [1] = "";

        int type = getSourceType ();

        // Add wwwSite or ftpSite or file as appropriate, based on the type of the source.
        if (type == SOURCE_TYPES.indexOf (WWW_SOURCE))
        {
            if (getWWWSiteList () != null &&
                getWWWSiteList ().size () > 0)
                columns [1] = (String)getWWWSiteList ().elementAt (0);
        }
        else if (type == SOURCE_TYPES.indexOf (FTP_SOURCE))
        {
            if (getFtpFileAndDirectoryList () != null &&
                getFtpFileAndDirectoryList ().size () > 0)
                columns [1] = (String)getFtpFileAndDirectoryList ().elementAt (0);
        }
        else if (type == SOURCE_TYPES.indexOf (FILE_SOURCE))
        {
            if (getFileFileAndDirectoryList () != null &&
                getFileFileAndDirectoryList ().size () > 0)
                columns [1] = (String)getFileFileAndDirectoryList ().elementAt (0);
        }
        else if (type == SOURCE_TYPES.indexOf (EMAIL_SOURCE))
        {
            columns [1] = getEmailAddress () == null ? "Undefined Address" : getEmailAddress ();
        }
        else
        {
            // ODBC and XML sources also reach this branch; with assertions off they return an
            // empty address column.
            assert false : "Invalid source type";
        }

        return columns;
    }

    // Observable protocol

    /**
     * Add an observer to the list of observers.
     *
     * @param observer Observer to add to internal list.
     */
    public void addObserver (Observer observer)
    {
        m_observableHandler.addObserver (observer);
    }

    /**
     * Add an observer to the list of observers for a given interest.
     *
     * @param observer Observer to add to internal list.
     * @param interest Interest of the observer.
     */
    public void addObserver (Observer observer,
                             int interest)
    {
        m_observableHandler.addObserver (observer, interest);
    }

    /**
     * Remove an observer from the list of observers.
     *
     * @param observer Observer to remove from internal list.
     */
    public void removeObserver (Observer observer)
    {
        m_observableHandler.removeObserver (observer);
    }

    public void removeObserver (Observer observer,
                                int interest)
    {
        m_observableHandler.removeObserver (observer, interest);
    }
    /**
     * Remove all observers that are interested in the interest.
     *
     * @param interest The interest to match on.
     */
    public void removeAllObserversInterestedIn (int interest)
    {
        m_observableHandler.removeAllObserversInterestedIn (interest);
    }

    /**
     * Remove all observers.
     */
    public void removeAllObservers ()
    {
        m_observableHandler.removeAllObservers ();
    }

    /**
     * Notify all observers of a change that they're interested in.
     *
     * @param interest The interest in which the observers are notified of.
     * @param argument The thing that changed, usually in this
     *                 implementation, an instance of "this".
     */
    public void notifyObservers (int interest, Object argument)
    {
        m_observableHandler.notifyObservers (interest, argument);
    }

    // utilities
    private static String vectorAsString (Vector v)
    {
        // Entries are joined with a newline and no newline follows the last one, so an empty
        // vector gives an empty string and ["a","b"] gives "a\nb"; the list setters split this
        // back apart.
        String result = new String ();
        for (Enumeration items = v.elements ();
             items.hasMoreElements ();
             )
        {
            result = result + (String)items.nextElement ();
            if (items.hasMoreElements ())
                result = result + "\n";
        }
        return result;
    }


    //
    // Data
    //
    
    private String m_sourceName;     
    private int m_sourceType;
    private MapSetupData m_parent;
    private Vector m_wwwSiteList;
    private int m_wwwHarvestDepth;
    private boolean m_wwwUsePath;
    private String m_wwwHarvestPath;  
    private Vector m_wwwDomains;
    private String m_wwwUserName;  
    private String m_wwwPassword; 
    private String m_wwwProxyServer;
    private String m_wwwProxyPort;
    private String m_ftpServerAddress;
    private String m_ftpUserName;
    private String m_ftpPassword;
    private Vector m_ftpFileAndDirectoryList;
    private int m_ftpHarvestDepth;
    private String m_ftpProxyServer;
    private String m_ftpProxyPort;
    private String m_ftpPort;
    private Vector m_fileFileAndDirectoryList;
    private int m_fileHarvestDepth;
    private String m_emailAddress;
    private boolean m_processEmailBody;
    private boolean m_processEmailAttachments;
    private int m_emailAcceptFrom;
    private Vector m_emailInclusionList;
    private Vector m_emailExclusionList;    
    private String m_xmlWebServiceGetDocMethodURL;
    private String m_xmlWebServiceUserName;
    private String m_xmlWebServicePassword;
    private String m_xmlWebServiceRequestXSLT;
    private String m_xmlWebServiceResponseXSLT;
    private String m_xmlDocFieldListSetup;
    private int m_fileConverter;
    private FilterData m_filterData;
    private String m_separateMultipleDocs;
    private String m_documentSeparatorKey;
    private String m_fieldIdentifier;
    private ScheduleEvent m_updateSchedule;
    private Vector m_stopWords;
    private boolean m_excludeNumericTerms;
    private boolean m_excludeAlphanumericTerms;
    private boolean m_excludeGeneticSequences;
    private char [] m_punctuationCharacters;

    /**
     * Each entry is the index of an action in PUNCTUATION_OPTIONS
     * (Skip, No Change, End of Token) for the punctuation character
     * at the same position in m_punctuationCharacters.
     */
    private int [] m_punctuationActions;

    /**
     * All observer registration and notification is delegated to this handler; it is created with
     * the object, before any constructor runs clear or decode.
     */
    private ObservableHandler m_observableHandler = new ObservableHandler ();





}
