package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;
import com.selririx.themeapi.util.StringUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the page filter settings, exchanged over DataInputStream and DataOutputStream, as a
 * Hashtable of strings, and shown as text. encode and decode must read and write fields in exactly
 * the same order.
 */
public class FilterData implements Observable, Encodable
{
    private static final Log log =
    LogFactory.getLog( FilterData.class );

    /** Separates elements of values */
    public static final String DELIMITER = "\n";

    /** Actual data exchanged */
    public static final String EXTENSION_LIST               = "EXTENSION_LIST";
    public static final String INCLUDE_WORDS                = "INCLUDE_WORDS";
    public static final String EXCLUDE_WORDS                = "EXCLUDE_WORDS";
    public static final String MINIMUM_LENGTH               = "MINIMUM_LENGTH";
    public static final String MAXIMUM_LENGTH               = "MAXIMUM_LENGTH";
    public static final String MINIMUM_TERMS                = "MINIMUM_TERMS";
    public static final String MAXIMUM_TERMS                = "MAXIMUM_TERMS";
    public static final String WORD_RATIO_MIN               = "WORD_RATIO_MIN";
    public static final String LINK_RATIO_MIN               = "LINK_RATIO_MIN";

    // Defaults Values
    private static final int DEFAULT_LINK_RATIO             = 4;
    private static final int DEFAULT_UNIQUE_WORD_RATIO      = 0;
    private static final int DEFAULT_MIN_WORDS              = 1;
    private static final int DEFAULT_MAX_WORDS              = 60000;
    private static final int DEFAULT_MIN_TERMS              = 1;
    private static final int DEFAULT_MAX_TERMS              = 60000;

    /** Actual data for the filters */
    Vector m_extensions;
    Vector m_includedWords;
    Vector m_excludedWords;
    int m_minimumWords;
    int m_maximumWords;
    int m_minimumTerms;
    int m_maximumTerms;
    int m_uniqueWordRatio;
    int m_wordToLinkRatio;

    /** Constructor
     */
    public FilterData() { clear(); }

    /** Constructor using stream as input
     *
     * @param is the DataInputStream for getting the data
     * @exception com.selririx.themeapi.data.MalformedDataException thrown if data is malformed
     */
    public FilterData( DataInputStream is ) throws MalformedDataException { clear(); decode( is ); }

    /** Set data to default values */
    public void clear()
    {
        log.debug( "FilterData.clear" );

        // Each extension keeps its leading ".". encode strips it and decode puts it back.
        setExtensions(".asp\n.dhtm\n.dhtml\n.sht\n.shtm\n.shtml\n.htm\n.html\n.txt");

        // An empty string gives an empty list, not a list with one empty word.
        setIncludedWords( "" );
        setExcludedWords( "" );

        setMinimumWords( DEFAULT_MIN_WORDS );
        setMaximumWords( DEFAULT_MAX_WORDS );

        setMinimumTerms( DEFAULT_MIN_TERMS );
        setMaximumTerms( DEFAULT_MAX_TERMS );

        setUniqueWordRatio( DEFAULT_UNIQUE_WORD_RATIO );
        setWordToLinkRatio( DEFAULT_LINK_RATIO );
    }

    /** Returns all extensions, separated by DELIMITER
     *
     * @return all extensions, separated by DELIMITER
     */
    public String getExtensions()
    {
        // A null or empty list gives "".
        return vectorAsString( m_extensions );
    }

    /** Returns all included words, separated by DELIMITER
     *
     * @return all included words, separated by DELIMITER
     */
    public String getIncludedWords() { return vectorAsString( m_includedWords ); }

    /** Returns all excluded words, separated by DELIMITER
     *
     * @return all excluded words, separated by DELIMITER
     */
    public String getExcludedWords() { return vectorAsString( m_excludedWords ); }

    /** Returns minimum words value
     *
     * @return minimum words value
     */
    public int getMinimumWords() { return m_minimumWords; }

    /** Returns maximum words value
     *
     * @return maximum words value
     */
    public int getMaximumWords() { return m_maximumWords; }

    /** Returns minimum terms value
     *
     * @return minimum terms value
     */
    public int getMinimumTerms() { return m_minimumTerms; }

    /** Returns maximum terms value
     *
     * @return maximum terms value
     */
    public int getMaximumTerms() { return m_maximumTerms; }

    /** Returns unique word ratio value
     *
     * @return unique word ratio value
     */
    public int getUniqueWordRatio() { return m_uniqueWordRatio; }

    /** Returns word to link ratio value
     *
     * @return word to link ratio value
     */
    public int getWordToLinkRatio() { return m_wordToLinkRatio; }

