package com.selririx.themeapi.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * Keeps a list of observers, each with an interest mask,
 * and notifies those interested in a given event.
 */

public class ObservableHandler
{
	private static final Log log = LogFactory.getLog(ObservableHandler.class);

  /**
   * -1 has every bit set, so it matches any interest and removing it clears the whole mask.
   */
  private static final int EVERYTHING_INTEREST = -1;
  /**
   * Used only by ObserverTimer; notifyObservers creates no timer.
   */
  private static final int TIMEOUT = 2000; //ms before ObserverTimer warns about a slow observer


  public ObservableHandler()
  {
    m_observers = new LinkedList();
  }

  /***
   * @param obs observes everything
   * adds obs with interest in everything
   */
  public synchronized void addObserver (Observer obs)
  {
	  	log.debug("ObservableHandler.addObserver()" + this);
	    assert (obs != null);

	    addObserver(obs,EVERYTHING_INTEREST);
  }

  /***
   *
   * @param obs observer
   * @param interest interest
   * addObserver with interest
   *
   * the same obs can be added for multiple different interests;
   * they are merged into its single ObserverEntry
   *
   */
  public synchronized void addObserver (Observer obs,int interest)
  {
	  	log.debug("ObservableHandler.addObserver(obs,int)" + this );
	    assert (obs != null);

	    ObserverEntry entry = getObserverEntry(obs);
        if(entry != null)
        {
          entry.addInterest(interest);
        }
        else
        {
          entry = new ObserverEntry(obs,interest) ;
          m_observers.add(entry);
        }
  }

  /***
   *
   * @param obs observer to be removed
   * removes obs from observers
   *
   * removes all of its interests
   */
  public synchronized void removeObserver(Observer obs)
  {
	    log.debug("ObservableHandler.removeObserver(obs)" + this);
	    assert (obs != null);

	    removeObserver(obs,EVERYTHING_INTEREST);
  }

  /***
   *
   * @param obs observer
   * @param interest interest
   * removes obs in regards to interest
   */
  public synchronized void removeObserver(Observer obs, int interest)
  {
	    log.debug("ObservableHandler.removeObserver(obs,int)" + this);
	    assert (obs != null);

	    ObserverEntry entry = getObserverEntry(obs);
	    if(entry != null)
	    {
	      entry.removeInterest(interest);
	      // An entry is dropped once its mask reaches 0, so every listed entry has at least one
	      // interest bit.
	      if(!entry.hasInterests())
	      {
	    	  m_observers.remove(entry);
	      }
	    }
  }
  /***
   * @param interest
   * remove the interest from all observers, dropping those left with none
   */
  public synchronized void removeAllObserversInterestedIn(int interest)
  {
    log.debug("ObservableHandler.removeAllObserversInterestedIn(int)" + this);

    ListIterator iterator = m_observers.listIterator();
    ObserverEntry currentEntry = null;
    while(iterator.hasNext())
    {
      currentEntry = (ObserverEntry)iterator.next();
      currentEntry.removeInterest(interest);
      //no interests left, remove it
      if(!currentEntry.hasInterests())
      {
        iterator.remove();
      }
    }
  }

  /***
   * removes all observers
   */
  public synchronized void removeAllObservers()
  {
      log.debug("ObservableHandler.removeAllObservers()");
      m_observers.clear();
  }

  /***
   * @param interest
   * @param argument
   *
   * notify the observers based on their interests
   */
  public void notifyObservers(int interest,Object argument)
  {
	    log.debug("ObservableHandler.notifyObservers(int,arg)");

	    LinkedList scopedList;
	    synchronized (this)
	    {
	        scopedList = (LinkedList)m_observers.clone();
	    }

		ListIterator iterator = scopedList.listIterator();
		ObserverEntry currentEntry = null;
    	while(iterator.hasNext())
    	{
    		currentEntry = (ObserverEntry)iterator.next();
    		if(currentEntry.isInterested(interest))
    		{
    			currentEntry.notifyObserver(interest,argument);
    		}
    	}
    }

  /***
   * @return the size of the observer list
   */
  public int getSize()
  {
	  return m_observers.size();
  }

  /***
   *
   * @return the observer list as a string list
   */
  public String toString()
  {
		String returnString = "|||ObservableHandler|||\n";

		ListIterator iterator = m_observers.listIterator();
		ObserverEntry currentEntry = null;
	    while(iterator.hasNext())
	    {
	      currentEntry = (ObserverEntry)iterator.next();
	      returnString += currentEntry + " \n";
	    }
	    return returnString;
	}

