/*
 * Holds one schedule entry: a name (or the parent's source name), a frequency index, day offsets,
 * the next occurrence, a predecessor name, a processing type, a state and a recurrence count. An
 * event starts from the defaults set by clear, is decoded from a DataInputStream, or is parsed
 * from the newline-separated text that toString produces. encode writes the fields in the same
 * order and the same types that decode reads them. Frequency, type and state are stored as indexes
 * into static Vectors, and each setter notifies registered observers with its own interest value.
 */
package com.selririx.themeapi.data;

import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleEvent implements Encodable, Observable, Cloneable {
    private static final Log log = LogFactory.getLog( ScheduleEvent.class );
    /**
     * The stream carries times in whole seconds: encode divides and decode multiplies, so
     * milliseconds are lost, e.g. 1500 ms is written as 1 and read back as 1000 ms.
     */
    private static final long MILLISEC_PER_SECOND = 1000;   

    // interest types
    public static final int NAME_INTEREST = 1;
    /**
     * Each interest is a distinct power of two, and each setter passes the matching one to
     * notifyObservers, e.g. setOffsets sends 64.
     */
    public static final int FREQUENCY_INTEREST = 2;
    public static final int TYPE_INTEREST = 4;
    public static final int STATE_INTEREST = 8;
    public static final int PREDECESSOR_INTEREST = 16;
    public static final int NEXT_UPDATE_INTEREST = 32;
    public static final int OFFSETS_INTEREST = 64;
    public static final int RECURRENCE_INTEREST = 128;
    
    // Event Frequency options
    public static final String DISABLED     = "Disabled";
	/**
	 * The stored frequency is this label's position in FREQUENCY_VALUES, so Disabled is 0, Once is
	 * 1, Triggered is 2 and Monthly is 6.
	 */
	public static final String ONCE         = "Once";
	public static final String TRIGGERED    = "Triggered"; // a.k.a. 'Predecessor'
	public static final String HOURLY	    = "Hourly";
	public static final String DAILY        = "Daily";
	public static final String WEEKLY       = "Weekly";
	public static final String MONTHLY      = "Monthly";
    
	// default is set in FREQUENCY_VALUES[ 0 ]
    public static final Vector FREQUENCY_VALUES = new Vector();

	// Processing Types
    public static final String FULL_PROCESSING          = "Full Reprocessing";
    /**
     * Stored as positions in PROCESSING_TYPES: Full Reprocessing is 0, Incremental Update is 1 and
     * Best Processing is 2.
     */
    public static final String INCREMENTAL_PROCESSING   = "Incremental Update";
    public static final String BEST_PROCESSING          = "Best Processing";
    
	public static final Vector PROCESSING_TYPES = new Vector();
    
    // States
    public static final String SCHEDULED_STATE      = "Scheduled";
    /**
     * Stored as positions in PROCESSING_STATES: Scheduled is 0, In Progress is 1 and Done is 2.
     */
    public static final String IN_PROGRESS_STATE    = "In Progress";   
    public static final String DONE_STATE           = "Done";

    public static final Vector PROCESSING_STATES = new Vector();
    
    /**
     * Stays null until the first addObserver and goes back to null once the last observer is
     * removed.
     */
    private ObservableHandler m_observableHandler;
    /**
     * When set, getName returns the parent's source name instead of m_name.
     */
    private SourceSetupData m_parent;
    private String m_name;      // valid only if the parent == null
    private int m_frequency;
    /**
     * setOffsets asserts no more than 7 entries; decode accepts any non-negative count.
     */
    private int[] m_offsets;
    private Date m_nextOccurence;
    /**
     * Holds the text "NULL" when there is no predecessor; decode turns an empty string into "NULL"
     * and encode turns "NULL" or null back into an empty string.
     */
    private String m_predecessor;
    private int m_processingType;
    private int m_state;
    /**
     * setRecurrence asserts a value from 1 to 999; clear sets 1.
     */
    private int m_recurrence;
    
    static {
        // The order of these additions fixes the integer codes used by the int setters, encode and
        // decode, so reordering them changes what stored and transmitted values mean.
        FREQUENCY_VALUES.addElement( DISABLED );
        FREQUENCY_VALUES.addElement( ONCE );
        FREQUENCY_VALUES.addElement( TRIGGERED );
        FREQUENCY_VALUES.addElement( HOURLY );
        FREQUENCY_VALUES.addElement( DAILY );
        FREQUENCY_VALUES.addElement( WEEKLY );
        FREQUENCY_VALUES.addElement( MONTHLY );

        PROCESSING_TYPES.addElement( FULL_PROCESSING );
        PROCESSING_TYPES.addElement( INCREMENTAL_PROCESSING );
        PROCESSING_TYPES.addElement( BEST_PROCESSING );

        PROCESSING_STATES.addElement( SCHEDULED_STATE );
        PROCESSING_STATES.addElement( IN_PROGRESS_STATE );
        PROCESSING_STATES.addElement( DONE_STATE );
    }
    
    public ScheduleEvent() { 
        log.debug( "ScheduleEvent.ScheduleEvent()" );
        // clear assigns the fields directly, so building an event notifies no observer.
        clear();
    }

    public ScheduleEvent( DataInputStream is ) throws MalformedDataException { 
        log.debug( "ScheduleEvent.ScheduleEvent(DataInputStream)" );
        // All fields come from the stream; no setter runs, so neither assertions nor notifications
        // apply.
        decode( is );
    }
    
    public ScheduleEvent( String eventString ) {
        super();
        assert false;
        
        // Expects eight tokens in the order toString writes them: name, frequency label, date,
        // predecessor, type label, state label, recurrence and the offsets line.
        StringTokenizer tokenizer = new StringTokenizer( eventString, "\n" );
        log.debug( "ScheduleEvent: |" + eventString + "|");
        setName( tokenizer.nextToken() );
        setFrequency( tokenizer.nextToken() );
        setNextOccurence( tokenizer.nextToken() );
        setPredecessor( tokenizer.nextToken() );
        setProcessingType( tokenizer.nextToken() );
        setProcessingState( tokenizer.nextToken() );
        setRecurrence( tokenizer.nextToken() );
        setOffsets( tokenizer.nextToken() );
    }

    public synchronized Object clone() {
        // Built through the setters, so the copy starts with no observers and its notifications do
        // nothing. The offsets array and the Date are shared with this event, not duplicated.
        // setName receives the parent's source name when a parent exists.
        ScheduleEvent event = new ScheduleEvent();
        event.setParent( getParent() );
        event.setName( getName() );
        event.setFrequency( getFrequency() );
        event.setNextOccurence( getNextOccurence() );
        event.setPredecessor( getPredecessor() );
        event.setProcessingType( getProcessingType() );
        event.setProcessingState( getProcessingState() );
        event.setRecurrence( getRecurrence() );
        event.setOffsets( getOffsets() );
        return event;
    }
    
    public void initialize( String eventString ) {
        assert false;

        StringTokenizer tokenizer = new StringTokenizer( eventString, "\n" );
        log.debug( "ScheduleEvent:initialize |" + eventString + "|");
        setName( tokenizer.nextToken() );
        setFrequency( tokenizer.nextToken() );
        setNextOccurence( tokenizer.nextToken() );
        setPredecessor( tokenizer.nextToken() );
        setProcessingType( tokenizer.nextToken() );
        setProcessingState( tokenizer.nextToken() );
        setRecurrence( tokenizer.nextToken() );
        setOffsets( tokenizer.nextToken() );
    }
    
    // From Encodable
    public synchronized void encode( DataOutputStream os ) {
        log.debug( "ScheduleEvent.encode" );
        // getName, so a parented event is written under its parent's source name rather than
        // m_name.
        os.writeString( getName() );
        os.writeInt( getFrequency() );
        os.writeLong( getNextOccurence().getTime() / MILLISEC_PER_SECOND );
        String predecessor = getPredecessor();
        // The "NULL" sentinel and null both go out as an empty string, which decode maps back to
        // "NULL".
        if ( predecessor == null || predecessor.equals( "NULL" ) ) predecessor = "";
        log.debug( "ScheduleEvent.encode predecessor = " + predecessor );
        os.writeString( predecessor );
        os.writeInt( getProcessingType() );
        os.writeInt( getProcessingState() );
        os.writeInt( getRecurrence() );
        
        // write the offset array
        int[] offsets = getOffsets();
        // A count prefix followed by one int per offset, matching the loop in decode.
        os.writeInt( offsets.length );
        for( int i = 0; i < offsets.length; i++ ) {
            os.writeInt( offsets[ i ] );
        }           
    }
    
    public synchronized void decode( DataInputStream is ) 
        throws MalformedDataException {
        log.debug( "ScheduleEvent.decode" );
        try {
            m_name = is.readString();
            m_frequency = is.readInt();
            m_nextOccurence = new Date( is.readLong() * MILLISEC_PER_SECOND );
            String predecessor = is.readString();
            if ( predecessor.length() == 0 ) predecessor = "NULL";
            m_predecessor = predecessor;
            log.debug( "ScheduleEvent.decode m_predecessor = " + m_predecessor );
            m_processingType = is.readInt();
            m_state = is.readInt();
            m_recurrence = is.readInt();

            // get the array of offsets
            int length = is.readInt();
            // A negative count cannot size an array, so it is reported as malformed data.
            if ( length < 0 ) {
                throw new MalformedDataException( "Invalid offset count: " + length );
            }
            // grow the array as offsets are actually read from the stream
            int[] offsets = new int[ Math.min( length, 7 ) ];
            for( int i = 0; i < length; i++ ) {
                if ( i == offsets.length ) {
                    offsets = Arrays.copyOf( offsets,
                        (int)Math.min( (long)length, offsets.length * 2L + 1 ) );
                }
                offsets[ i ] = is.readInt();
            }
            m_offsets = offsets;
        }
        catch( IOException e ) { 
            // Any read failure, including a stream that ends mid-record, becomes a
            // MalformedDataException carrying the exception text.
            throw new MalformedDataException( e.toString() );
        }
    }

    public String toString() {
        log.debug( "ScheduleEvent.toString" );
        // Lines are written in the order the string constructor and initialize read them back.
        String result = new String();
        result += getName() + "\n";
        result += getFrequencyAsString() + "\n";
        // The default-locale date format keeps only the date, so the time of day is lost when this
        // text is parsed again.
        result += DateFormat.getDateInstance().format( getNextOccurence() ) + "\n";
        result += getPredecessor() + "\n";
        result += getProcessingTypeAsString() + "\n";
        result += getProcessingStateAsString() + "\n";
        result += getRecurrence() + "\n";

        int[] offsets = getOffsets();
        // The offsets line is the count followed by each value, e.g. "2 1 3", which is the form
        // setOffsets(String) parses.
        result += offsets.length;
        for( int i = 0; i < offsets.length; i++ ) {
            result += " " + offsets[ i ];
        }
        result += "\n";

        return result;
    }
    
    public String getName() { 
        if ( m_parent != null ) return m_parent.getSourceName();
        log.debug( "ScheduleEvent.getName = " + m_name );
        return m_name; 
    }

    public SourceSetupData getParent() { return m_parent; }
    
    public int getFrequency() { return m_frequency; }
    
    public String getFrequencyAsString() {
        // Maps the stored index back to its label, e.g. 4 gives "Daily"; an index outside the
        // Vector makes elementAt throw.
        return (String)FREQUENCY_VALUES.elementAt( getFrequency() );
    }
    
    /**
     * Returns the stored array itself, so changes by the caller change this event without
     * notifying observers.
     */
    public int[] getOffsets() { return m_offsets; }
    
    public Date getNextOccurence() { return m_nextOccurence; }
    
    public String getPredecessor() { return m_predecessor; }
    
    public int getProcessingType() { return m_processingType; }
    
    public String getProcessingTypeAsString() {
        return (String)PROCESSING_TYPES.elementAt( getProcessingType() );
    }
    
    public int getProcessingState() { return m_state; }
    
    public String getProcessingStateAsString() {
        return (String)PROCESSING_STATES.elementAt( getProcessingState() );
    }

    public int getRecurrence() { return m_recurrence; }

    public void setName( String name ) { 
        m_name = name; 
        notifyObservers( NAME_INTEREST, this );
    }

    public void setParent( SourceSetupData parent ) { m_parent = parent; }
    
    public void setFrequency( int frequency ) { 
        assert frequency >= 0 && frequency < FREQUENCY_VALUES.size() 
            : "Frequency out of range: " + frequency; 
        m_frequency = frequency; 
        notifyObservers( FREQUENCY_INTEREST, this );
    }
    
    public void setFrequency( String frequency ) { 
        // indexOf gives -1 for a label not in FREQUENCY_VALUES, which the int setter's assertion
        // rejects when assertions are on.
        setFrequency( FREQUENCY_VALUES.indexOf( frequency ) ); 
    }

    public void setOffsets( int[] offsets ) { 
        assert offsets.length <= 7 : "too many offsets: " + offsets.length; 
        m_offsets = offsets; 
        notifyObservers( OFFSETS_INTEREST, this  );
    }

    /**
     * Expects whitespace-separated integers with the count first: "2 1 3" yields {1, 3}; a
     * non-numeric or missing token throws.
     */
    public void setOffsets( String arrayString ) {
        StringTokenizer tokenizer = new StringTokenizer( arrayString );
        int numOffsets = ( Integer.valueOf( tokenizer.nextToken() ) ).intValue();
        int[] offsets = new int[ numOffsets ];
        for( int i = 0; i < offsets.length; i++ ) {
            offsets[ i ] = ( Integer.valueOf( tokenizer.nextToken() ) ).intValue();
        }
        setOffsets( offsets );
    }
    
    public void setNextOccurence( Date nextOccurence ) { 
        m_nextOccurence = nextOccurence; 
        notifyObservers( NEXT_UPDATE_INTEREST, this );
    }
    
    public void setNextOccurence( String dateString ) {
        try {
            // Parses with the same default-locale date format that toString uses, giving midnight
            // of that day.
            setNextOccurence( DateFormat.getDateInstance().parse( dateString ) );
        }
        catch( ParseException e ) { assert false : e.toString(); }
    }
    
    public void setPredecessor( String predecessor ) { 
        log.debug( "scheduleEvent::setPredecessor( " + predecessor + " )" );
        m_predecessor = predecessor; 
        // A null predecessor switches the frequency to index 0 (Disabled), so FREQUENCY_INTEREST
        // is sent before PREDECESSOR_INTEREST.
        if ( m_predecessor == null ) setFrequency( 0 );
        notifyObservers( PREDECESSOR_INTEREST, this );
    }
    
    public void setProcessingType( int type ) { 
        assert type >= 0 && type < PROCESSING_TYPES.size()
            : "Invalid processing type: " + type; 
        m_processingType = type; 
        notifyObservers( TYPE_INTEREST, this );
    }
    
    public void setProcessingType( String type ) { 
        setProcessingType( PROCESSING_TYPES.indexOf( type ) );         
    }

    public void setProcessingState( int state ) { 
        assert state >= 0 && state < PROCESSING_TYPES.size() 
            : "Invalid processing state: " + state; 
        m_state = state; 
        notifyObservers( STATE_INTEREST, this );
    }

    public void setProcessingState( String state ) {
        setProcessingState( PROCESSING_STATES.indexOf( state ) );
    }

    public void setRecurrence( int recurrence ) { 
        log.debug( "ScheduleEvent.setRecurrence() recurrence= " + recurrence ); 
        assert recurrence > 0 && recurrence < 1000 
            : "Unexpected value of recurrence: " + recurrence; 
        m_recurrence = recurrence;
        notifyObservers( RECURRENCE_INTEREST, this );
    }
    
    public void setRecurrence( String recurString ) {
        // A non-numeric string throws NumberFormatException before the range assertion is reached.
        setRecurrence( ( Integer.valueOf( recurString ) ).intValue() );
    }
    
    /**
     * Resets every field directly, without notifying observers and without touching registered
     * observers.
     */
    public synchronized void clear() {
        m_name = "New Schedule Event";
        m_parent = null;
        // Each default resolves to index 0 in its Vector: Disabled, Full Reprocessing and
        // Scheduled.
        m_frequency = FREQUENCY_VALUES.indexOf( DISABLED );
        m_offsets = new int[ 0 ];
        m_nextOccurence = new Date();
        // The "NULL" sentinel rather than null, so setPredecessor's reset of the frequency does
        // not apply here.
        m_predecessor = "NULL";
        m_processingType = PROCESSING_TYPES.indexOf( FULL_PROCESSING );
        m_state =  PROCESSING_STATES.indexOf( SCHEDULED_STATE );
        m_recurrence = 1;
    }

    public boolean equals( Object obj ) {
        boolean result = false;
        if ( this == obj ) result = true;
        else if ( obj instanceof ScheduleEvent ) {
            ScheduleEvent schedule = ( ScheduleEvent )obj;
            // Recurrence and parent are not compared. The predecessor may be null.
            result = ( getName().equals( schedule.getName() ) 
                && getFrequency() == schedule.getFrequency()
                && Arrays.equals( getOffsets(), schedule.getOffsets() )
                && getNextOccurence().equals( schedule.getNextOccurence() )
                && Objects.equals( getPredecessor(), schedule.getPredecessor() )
                && getProcessingType() == schedule.getProcessingType()
                && getProcessingState() == schedule.getProcessingState() );
        }
        return result;
    }

    // Equal events hash alike: the hash takes fields that equals compares.
    public int hashCode() {
        return Objects.hash( getName(), getFrequency(), getProcessingType(), getProcessingState() );
    }

    // Observable methods
    public synchronized void addObserver( Observer observer ) {
        // Created on demand, so events without observers carry no handler.
        if ( m_observableHandler == null ) m_observableHandler = new ObservableHandler();
        m_observableHandler.addObserver( observer );
    }
    
    public synchronized void addObserver( Observer observer, int interest ) {
        log.debug( "ScheduleEvent.addObserver: " + interest + " " + observer );
        if ( m_observableHandler == null ) m_observableHandler = new ObservableHandler();
        m_observableHandler.addObserver( observer, interest );
    }
    
    public synchronized void removeObserver( Observer observer ) {
        if ( m_observableHandler != null ) {
            m_observableHandler.removeObserver( observer );
            // Dropping the empty handler returns the event to the state where notifyObservers does
            // nothing.
            if ( m_observableHandler.getSize() == 0 ) m_observableHandler = null;
        }
    }
    
    public synchronized void removeObserver( Observer observer, int interest ) {
        if ( m_observableHandler != null ) {
            m_observableHandler.removeObserver( observer, interest );
            if ( m_observableHandler.getSize() == 0 ) m_observableHandler = null;
        }
    }
    
    public synchronized void removeAllObserversInterestedIn( int interest ) {
        if ( m_observableHandler != null ) {
            m_observableHandler.removeAllObserversInterestedIn( interest );
            if ( m_observableHandler.getSize() == 0 ) m_observableHandler = null;
        }
    }
    
    public synchronized void removeAllObservers() {
        if ( m_observableHandler != null ) {
            m_observableHandler.removeAllObservers();
            m_observableHandler = null;
        }
    }
    
    public synchronized void notifyObservers( int interest, Object source ) {
        log.debug( "ScheduleEvent.notifyObservers: " + interest );
        // Without a handler no observer is registered, so there is no one to notify.
        if ( m_observableHandler != null ) 
            m_observableHandler.notifyObservers( interest, source );
    }
    
    public synchronized void notifyObservers( int interest ) {
        // Uses this event as the source, as every setter does.
        notifyObservers( interest, this );
    }
}