    /** Add the given extension to the list of extensions to search
     *
     * @param extension the extension to add
     */
    public void addExtension( String extension )
    {
        log.debug( "FilterData.addExtension = " + extension );

        // This can only be null before decode or a setter has run, so adding here creates the
        // list.
        if( m_extensions == null ) m_extensions = new Vector();
        m_extensions.add( extension );
    }

    /** Sets the list of extensions to search
     *
     * @param extensions a string containing the list of extensions to search, separated by DELIMITER
     */
    public void setExtensions( String extensions )
    {
        log.debug( "FilterData.setExtensions = " + extensions );
        // Replaces the whole list; earlier adds are lost. Repeated and empty entries collapse
        // because splitting skips empty tokens.
        m_extensions = stringAsVector( extensions );
    }

    /** Adds the given word to the list of words to include
     *
     * @param word the word to include
     */
    public void addIncludedWord( String word )
    {
        log.debug( "FilterData.addIncludedWord = " + word );
        if( m_includedWords == null ) m_includedWords = new Vector();
        m_includedWords.add( word );
    }


    /** Sets the list of words to include
     *
     * @param words a string containing the list of words to include, separated by DELIMITER
     */
    public void setIncludedWords( String words )
    {
        log.debug( "FilterData.setIncludedWords = " + words );
        m_includedWords = stringAsVector( words );
    }

    /** Adds the given word to the list of words to exclude
     *
     * @param word the word to exclude
     */
    public void addExcludedWord( String word )
    {
        log.debug( "FilterData.addExcludedWord = " + word );
        if( m_excludedWords == null ) m_excludedWords = new Vector();
        m_excludedWords.add( word );
    }

    /** Sets the list of words to exclude
     *
     * @param words a string containing the list of words to exclude, separated by DELIMITER
     */
    public void setExcludedWords( String words )
    {
        log.debug( "FilterData.setExcludedWords = " + words );
        m_excludedWords = stringAsVector( words );
    }

    /** Sets the minimum number of words value
     *
     * @param count the minimum number of words
     */
    public void setMinimumWords( int count )
    {
        log.debug( "FilterData.setMinimumWords = " + count );
        m_minimumWords = count;
    }

    /** Sets the maximum number of words value
     *
     * @param count the maximum number of words
     */
    public void setMaximumWords( int count )
    {
        log.debug( "FilterData.setMaximumWords = " + count );
        m_maximumWords = count;
    }

    /** Sets the minimum number of terms value
     *
     * @param count the minimum number of terms
     */
    public void setMinimumTerms( int count )
    {
        log.debug( "FilterData.setMinimumTerms = " + count );
        m_minimumTerms = count;
    }

    /** Sets the maximum number of terms value
     *
     * @param count the maximum number of terms
     */
    public void setMaximumTerms( int count )
    {
        log.debug( "FilterData.setMaximumTerms = " + count );
        m_maximumTerms = count;
    }

    /** Sets the unique word ratio value
     *
     * @param ratio the minimum unique word ratio
     */
    public void setUniqueWordRatio( int ratio )
    {
        log.debug( "FilterData.setUniqueWordRatio = " + ratio );
        m_uniqueWordRatio = ratio;
    }

    /** Sets the minimum word to link ratio value
     *
     * @param ratio the minimum word to link ratio
     */
    public void setWordToLinkRatio( int ratio )
    {
        log.debug( "FilterData.setWordToLinkRatio = " + ratio );
        m_wordToLinkRatio = ratio;
    }

    /** Writes all data to the output stream
     *
     * @param os the DataOutputStream to write the data to
     */
    public void encode( DataOutputStream os )
    {
        //Write out the extensions in abbreviated format:
        //extension_count
        //extension
        //extension2
        os.writeInt( m_extensions.size() );
        for( int i = 0; i < m_extensions.size(); i++ )
        {
            String temp = (String) m_extensions.elementAt( i );
            //strip off leading "."
            if( temp.startsWith( "." ) )
            {
                // Only one leading "." is removed. For example, ".html" is written as "html".
                temp = temp.substring(1);
            }
            os.writeString( temp );
        }

        //Write out the included words, excluded words in abbreviated format
        //included_word_count
        //included_word1
        //included_word2
        os.writeInt( m_includedWords.size() );
        for( int i = 0; i < m_includedWords.size(); i++ )
        {
            os.writeString( (String) m_includedWords.elementAt( i ) );
        }
        os.writeInt( m_excludedWords.size() );
        for( int i = 0; i < m_excludedWords.size(); i++ )
        {
            os.writeString( (String) m_excludedWords.elementAt( i ) );
        }

        // Write out the word count min/max
        //max count
        //min count
        os.writeInt( getMaximumWords() );
        // Maximum is written before minimum, which is the reverse of the getter order elsewhere.
        // decode relies on this order.
        os.writeInt( getMinimumWords() );

        // Write out the terms count min/max
        //max terms
        //min terms
        if ( os.getCommVer() >= Server.COMM_PROTOCOL_8_0 ) {
            os.writeInt( getMaximumTerms() );
            os.writeInt( getMinimumTerms() );
        }

        //write out count. word to link counts
        os.writeInt( getUniqueWordRatio() );
        os.writeInt( getWordToLinkRatio() );
    }