   /***
    *
    * @param obs
    * @return the entry holding obs, or null if there is none
    * looking for the observer
    *
    * used so that the linked list holds each obs only once
    */
  private ObserverEntry getObserverEntry(Observer obs)
  {

	    ListIterator iterator = m_observers.listIterator();
	    ObserverEntry currentEntry = null;
	    while(iterator.hasNext())
	    {
	      currentEntry = (ObserverEntry)iterator.next();
	      if(obs == currentEntry.getObserver())
	      {
	        return currentEntry;
	      }
	    }
	    return null;
  }

  /*** class ObserverEntry **************************/
  class ObserverEntry
  {
    /***
     * @param obs
     * @param interest
     */
    public ObserverEntry(Observer obs,int interest)
    {
      m_observer = obs;
      m_interestMask = interest;
    }

    /***
     *
     * @param interest
     * @return whether every bit of interest is in the mask
     */
    public boolean isInterested(int interest)
    {
      // Every bit must match: mask 0b0110 accepts interest 0b0010 but not 0b0011; interest 0
      // always matches.
      return ((m_interestMask & interest) == interest);
    }

    /***
     * @param interest add interest
     */
    public void addInterest(int interest)
    {
      m_interestMask = m_interestMask | interest;
    }
    
    /***
     * @param interest interest to be removed
     */
    public void removeInterest(int interest)
    {
      // Clears only the given bits: mask 0b0111 minus 0b0010 leaves 0b0101.
      m_interestMask = (~interest) & m_interestMask;
    }

    /***
     * @return result on whether or not there are interests
     */
    public boolean hasInterests()
    {
      return (m_interestMask != 0);
    }
    /***
     * @param interest
     * @param argument
     * notifying the observer, notifyObservers entry
     */
    public void notifyObserver(int interest,Object argument)
    {
        log.debug("NotifyingObserver: " + m_observer + " With Interest: " + interest + " With Argument: " +
        			  argument);
        m_observer.update(interest,argument);
    }

    /***
     *
     * @return the observer and its interest mask
     */
    public String toString()
    {
      return m_observer + " | " + m_interestMask;
    }

    /***
     * @return m_observer
     */
    public Observer getObserver()
    {
      return m_observer;
    }

    /***
     * @return m_interestMask
     */
    public int getInterest()
    {
      return m_interestMask;
    }

    private Observer m_observer = null;
    private int m_interestMask = 0;
  }/*** end class ObserverEntry *******************/

  /**
   * A Swing timer that fires after TIMEOUT ms to log a warning naming the observer, interest and
   * thread being notified.
   */
  class ObserverTimer implements ActionListener
  {
	  /***
	   * Timer <-> ActionListener
	   *
	   */
	  ObserverTimer()
	  {
		  m_timer = new Timer(TIMEOUT, this);
	  }
	  
      /***
       * @param actionEvent
       * observer has timed out, something went wrong in the observer connection
       */
      public void actionPerformed(ActionEvent actionEvent)
	  {
		  //something went wrong in the observer connection, log a warning
		  log.warn("-------------------------------------------------");
		  log.warn("---------------OBSERVER DEADLOCK-----------------");
		  log.warn("Observer: " + m_observer);
		  log.warn("Interest: " + m_interest);
		  log.warn("In Thread: " + m_notifyThread);
		  log.warn("-------------------------------------------------");
	  }
	  
      /***
       *
       * stop timer
       */
      public void stop()
	  {
		  m_timer.stop();
	  }
	  
      /***
       *
       * start timer
       */
      public void start()
	  {
		  m_timer.start();
	  }
	  
      /***
       * @param notifyThread
       */
      public void setThread(Thread notifyThread)
	  {
		  m_notifyThread = notifyThread;
	  }
	  
      /***
       * @param interest
       */
      public void setInterest(int interest)
	  {
		  m_interest = interest;
	  }
	  
      /***
       * @param obs
       */
      public void setObserver(Observer obs)
	  {
		  m_observer = obs;
	  }
	  
	  private Thread m_notifyThread = null;
	  private int m_interest = 0;
	  private Observer m_observer = null;
	  private Timer m_timer = null;
  }/*** end class ObserverTimer **************************/
  private LinkedList m_observers = null;
}