    /** Sets all filter data values from the specified input stream
     *
     * @param is the inputStream for getting the data
     * @exception com.selririx.themeapi.data.MalformedDataException thrown if data is malformed
     */
    public void decode( DataInputStream is ) throws MalformedDataException
    {
        log.debug( "FilterData.decode" );

        // Fresh lists are made so that the add calls below append to empty lists instead of
        // earlier content.
        m_extensions    = new Vector();
        m_excludedWords = new Vector();
        m_includedWords = new Vector();

        try
        {
            //read extension list
            int numExtensions = is.readInt();
            for( int i = 0; i < numExtensions; i++ )
            {
                String temp = is.readString();
                //put back the leading "."
                if( ! temp.startsWith( "." ) )
                {
                    // This puts back the dot that encode stripped. Values that already start with
                    // "." are kept as they are, so ".htm" and "htm" both decode as ".htm".
                    temp = "." + temp;
                }
                this.addExtension( temp );
            }

            //read in included words
            int numIncludedWords = is.readInt();
            for( int i = 0; i < numIncludedWords; i++ )
            {
                this.addIncludedWord( is.readString() );
            }
            //read in excluded words
            int numExcludedWords  = is.readInt();
            for( int i = 0; i < numExcludedWords; i++ )
            {
                this.addExcludedWord( is.readString() );
            }

            //read in max count
            this.setMaximumWords( is.readInt() );
            //read in min count
            this.setMinimumWords( is.readInt() );

            //read in max terms and min terms
            if ( is.getCommVer() >= Server.COMM_PROTOCOL_8_0 ) {
                // Below version 7 these fields are not in the stream and keep their current
                // values, the defaults for a FilterData read from a stream.
                this.setMaximumTerms( is.readInt() );
                this.setMinimumTerms( is.readInt() );
            }

            //read in count. word to link counts
            this.setUniqueWordRatio( is.readInt() );
            this.setWordToLinkRatio( is.readInt() );
            log.debug( "FilterData.decode complete" );
        }
        catch( Exception e )
        {
            log.debug( "FilterData.decode Throwing exception" );
            throw new MalformedDataException( e.toString() );
        }
    }

    /** Provide a string representation of this object
     *
     * @return a string representation of this object
     */
    public String toString()
    {
        // Entries are joined with no separator between them, and list values contain newlines.
        // This is for reading, not for parsing back.
        String result = new String();
        result += EXTENSION_LIST      + "= " + getExtensions();
        result += INCLUDE_WORDS       + "= " + getIncludedWords();
        result += EXCLUDE_WORDS       + "= " + getExcludedWords();
        result += MAXIMUM_LENGTH      + "= " + getMaximumWords();
        result += MINIMUM_LENGTH      + "= " + getMinimumWords();
        result += MAXIMUM_TERMS       + "= " + getMaximumTerms();
        result += MINIMUM_TERMS       + "= " + getMinimumTerms();
        result += WORD_RATIO_MIN      + "= " + getUniqueWordRatio();
        result += LINK_RATIO_MIN      + "= " + getWordToLinkRatio();
        return result;
    }

    /** Returns filter data as a hashtable, with string key/value pairs for each datum
     *
     * @return filter data as a hashtable, with string key/value pairs for each datum
     */
    public Hashtable getValues()
    {
        // Every value is a string, and lists are joined with DELIMITER. The result is what
        // setValues accepts.
        Hashtable result = new Hashtable();

        result.put( EXTENSION_LIST,     getExtensions() );
        result.put( INCLUDE_WORDS,      getIncludedWords() );
        result.put( EXCLUDE_WORDS,      getExcludedWords() );

        result.put( MAXIMUM_LENGTH,      String.valueOf( getMaximumWords() ) );
        result.put( MINIMUM_LENGTH,      String.valueOf( getMinimumWords() ) );
        result.put( MAXIMUM_TERMS,       String.valueOf( getMaximumTerms() ) );
        result.put( MINIMUM_TERMS,       String.valueOf( getMinimumTerms() ) );
        result.put( WORD_RATIO_MIN,      String.valueOf( getUniqueWordRatio() ) );
        result.put( LINK_RATIO_MIN,      String.valueOf( getWordToLinkRatio() ) );

        return result;
    }

    /** Sets the filter data values from a hashtable of string key/value pairs
     *
     * @param values the hashtable of new data values, with appropriate names as keys
     * @see FilterData#getValues
     */
    public void setValues( Hashtable values )
    {
        // The key and value enumerations are walked side by side. This relies on a Hashtable
        // giving both in the same order.
        Enumeration keys = values.keys();
        Enumeration elements = values.elements();

        while( keys.hasMoreElements() && elements.hasMoreElements() )
        {
            String key   = (String) keys.nextElement();
            String value = (String) elements.nextElement();

            try
            {
                // Keys that are not recognized are ignored. A value that fails to parse or cast
                // throws, and only that entry is skipped.
                if(          key.equals( EXTENSION_LIST ) ) setExtensions( value );
                else if(     key.equals( INCLUDE_WORDS  ) ) setIncludedWords( value );
                else if(     key.equals( EXCLUDE_WORDS  ) ) setExcludedWords( value );
                else if(     key.equals( MINIMUM_LENGTH )    ) setMinimumWords( StringUtilities.parseInt( value ) );
                else if(     key.equals( MAXIMUM_LENGTH )    ) setMaximumWords( StringUtilities.parseInt( value ) );
                else if(     key.equals( MINIMUM_TERMS  )    ) setMinimumTerms( StringUtilities.parseInt( value ) );
                else if(     key.equals( MAXIMUM_TERMS  )    ) setMaximumTerms( StringUtilities.parseInt( value ) );
                else if(     key.equals( WORD_RATIO_MIN )    ) setUniqueWordRatio( StringUtilities.parseInt( value ) );
                else if(     key.equals( LINK_RATIO_MIN )    ) setWordToLinkRatio( StringUtilities.parseInt( value ) );
            }
            catch( Exception e ) { }
        }
    }


        /** Add a listener for all interests (if multiple interests, use addObserver( obs, (i1|i2|i3...) instead)
         *
         * @param observer the observer to add
         */
        public void addObserver( Observer observer )
        {
            m_observableHandler.addObserver( observer );
        }

        /** Add a listener for specified interest
         *
         * @param observer the observer to add
         * @param interest the interests of the observer (can be OR'ed if more than one)
         */
        public void addObserver( Observer observer, int interest )
        {
            m_observableHandler.addObserver( observer, interest );
        }

        /** Remove the specified listener from all interests of its
         *
         * @param observer the observer to remove
         */
        public void removeObserver( Observer observer )
        {
            m_observableHandler.removeObserver( observer );
        }

        /** Remove the specified listener from specified interest
         *
         * @param observer the observer to remove
         * @param interest the interests from which to remove the observer (can be OR'ed if more than one)
         */
        public void removeObserver( Observer observer, int interest )
        {
            m_observableHandler.removeObserver( observer, interest );
        }

        /** Remove all listeners interested in specified interests
         *
         * @param interest the used to determine which observers to remove (can be OR'ed if more than one)
         */
        public void removeAllObserversInterestedIn( int interest )
        {
            m_observableHandler.removeAllObserversInterestedIn( interest );
        }

        /** Remove all listeners from all interests of its
         */
        public void removeAllObservers()
        {
            m_observableHandler.removeAllObservers();
        }

        /** Notify all registered observers with the specified interest
         *
         * @param interest the interests of the observers being notified  (can be OR'ed if more than one)
         * @param event the event to pass to the observers
         */
        public void notifyObservers( int interest, Object event )
        {
            m_observableHandler.notifyObservers( interest, event );
        }

        /**
         * Set up when the object is built, before any constructor body, so observer calls are
         * always valid.
         */
        private ObservableHandler m_observableHandler = new ObservableHandler();


    /**
     * Joins items with DELIMITER and adds no trailing delimiter. For example, [".htm", ".txt"]
     * becomes ".htm\n.txt".
     */
    private static String vectorAsString( Vector v )
    {
        String result = new String();

        if( v != null )
        {
            Enumeration items = v.elements();
            while( items.hasMoreElements() )
            {
                result += (String) items.nextElement();
                if( items.hasMoreElements() ) result += DELIMITER;
            }
        }

        return result;
    }

    /**
     * Inverse of vectorAsString, apart from empty items, which are dropped.
     */
    private Vector stringAsVector( String s )
    {
        Vector result = new Vector();
        StringTokenizer tokenizer = new StringTokenizer( s, DELIMITER );
        while( tokenizer.hasMoreTokens() )
        {
            result.addElement( tokenizer.nextToken() );
        }
        return result;
    }
}
